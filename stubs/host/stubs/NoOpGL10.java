package stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for a device's OpenGL ES 1 driver: a GL10 that draws nothing. glGenTextures hands out
 * new texture names from 1; every other call returns 0, false or null.
 */
public class NoOpGL10 {
	public static GL10 create() {
		final int[] lastName = { 0 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = ++lastName[0];
						}
					}
					Class<?> type = method.getReturnType();
					return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
				});
	}
}

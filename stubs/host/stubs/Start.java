package stubs;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnonix.coaster.CoasterView;
import com.melnonix.coaster.MainActivity;
import com.melnonix.coaster.R;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -q test -Dtest=Start): a first launch of MainActivity under Robolectric against
 * the game-server stand-in, with the device's GL thread played by calling CoasterView's renderer
 * on the GL10 stand-in. Prints what comes up, then rides the built-in course for 3 seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		GameServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameServer.idleUntil(() -> activity.findViewById(R.id.ranking_list) != null);
		ListView ranking = activity.findViewById(R.id.ranking_list);
		GameServer.idleUntil(() -> ranking.getAdapter() != null);
		CoasterView view = (CoasterView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		GL10 gl = NoOpGL10.create();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 800, 480);
		view.onDrawFrame(gl);

		WebView webView = activity.findViewById(R.id.webView);
		System.out.println("registered id: " + new String(Files.readAllBytes(new File(activity.getFilesDir(), "id.dat").toPath())));
		System.out.println("course list:   " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("ranking rows:  " + ranking.getAdapter().getCount());

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, shadowOf(webView).getLastLoadedUrl().split("\\?")[0] + "?course=0");
		for (int frame = 0; frame < 180; frame++) {
			view.onDrawFrame(gl);
			shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		}
		System.out.println("after 3 s on course 0: " + ((TextView) activity.findViewById(R.id.speedView)).getText());
	}
}

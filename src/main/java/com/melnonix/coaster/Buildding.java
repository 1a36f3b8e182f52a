/*
 * Builds a building as one textured BoxPrimitive of the given size and centre, wrapped in a
 * DrawableObject and added as a visible child.
 */
package com.melnonix.coaster;

import java.nio.Buffer;

public class Buildding extends DrawableObject {
    public int type;
    Buffer[] vertexBufferList;
    float ySize,x,y,z; 
    public Buildding(float xSize, float ySize, float zSize, float x, float y, float z,int ippan,int texture){
        BoxPrimitive targetBox = new BoxPrimitive(xSize, ySize, zSize, x, y, z);
        targetBox.setTexture(texture);
        addVisibleObject(new DrawableObject(targetBox));
    }
}

/*
 * Builds a cart body as a box mesh centred on the origin, with eight corners, twelve triangles and
 * a per-corner RGBA colour that setHighlight can tint or reset.
 */
package com.melnonix.coaster;

public class Cart extends Model{
    protected float defaultColors[] = {0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,};
	public Cart(float width, float height, float depth){
		super();
		// The sizes become half extents, so a depth of 0.4 places the corners at z = 0.2 and z =
		// -0.2.
		width /= 2;
		height /= 2;
		depth /= 2;
		points = new float[]{
			width, height, depth,
			width, height, -depth,
			-width, height, depth,
			-width, height, -depth,
			width, -height, depth,
			width, -height, -depth,
			-width, -height, depth,
			-width, -height, -depth,
		};

		indices = new byte[]{
			0, 1, 2,
			2, 1, 3,
			2, 3, 6,
			6, 3, 7,
			6, 7, 4,
			4, 7, 5,
			4, 5, 0,
			0 ,5, 1,
			1, 5, 3,
			3, 5, 7,
			0, 2, 4,
			4, 2, 6,
		};

		// This is a copy, so defaultColors stays intact for setHighlight to restore from.
		colors = defaultColors.clone();
	}
	public float[] getHighlightColor(float layer){
			return new float[]{layer / 2 + 0.5f, 
							   layer / 2 + 0.5f,
							   1.0f,
							   1.0f};
	}
	public void setHighlight(int highlightLayer, float highlightColor){
		// Case 0 resets every corner. Case 1 tints corner 0 (slots 0 to 3) and resets corner 2
		// (slots 8 to 11), and case 2 does the reverse.
		switch(highlightLayer){
			case 0:
			for(int i = 0; i < colors.length; ++i)
				colors[i] = defaultColors[i];
			return;
			case 1:
			float[] c = getHighlightColor(highlightColor);
			for(int i = 0; i < 4; ++i){
				colors[i] = c[i];
				colors[i+8] = defaultColors[i];
			}
			return;
			case 2:
			float[] icc = getHighlightColor(highlightColor);
			for(int i = 0; i < 4; ++i){
				colors[i+8] = icc[i];
				colors[i] = defaultColors[i];
			}
			return;
		}
	}
}

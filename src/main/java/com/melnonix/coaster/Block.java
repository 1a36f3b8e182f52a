/*
 * Builds a box mesh centred on the origin: eight corners, twelve triangles and one RGBA colour per
 * corner, which setHighlight can tint or reset.
 */
package com.melnonix.coaster;

public class Block extends Model{
    protected float defaultColors[] = {0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,
									   0.5f,0.5f,1.0f,1.0f,};
	public Block(float width, float height, float depth){
		super();
		// Halving gives half extents, so a width of 2 puts the corners at x = 1 and x = -1.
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

		colors = defaultColors.clone();
	}
	public float[] getHighlightColor(float layer){
			// Red and green follow layer / 2 + 0.5: layer 0 gives the default 0.5, and layer 1
			// gives white.
			return new float[]{layer / 2 + 0.5f, 
							   layer / 2 + 0.5f,
							   1.0f,
							   1.0f};
	}
	public void setHighlight(int highlightLayer, float highlightColor){
		// Slots 0 to 3 colour corner 0 and slots 8 to 11 colour corner 2. Cases 1 and 2 each tint
		// one of these corners and restore the other, and any other value changes nothing.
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

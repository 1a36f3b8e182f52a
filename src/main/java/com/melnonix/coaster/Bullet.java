/*
 * Builds a flat disc mesh: top and bottom centre points joined by triangle fans to two rings of
 * eight segments, with side walls between the rings.
 */
package com.melnonix.coaster;

public class Bullet extends Model{
	public Bullet(float r){
		super();
		r /= 2;
		int div = 8;
		float height = 0.15f;
		// Two centres plus two rings of div+1 points give 20 vertices (60 floats) for div 8. The
		// last ring point repeats the first, so segment i needs no wrap-around.
		points = new float[3 * (div + 2) * 2];
		// Each segment has four triangles (top, bottom and two on the side), so div 8 needs 96
		// indices.
		indices = new byte[3 * 4 * div];

		points[0] = 0;
		points[1] = 0;
		points[2] = height;

		points[3] = 0;
		points[4] = 0;
		points[5] = -height;

		for(int i=0; i<=div; ++i){
			float x = (float)Math.cos(i / (double)div * 2 * Math.PI);
			float y = (float)Math.sin(i / (double)div * 2 * Math.PI);
			points[(i*3) + 6 + 0] = r * x;
			points[(i*3) + 6 + 1] = r * y;
			points[(i*3) + 6 + 2] = height;

			// 下側の円周は上側の円周(div+1点)の後に続く
			points[(i*3) + 6 + 3*(div + 1) + 0] = r * x;
			points[(i*3) + 6 + 3*(div + 1) + 1] = r * y;
			points[(i*3) + 6 + 3*(div + 1) + 2] = -height;

			if(i < div){
				indices[i*3 + 0] = 0;
				indices[i*3 + 1] = (byte)(i + 2);
				indices[i*3 + 2] = (byte)(i + 3);
				
				indices[i*3 + 3*div + 0] = 1;
				indices[i*3 + 3*div + 1] = (byte)(i + 2 + (div + 1));
				indices[i*3 + 3*div + 2] = (byte)(i + 3 + (div + 1));
				
				indices[i*3 + 6*div + 0] = (byte)(i + 2 + (div + 1));
				indices[i*3 + 6*div + 1] = (byte)(i + 3);
				indices[i*3 + 6*div + 2] = (byte)(i + 2);
				
				indices[i*3 + 9*div + 0] = (byte)(i + 3 + (div + 1));
				indices[i*3 + 9*div + 1] = (byte)(i + 2 + (div + 1));
				indices[i*3 + 9*div + 2] = (byte)(i + 3);
			}
		}
	}
}

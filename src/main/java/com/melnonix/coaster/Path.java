/*
 * Models a coaster track as an ordered array of straight segments. Each segment knows its span of
 * distance along the whole track (startLength to endLength), its endpoints, its unit direction,
 * yaw and pitch, and a horizontal perpendicular. createPathsFromJson expands one JSON entry into a
 * line, a descending spiral of chords or an up-down zigzag, and createListFromJson chains the
 * entries end to start. getPath, getPathIndex and the static getPoint binary-search by track
 * distance, so the segments must stay sorted and contiguous.
 */
package com.melnonix.coaster;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Path {
	public Path() { }
	protected float startLength; //スタートライン手前0m
	protected float length; //ライン上の長さ
	protected float endLength; //スタートラインからの長さ
	
	protected float[] point1 = new float[3];
	protected float[] point2 = new float[3];
	protected int type; //line
	protected float r; //spiral半径
	protected float angle; //line, spiral
	protected float angleY; //line
	protected float centerAngle; //spiral 0から2πのどこか
	protected float dy;
	protected float[] vector = new float[3];
	protected float[] center = new float[3]; //spiral 中心座標
	protected int style = 0;
	protected float vectorRotation = 0f;
	protected int branchIndex = 0;
	protected int branchDirection = 0;
	protected float[] orthogonalVector = new float[3];
	public float startAngleZ = 0f;
	public float endAngleZ = 0f;
	
	/**
	 * JSON lengths and coordinates are multiplied by this, so a length of 50 becomes 10.
	 */
	public static final float scale = 0.2f;
	
	/**
	 * The direction is normalized first, so length is the true distance from point1 to point2; a
	 * zero vector gives NaN coordinates.
	 */
	public static Path createLinePath(float startLength, float[] point1,
			float length, float[] vector ) {
		Path path = new Path();
		path.startLength = startLength;
		path.length = length;
		path.type = 1;
		// vectorを正規化
		float norm = Model.getNorm(vector);
		for(int i=0; i<3; ++i) {
			path.vector[i] = vector[i]/norm;
		}

		path.point1 = point1.clone();
		for(int i=0; i<3; ++i) {
			path.point2[i] = path.point1[i] + path.vector[i]*path.length;
		}
		path.endLength = path.startLength + path.length;
		// Yaw is in degrees from atan2(x, z): heading +z gives 0 and heading +x gives 90.
		path.angleY = (float)(Math.atan2(path.vector[0], path.vector[2])*180/Math.PI);
		Log.d("coaster", "line path end y="+path.point2[1]);
		double xzVector = Math.hypot(path.vector[0], path.vector[2]);
		double y_xzAngle = Math.atan2(path.vector[1], xzVector);
		// Pitch is wrapped into [0, 360), so a vector (0,-1,1) that points 45 degrees down is
		// stored as 315.
		if(y_xzAngle<0) y_xzAngle+=2*Math.PI;
		path.vectorRotation = (float)(y_xzAngle/Math.PI*180);
		// 線路と直交するベクトルを計算
		path.orthogonalVector = Path.getRotatedVector(path.getVector(), (float)(Math.PI/2));
		return path;
	}
	
	/**
	 * v1-v3 and length are read for every type, so a spiral entry needs them too. A missing key is
	 * logged and an unknown type is ignored; either way the result is an empty list, which
	 * createListFromJson skips.
	 */
	public static ArrayList<Path> createPathsFromJson(float startLength, float[] point1, JSONObject jPath) {
		ArrayList<Path> paths = new ArrayList<Path>();
		try {
			float[] vector = new float[3];
			vector[0] = jPath.getInt("v1");
			vector[1] = jPath.getInt("v2");
			vector[2] = jPath.getInt("v3");
			float length = jPath.getInt("length")*scale;
			Path path; 
			switch(jPath.getInt("type")) {
			case 1:
			case 6:
				path = Path.createLinePath(startLength, point1, length, vector);
				if(jPath.getInt("type")==6)	{//フリーフォール
					path.setStyle(2);
				}
				paths.add(path);
				break;
			case 2:
				float sx = (float)jPath.getDouble("p1")*scale;
				float sy = (float)jPath.getDouble("p2")*scale;
				float sz = (float)jPath.getDouble("p3")*scale;
				// The center is shifted by the horizontal gap between the JSON start point and the
				// actual point1, so the spiral begins where the track ends; its y is not shifted.
				// The spiral makes two full turns and drops 3.0 units.
				float offsetX = sx - point1[0];
				float offsetZ = sz - point1[2];
				float cx = (float)jPath.getDouble("v1")*scale - offsetX;
				float cy = (float)jPath.getDouble("v2")*scale;
				float cz = (float)jPath.getDouble("v3")*scale - offsetZ;
				float dy = 3.0f;
				float l = scale;
				float r = (float)jPath.getDouble("op2")*scale;
				float angle = 720.0f;
				paths = createSpiralPaths(startLength, point1[0], point1[1], point1[2], cx, cy, cz, dy, r, angle, l);
				break;
			case 4:
				path = Path.createLinePath(startLength, point1, length, vector);
				path.setStyle(1);
				paths.add(path);
				break;
			case 5:
				float interval = 2.0f;
				float dY = 0.2f;
				paths = createUpDownPaths(startLength, point1, length, vector, dY, interval);
				break;
			default:
				break;
			}
		}catch(Exception ex)
		{
			Log.d("coaster", "exception" + ex.getMessage());
		}
		return paths;
	}
	
	/**
	 * Each entry starts at the previous entry's last endLength and point2, and the first starts at
	 * distance 0 at the origin. An entry that yields no segments throws on get(-1), is logged and
	 * skipped, and the chain goes on from the last good end. Every segment goes into one array, so
	 * the list has one element.
	 */
	public static ArrayList<Path[]> createListFromJson(JSONArray jPaths) {
		ArrayList<Path[]> pathList = new ArrayList<Path[]>();
		ArrayList<Path> singlePathList = new ArrayList<Path>();
		ArrayList<Path> tmpPathList = new ArrayList<Path>();
		float length = 0;
		float[] point1 = {0f,0f,0f};
		for(int i=0; i<jPaths.length(); ++i) {
			try {
				tmpPathList = createPathsFromJson(length, point1, (JSONObject)jPaths.get(i));
				length = tmpPathList.get(tmpPathList.size()-1).getEndLength();
				point1 = tmpPathList.get(tmpPathList.size()-1).getPoint2();
				singlePathList.addAll(tmpPathList);
			}
			catch(Exception ex) {
				Log.d("coaster", "exception: "+ex.getMessage());
			}
		}
		final Path[] paths = singlePathList.toArray(new Path[0]);
		pathList.add(paths);
		return pathList;
	}
	

	public static ArrayList<Path> createSpiralPaths(float startLength,
			float sx, float sy, float sz, float cx, float cy, float cz,
			float dy, float r, float angle, float l) {
		// The start angle around the center uses the same atan2(x, z) convention as the sin and
		// cos below, wrapped into [0, 2π).
		float th1 = (float) Math.atan2(sx-cx, sz-cz);
		if( th1<0 ) th1 += 2*(float)Math.PI;
		double totalTh = angle*Math.PI/180;
		// Radians per chord: l = 0.2 on r = 2 gives 0.1, so 720 degrees (about 12.57 rad) takes
		// about 126 chords. dty is the drop per radian, 3 / 12.57 ≈ 0.24.
		double dTh = l/r;
		ArrayList<Path> paths = new ArrayList<Path>();
		double dty = dy/totalTh;
		boolean isFirst = true;
		Log.d("coaster", "spiral path end y="+sy);
		for(double th = th1; th<th1+totalTh; th+=dTh) {
			final double x1, y1, z1;
			// The first chord starts exactly at the given start point, so it joins the previous
			// segment even if that point lies off the circle; later chords start on the circle.
			if(isFirst) {
				x1 = sx;
				y1 = sy; 
				z1 = sz;
			isFirst = false;
			} else {
				x1 = cx+r*Math.sin(th);
				y1 = sy-(th-th1)*dty; 
				z1 = cz+r*Math.cos(th);
			}
				
			final double x2 = cx+r*Math.sin(th+dTh);
			final double y2 = sy-(th+dTh-th1)*dty; 
			final double z2 = cz+r*Math.cos(th+dTh);
			
			// Each chord's own length is measured, and startLength advances by it so the distances
			// stay contiguous.
			final double length = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1)+(z2-z1)*(z2-z1));
			Log.d("coaster","spiral unit length="+length);
			Path path = Path.createLinePath(startLength, new float[]{(float)x1,(float)y1,(float)z1}, (float)length, 
							new float[]{(float)(x2-x1), (float)(y2-y1), (float)(z2-z1)});
			paths.add(path);
			startLength += length;
		}
		return paths;
	}

	/**
	 * A spiral that starts at angle 0 at height cy. Each segment gets length l along its chord
	 * direction, and startLength advances by l.
	 */
	public static ArrayList<Path> createSpiralPaths0(float startLength,
			float cx, float cy, float cz,
			float dy, float r, float angle, float l
	) {
		double totalTh = angle*Math.PI/180;
		double dTh = l/r;
		ArrayList<Path> paths = new ArrayList<Path>();
		double dty = dy/totalTh;
		for(double th = 0; th<totalTh; th+=dTh) {
			final double x1 = cx+r*Math.sin(th);
			final double y1 = cy-dty*th; 
			final double z1 = cz+r*Math.cos(th);
			final double x2 = cx+r*Math.sin(th+dTh);
			final double y2 = cy-dty*(th+dTh); 
			final double z2 = cz+r*Math.cos(th+dTh);
			Path path = Path.createLinePath(startLength, new float[]{(float)x1,(float)y1,(float)z1}, l, 
							new float[]{(float)(x2-x1), (float)(y2-y1), (float)(z2-z1)});
			paths.add(path);
			Log.d("p","create spiral tmp angle="+(th*180/Math.PI));
			Log.d("p", "create spiral path angle="+path.getAngleY(0));
			Log.d("p", "create spiral path vector="+path.getVector()[0]+","+path.getVector()[1]+","+path.getVector()[2]);
			Log.d("p", "create spiral path startLength="+startLength);
			startLength += l;
		}
		return paths;
	}

	/**
	 * Each interval adds a rise and then a fall, each interval/2 long and tilted by ±dY/2 in y
	 * before normalizing. The loop repeats until length reaches totalLength: 5 with interval 2
	 * gives 3 rounds, 6 segments and 6 units, and totalLength 0 gives an empty list.
	 */
	public static ArrayList<Path> createUpDownPaths(float startLength, float[] startPoint, float totalLength, float[] vector, float dY, float interval) {
		ArrayList<Path> paths = new ArrayList<Path>();
		float[] point = startPoint;
		for(float length=0; length < totalLength; length+=interval) {
			float[] tmpVector = {vector[0], vector[1]+dY/2f, vector[2]};
			Path path = createLinePath(startLength, point, interval/2f, tmpVector);
			paths.add(path);
			point = path.getPoint2();
			startLength = path.getEndLength();
			float[] tmpVector1 = {vector[0], vector[1]-dY/2f, vector[2]};
			path = createLinePath(startLength, point, interval/2f, tmpVector1);
			paths.add(path);
			point = path.getPoint2();
			startLength = path.getEndLength();
		}
		return paths;
	}
	
	public static Path createBranchPath(float startLength, float[] startPoint, float length, float[] vector) {
		Path path = createLinePath(startLength, startPoint, length, vector);
		path.style = 11;
		return path;
	}

	
	public float[] getVector() {
		return vector.clone();
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the segment's fixed yaw; the length argument is not used.
	 */
	public float getAngleY(float length) {
		return angleY;
	}
	
	public float getLength() {
		return length;
	}
	
	public float getStartLength() {
		return startLength;
	}

	public float getEndLength() {
		return endLength;
	}
	
	public float[] getPoint1() {
		return point1.clone();
	}

	public float[] getPoint2() {
		return point2.clone();
	}
	
	/**
	 * length is measured from point1 of this segment, not along the whole track; types other than
	 * 1, 4 and 6 return a copy of point1.
	 */
	public float[] getPoint(float length) {
		float[] point = point1.clone();
		switch(type) {
		case 1:
		case 4:
		case 6:
			for(int i=0; i<3; ++i) {
				point[i] += vector[i]*length;
			}
			break;
		case 2:
			double th = length/r;
			break;
		}
		return point;
	}

	public void setStyle(int style) {
		this.style = style;
	}
	

	public int getStyle() {
		return style;
	}

	public void setVectorRotation(float rotation) {
		vectorRotation = rotation;
	}
	
	public float getVectorRotation() {
		return vectorRotation;
	}

	public static float getTotalLength(Path[] pathes) {
		float length = 0;
		for(int i=0; i<pathes.length; ++i) {
			length += pathes[i].getLength();
		}
		return length;
	}

	/**
	 * A linear scan that returns the segment before the first one starting beyond length, or null
	 * past the last endLength; the array must be non-empty.
	 */
	public static Path getPath0(Path[] pathes, float length) {
		Path path;
		for(int i=1; i<pathes.length; ++i) {
			if( length < pathes[i].startLength) {
				path = pathes[i-1];
				return path;
			}
		}
		if( length <= pathes[pathes.length-1].endLength)
			path = pathes[pathes.length-1];
		else
			path = null;
		return path;
	}

	/**
	 * A binary search over a non-empty array sorted by distance. The loop stops once high - low is
	 * under 2 and then picks between mid and high. For spans [0,1],[1,2],[2,3] and length 2.5, low
	 * becomes 1, and 2.5 lies past end 2, so the third span is returned. A negative length returns
	 * the first segment, not null.
	 */
	public static Path getPath(Path[] pathes, float length) {
		if( length > pathes[pathes.length-1].getEndLength()) {
			return null;
		}
		int low = 0;
		int high = pathes.length-1;
		int mid = (low+high)/2;
		while(low<mid) {
			if(length > pathes[mid].getEndLength()) {
				low = mid;
				mid = (low+high)/2;
			} else if(length < pathes[mid].getStartLength()) {
				high = mid;
				mid = (low+high)/2;
			} else {
				return pathes[mid];
			}
		}
		return length > pathes[mid].getEndLength() ? pathes[high] : pathes[mid];
	}

	
	public static Path getPath(ArrayList<Path[]> pathList, float length) {
		Path path;
		for(Path[] pathes : pathList) {
			path = Path.getPath(pathes, length);
			if (path != null)
				return path;
		}
		return null;
	}
	
	/**
	 * The same search as getPath, but it returns the index, or -1 past the end.
	 */
	public static int getPathIndex(Path[] pathes, float length) {
		if( length > pathes[pathes.length-1].getEndLength()) {
			return -1;
		}
		int low = 0;
		int high = pathes.length-1;
		int mid = (low+high)/2;
		while(low<mid) {
			if(length > pathes[mid].getEndLength()) {
				low = mid;
				mid = (low+high)/2;
			} else if(length < pathes[mid].getStartLength()) {
				high = mid;
				mid = (low+high)/2;
			} else {
				return mid;
			}
		}
		return length > pathes[mid].getEndLength() ? high : mid;
	}

	public void setBranchIndex(int branchIndex) {
		this.branchIndex = branchIndex;
	}

	public int getBranchIndex() {
		return branchIndex;
	}

	
	public void setBranchDirection(int branchDirection) {
		this.branchDirection = branchDirection;
	}

	
	public int getBranchDirection() {
		return branchDirection;
	}

	/**
	 * Converts a track distance to the segment's local distance before finding the point; returns
	 * null past the end.
	 */
	public static float[] getPoint(Path[] pathes, float length) {
		Path path = Path.getPath(pathes, length);
		return path==null ? null : path.getPoint(length-path.getStartLength());
	}
	
	/**
	 * Returns 1 or -1 from the signed change in degrees, wrapping across 360. Going 10 to 30
	 * (change 20) and 350 to 10 (change -340) both give -1, while 30 to 10 and no change give 1.
	 */
	public static int getDirection(float angle1, float angle2) { 
		float dAngle = angle2-angle1;
		if(dAngle>180f) return 1;
		if( dAngle > 0f ) return -1;
		if( dAngle < -180f) return -1;
		return 1;
	}

	public static float[] getRotatedVector(float[] v, float radian) {
		float[] tv = {
				v[0]*(float)Math.cos(radian)+v[2]*(float)Math.sin(radian),
				v[1],
				-v[0]*(float)Math.sin(radian)+v[2]*(float)Math.cos(radian)
		};
		return tv;
	}
	
	public static float getRadianY(float[] v) {
		return (float)Math.atan2(v[0], v[2]);
	}

//ラインからgapだけ離れたジェットコースターの座標を返す
	public float[] getPointWithLineGap(float length, float gap)
	{
		// Shifts the local point sideways by gap, against the horizontal perpendicular, and keeps
		// y: heading +z with perpendicular (1,0,0) and gap 0.5 moves x by -0.5.
		final float[] point = getPoint(length);
		float[] v1 = orthogonalVector.clone();
		v1[1] = 0;
		float[] v2 = getNormalizedVector(v1);
		point[0] += -v2[0] * gap;
		point[2] += -v2[2] * gap;
		return point;
	}
	
	public static float[] getNormalizedVector(float[] vector)
	{
		// A zero vector gives NaN components.
		float[] newVector = new float[3];
		final float norm = Model.getNorm(vector);
		for(int i=0; i<3; ++i) {
			newVector[i]=vector[i]/norm;
		}
		return newVector;
	}
}

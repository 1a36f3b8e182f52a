/*
 * Holds the whole state of one coaster run as a lazily created singleton. createScene turns a list
 * of track arrays, or a generated three-array course, into ties, tunnels, blocks, monsters,
 * scenery and carts. process then advances the ride once per tick, and draw, drawGroundObjects and
 * drawBackground render it through GL10. process and draw both read and write the shared status
 * code, the current array index and the object lists, so the texture setters must run before
 * createScene, and createScene before either of them. The status code drives a small state
 * machine: 0 riding, 1 falling, 11–13 derailing, 51–52 crashing and 101 at the goal, with changes
 * sent to the receiver handler and, in race mode, results sent to MainActivity.
 */
package com.melnonix.coaster;

import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Scene {

	/**
	 * The single instance handed out by getScene. clear() sets it back to null, so the next
	 * getScene call builds a fresh Scene with default fields and no textures.
	 */
	protected static Scene instance = null;
	
	/**
	 * Distance along the track between consecutive ties: createScene places one tie every 0.5
	 * units of 1D length, so a 20-unit path gets about 40 ties.
	 */
	protected float tieInterval = 0.5f;

	/**
	 * Fixed pool of spark particles drawn under the cart. A null slot is free, and draw nulls a
	 * slot once its spark stops being visible, so the slot can be reused.
	 */
	protected SparkPoint[] sparkPointList = new SparkPoint[180];

	/**
	 * Array index to resume on after a derail or a collision; case 52 and the end of the 11–13
	 * case copy it back into currentPathsIndex.
	 */
	protected int missPathIndex = 0;
	protected float missLength = 0.0f;
	/**
	 * Index into pathsList of the array the rider is on. It changes at style-11 branch paths and
	 * is set back to 0 on goal, reset and deleteScene.
	 */
	protected int currentPathsIndex = 0;
	/**
	 * Only the array with this index counts as the finish: running off its end is a goal, while
	 * running off any other array is a fall. createScene always sets it to 0.
	 */
	protected int goalPathsIndex = 0;
	
	/**
	 * One Path[] per track array. Index 0 is the main line; in the generated course, 1 and 2 are
	 * branches whose 1D lengths continue from their branch path.
	 */
	protected ArrayList<Path[]> pathsList;
	protected ArrayList<GLObject> ties = new ArrayList<GLObject>();
	protected ArrayList<GLObject> tunnels = new ArrayList<GLObject>();
	protected ArrayList<GLObject> blocks = new ArrayList<GLObject>();
	protected ArrayList<GLObject> monsters = new ArrayList<GLObject>();
	protected ArrayList<GLObject> coins = new ArrayList<GLObject>();
	protected ArrayList<GLObject> explosions = new ArrayList<GLObject>();
	/**
	 * Filled by shoot() and enemyShoot() and recreated empty by createScene. draw moves and
	 * renders both lists, and tests bulletList entries for hits.
	 */
	protected ArrayList<BulletObject> bulletList;
	protected ArrayList<BulletObject> enemyBulletList;
	protected ArrayList<GLObject> otherCarts = new ArrayList<GLObject>();
	protected ArrayList<RaceCartObject> raceCarts = new ArrayList<RaceCartObject>();
	protected ArrayList<RunCoinObject> runCoinList;
	protected CartObject cart;
	/**
	 * Scenery arrays filled once by createScene, with 500 ground objects and 200 sky boxes, and
	 * drawn every frame by drawGroundObjects.
	 */
	protected DrawableObject[] groundObjectList;
	protected DrawableObject[] skyObjectList;
	protected Ground ground;
	int fieldIndex;
	
	/**
	 * Coins collected this run. draw increments it when the driver passes within 2 units of a
	 * coin, and calculateScore counts each one as 100 points.
	 */
	protected int coinNum;
	
	/**
	 * State code shared by process and draw: -1 before the first reset or deleteScene, 0 riding, 1
	 * falling, 2 after a fall, 11–13 derailing, 51–52 crashing, 101 at the goal. process does
	 * nothing for -1, 2, 21, 22, 23, 61 and 101, and draw also skips 52.
	 */
	protected int status = -1;
	/**
	 * Ticks since the last status change. It drives the 100-, 150- and 50-tick animation timers
	 * and the periodic UI and sound triggers, and whenever it is 0 the next tick restamps
	 * startMillis.
	 */
	protected int processCount = 0;
	protected int[] treeTextures;
	protected int[] coinTextures;
	protected int[] bilWallTextures;
	protected int[] fieldTextures;
	protected int[] explosionTextures;
	protected int backgroundTexture = 0;
	protected int tieTexture = 0;
	protected int cartTexture = 0;
	protected int monsterTexture = 0;
	protected int otherCartTexture = 0;
	protected int fireTexture = 0;
	protected int cartFrontTexture = 0;
	protected int cartRightTexture = 0;
	protected int cartLeftTexture = 0;
	protected int cartDownTexture = 0;
	protected int cartDriverTexture = 0;
	protected int raceCartFrontTexture = 0;
	protected int raceCartRightTexture = 0;
	protected int raceCartLeftTexture = 0;
	protected int raceCartDownTexture = 0;
	protected int raceCartDriverTexture = 0;
	
	/**
	 * Texture offset (u, v) of the 0.3 × 0.6 window of the background image. u follows the cart's
	 * heading, and v scrolls while falling.
	 */
	float[] backgroundPosition = { 0.0f, 0.0f, 0.0f };
	float[] missBackgroundPosition = { 0.0f, 0.0f, 0.0f };

	final float backgroundWidth = 0.3f;
	final float backgroundHeight = 0.6f;

	MainActivity.ViewHandler receiver;
	
	/**
	 * Player cart width, height and length. The length at index 2 is also the gap between the two
	 * sample points used to measure how much the track turns under the cart.
	 */
	float[] cartSize = {
			0.15f,0.01f,0.02f	
	};
	
	/**
	 * Used both to build the other-cart model in draw and as the hit box in the rectsCross test in
	 * process.
	 */
	float[] otherCartSize = {
			0.15f,0.1f,0.2f	
	};
	
	float[] raceCartSize = {
			0.15f,0.1f,0.2f	
	};
	
	/**
	 * Extra height added to the cart while negative vertical gravity lifts it; it grows up to
	 * maxCartUp and then settles back to 0.
	 */
	float cartUp = 0.0f;
	float maxCartUp = 0.3f;
	/**
	 * 0 allows lifting, 1 means the cart is coming back down, and -1 means it has landed and stays
	 * down until setCartUpMode changes the mode.
	 */
	int cartUpMode = 0;
	/**
	 * Random-walk roll jitter kept in [-1, 1]. It is multiplied by cartRollValue, so the cart
	 * shakes by up to ±10 units of vector rotation.
	 */
	float cartRollTheta = 0.0f;
	float cartRollValue = 10.0f;
	
	/**
	 * Wall-clock time of the previous riding tick. 0 means the next tick only records the time, so
	 * no distance is added for the time before a reset or restart.
	 */
	long prevMS = 0;
	private boolean created = false;
	
	/**
	 * Static, so these modes outlive clear() and apply to every Scene. demoMode skips the
	 * collision checks, the style-1 gap fall and, outside race mode, the derail check. raceMode
	 * adds race carts and lanes, stops gravity from changing speed, and enables result reporting.
	 */
	protected static boolean demoMode = false;
	protected static boolean raceMode = false;
	
	/**
	 * Set when the fall sound plays, so it plays only once; only deleteScene clears it.
	 */
	private boolean mFallSound;
	/**
	 * Time of the tick at which processCount was last 0; calculateScore measures play time from
	 * here.
	 */
	private long startMillis;
	private int score;
	/**
	 * End length of the last path of the last array, set in createScene. It feeds both the course
	 * score and the goal speed bonus.
	 */
	private float courseLength;
	/**
	 * Monsters and race carts destroyed by player bullets, worth 200 points each.
	 */
	private int monsterNum;
	int courseID;
	
	public int controllerPosition = 0;
	protected int vectorDifferenceCount = 0;
	/**
	 * Latest lateral mismatch computed in process; draw also uses it to bias the side the sparks
	 * fly off.
	 */
	protected float difference = 0.0f;
	/**
	 * Width of the tie model. In race mode it also sets the lanes: the player rides at +tieWidth/4
	 * and race carts at -tieWidth/4.
	 */
	protected float tieWidth = 0.0f;
	public float cartAngleZ;
	/**
	 * Static switch for reporting: when false, process neither computes the score nor calls
	 * sendGameResult.
	 */
	private static boolean userSendOK = true;
	/**
	 * Set by sendGameResult so that a run reports at most once; setCourseID clears it for the next
	 * course.
	 */
	boolean sendResult = false;
	/**
	 * Consecutive ticks on which the driver was pushed back behind a race cart. The fourth in a
	 * row, and every fifth after that, knocks the driver back further and costs a life.
	 */
	int cartCrashCount; 
	
	/**
	 * Created on the thread that constructs the Scene, so the Runnables that process posts run on
	 * that thread's looper to update MainActivity.
	 */
	private Handler UIHandler = new Handler();
	
	/**
	 * Starts a new reporting cycle by clearing sendResult and score before a run on the course
	 * with this id.
	 */
	public void setCourseID(int id){
		courseID = id;
		sendResult = false;
		score = 0;
	}
	
	/**
	 * fieldTextures, bilWallTextures and treeTextures must be set and non-empty, since each random
	 * pick is floor(random × length); for example 0.99 × 3 picks index 2. A null pathList builds
	 * the course with createPaths2; otherwise the given arrays are used as they are. The order of
	 * steps matters: ties and tunnels need pathsList, courseLength needs the last array, and
	 * setRaceCarts needs pathsList, tieWidth and the cart, so the cart is built first.
	 */
	public void createScene(ArrayList<Path[]> pathList) {
		fieldIndex =(int) Math.floor(Math.random() * fieldTextures.length);
		ground = new Ground(fieldTextures[fieldIndex]);
		coins = new ArrayList<GLObject>();
		explosions = new ArrayList<GLObject>();		
		groundObjectList = new Buildding[500];
		skyObjectList = new DrawableObject[200];
		bulletList = new ArrayList<BulletObject>();
		enemyBulletList = new ArrayList<BulletObject>();
		runCoinList = new ArrayList<RunCoinObject>();
		coins = new ArrayList<GLObject>();
		coinNum = 0;
		monsterNum = 0;
		//build ground buildding
		for (int i = 0; i < groundObjectList.length; i++) {
			// Ground objects are spread uniformly over a 1000 × 1000 square. About half are tall
			// wall-textured boxes, and the rest are thin tree cards.
			float x = (float) (Math.random() * 1000);
			float z = (float) (Math.random() * 1000);
				if (Math.random() < 0.5) {
					groundObjectList[i] = new Buildding(4.0f, 10.0f, 4.0f, x, 5.0f, z, 1, bilWallTextures[(int) Math.floor((Math.random() * bilWallTextures.length))]);
				}
				else{
					groundObjectList[i] = new Buildding(1.0f, 2.0f, 0.02f, x, 1.0f, z, 1, treeTextures[(int) Math.floor((Math.random() * treeTextures.length))]);
				}
		}
		//build sky objects
		for (int i = 0; i < skyObjectList.length; i++) {
			// Sky boxes are unit cubes scattered over the same square at height 30.
			float x = (float) (Math.random() * 1000);
			float z = (float) (Math.random() * 1000);
			BoxPrimitive box = new BoxPrimitive(1.0f, 1.0f, 1.0f, x, 30.0f, z);

			skyObjectList[i] = new DrawableObject(box);
		}
		
		if(pathList == null){
			pathsList = createPaths2();
		}else{
			pathsList = pathList;
		}
		// The finish is always the end of array 0, whether the course was generated or supplied.
		goalPathsIndex = 0;
		// Race mode doubles the tie width to leave room for two lanes.
		if (Scene.getRaceMode()) {
			tieWidth = 1.0f;
		} else {
			tieWidth = 0.5f;
		}
		
		ties.clear();
		// motionY accumulates the yaw change from tie to tie, each step wrapped to [-180, 180];
		// for example 350 → 10 adds +20, not -340. Once its size passes 5, the bank is
		// -sqrt(|motionY|) × 10, flipped in sign when motionY is negative and averaged with the
		// previous tie, and motionY then decays by 5%. For example, motionY 16 gives -40, which
		// averaged with 0 gives -20, and motionY becomes 15.2. The value 999 marks that no tie has
		// been placed yet, and all three values carry over from one array to the next.
		float angleZprev = 0.0f, motionY=0.0f;
		float angleYprev = 999.0f;
		for (Path[] paths : pathsList) {
			float totalLength = paths[paths.length - 1].getEndLength();
			// l walks the whole array in tieInterval steps from the first path's start length, and
			// Path.getPath picks the path that covers each l.
			for (float l = Path.getPath(paths, 0.0f).getStartLength(); l < totalLength; l += tieInterval) {
				Path path = Path.getPath(paths, l);
				// style 1 paths have no ties
				if(path.getStyle() == 1){
					continue;
				}
				
				GLObject tie = new GLObject();
				float[] point = path.getPoint(l - path.getStartLength());
				tie.setPosition(point);
				float angleY = path.getAngleY(l - path.getStartLength());
				if(angleYprev != 999.0f){
					motionY += (angleY - angleYprev) - 360.0f * Math.round((angleY - angleYprev) / 360.0f);
				}
				float angleZ = 0.0f;
				if(Math.abs(motionY) > 5.0f){
					angleZ = (float)-(Math.sqrt(Math.abs(motionY)) * 10.0);
					if(motionY < 0.0f){
						angleZ *= -1.0f;
					}
					angleZ = (angleZ + angleZprev)/ 2.0f;
					motionY *= 0.95;
				}
				// The first tie of an array sets startAngleZ of its path. Every later tie
				// overwrites endAngleZ of its own path, so each path keeps the bank of its last
				// tie, which process uses as the cart's roll. The exact float comparison holds
				// because l starts at exactly that value.
				if(l == Path.getPath(paths, 0.0f).getStartLength()){
					path.startAngleZ = angleZ;
				}else{
					path.endAngleZ = angleZ;
				}
				angleZprev = angleZ;
				angleYprev = angleY;
				tie.setRotation(new float[] { 0.0f, angleY, angleZ });
				tie.setVector(path.getVector());
				ties.add(tie);
			}
		}

		Path[] lastPaths = pathsList.get(pathsList.size() - 1);
		courseLength = lastPaths[lastPaths.length - 1].getEndLength();
		
		tunnels.clear();
		// Each style-2 path gets one tunnel of radius 1.2, as long as the path and centred at its
		// midpoint.
		float tunnelRadius = 1.2f;
		for (Path[] paths : pathsList) {
			for (Path p : paths) {
				if(p.getStyle() == 2){
					GLObject tunnel = new GLObject();
					float[] point = p.getPoint(p.getLength()/2.0f);
					tunnel.setPosition(point);
					float angleY = p.getAngleY(0.0f);
					tunnel.setRotation(new float[] { 0.0f, angleY, 0.0f });
					tunnel.setVector(p.getVector());
					tunnel.setRotationVector(Path.getRotatedVector(p.getVector(),
							-(float) Math.PI / 2.0f));
					tunnel.setVectorRotation(p.getVectorRotation());
					Model tunnelModel = new Tunnel(tunnelRadius, p.getLength());
					tunnel.setModel(tunnelModel);
					tunnel.setGlTriangleMode(GL10.GL_TRIANGLE_STRIP);
					tunnels.add(tunnel);
				}
			}
		}
		
		blocks.clear();
		for (Path[] paths : pathsList) {
			for (Path p : paths) {
				if(p.getLength() < 2.0f){
					continue;
				}
				// Block count is length/10 plus 0–2, truncated: a 25-unit path gives 2, 3 or 4. A
				// quarter of paths get none, each slot then survives with 50% chance, and slots 0
				// and 1 are skipped until the course's first block exists.
				int count = (int) (p.getLength() / 10.0f + Math.random() * 2);
				
				if(Math.random() < 0.25){
					count = 0;
				}
					
				for(int i = 0; i < count; i++){
					if(Math.random() < 0.5){
						continue;
					}
					if(blocks.size() == 0 && i < 2){
						continue;
					}

					GLObject block = new GLObject();
					// Slot i sits at (i + 2)/(count + 2) of the path, so count 3 puts slots 0–2 at
					// 2/5, 3/5 and 4/5, never at either end.
					float[] point = p.getPoint(p.getLength() * (i + 2) / (count + 2));
					block.setPosition(point);
					float angleY = p.getAngleY(0.0f);
					block.setRotation(new float[] { 0.0f, angleY, 0.0f });
					block.setVector(p.getVector());
					block.setRotationVector(Path.getRotatedVector(p.getVector(),
							-(float) Math.PI / 2.0f));
					block.setVectorRotation(p.getVectorRotation());
					Model blockModel = new Block(0.5f, 0.5f, 0.5f);
					block.setModel(blockModel);
					block.setGlTriangleMode(GL10.GL_TRIANGLE_STRIP);
					block.setSize(new float[]{0.5f, 0.5f, 0.5f});
					blocks.add(block);
				}
			}
		}
		
		monsters.clear();
		// add counts style-2 paths still to skip. The first five tunnels never get a monster;
		// after that each tunnel gets one with 35% chance, and after each monster the next six
		// tunnels are skipped. The counter runs across all arrays.
		int add = 5;
		for (Path[] paths : pathsList) {
			for (Path p : paths) {
				if(p.getStyle() != 2){
					continue;
				}
				if(add > 0){
					add--;
					continue;
				}
				if(Math.random() < 0.65){
					continue;
				}
				add = 6;

				GLObject monster = new MonsterObject();
				// Monsters stand at the far end of their tunnel path.
				float[] point = p.getPoint(p.getLength());
				monster.setPosition(point);
				float angleY = p.getAngleY(0.0f);
				monster.setRotation(new float[] { 0.0f, angleY, 0.0f });
				monster.setVector(p.getVector());
				monster.setRotationVector(Path.getRotatedVector(p.getVector(),
						-(float) Math.PI / 2.0f));
				monster.setVectorRotation(p.getVectorRotation());
				Model monsterModel = new Monster(0.5f, 0.5f, 0.5f);
				monster.setModel(monsterModel);
				monster.setGlTriangleMode(GL10.GL_TRIANGLE_STRIP);				
				monsters.add(monster);
			}
		}
			
		cart = new CartObject(0, cartFrontTexture, cartRightTexture, cartLeftTexture, cartDownTexture, cartDriverTexture);
		Model cartModel = new Cart(cartSize[0],cartSize[1],cartSize[2]);
		cart.setModel(cartModel);
		raceCarts.clear();
		// Race carts need the cart, pathsList and tieWidth, all set above. The player's lane is
		// +tieWidth/4, which is 0.25 for a race tie width of 1.0.
		if(Scene.getRaceMode()){
			setRaceCarts();
			cart.setLineGap(tieWidth / 4.0f);
		}
		setOtherCarts();
		
		// process and draw do nothing until this is true.
		created = true;
	}

	/**
	 * Stops simulation and drawing by clearing created, and resets the run counters without
	 * touching the built objects; createScene must run again before the scene becomes active.
	 */
	public void deleteScene() {
		created = false;
		mFallSound = false;
		status = 0;
		currentPathsIndex = 0;
		cartCrashCount = 0;
	}
	
	/**
	 * Restarts the run on the existing course, which requires cart from createScene. It clears the
	 * status, array, background, gravity, lift, lane and timing, and prevMS = 0 keeps the first
	 * tick from adding distance for the paused time. The driver's length and speed are left as
	 * they are.
	 */
	public void reset() {
		status = 0;
		currentPathsIndex = 0;
		cartCrashCount = 0;
		for (int i = 0; i < 3; i++) {
			backgroundPosition[i] = 0.0f;
		}
		cart.setGravity(new float[] { 0.0f, 0.0f, 0.0f });
		// Recomputes the lane from the current mode, so a mode change between runs takes effect
		// here.
		cart.setLineGap(Scene.getRaceMode() ? tieWidth / 4.0f : 0.0f);
		cartUp = 0.0f;
		cartAngleZ = 0.0f;
		vectorDifferenceCount = 0;
		prevMS = 0;
		otherCarts.clear();
		setOtherCarts();
	}

	public void setReceiver(MainActivity.ViewHandler receiver) {
		this.receiver = receiver;
	}

	public static Scene getScene() {
		// Created lazily on first use.
		if (instance == null){
			instance = new Scene();
		}
		return instance;
	}

	/**
	 * Lets callers test for a Scene without creating one, as getScene would.
	 */
	public static boolean exists(){
		return instance != null;
	}
	
	public boolean created(){
		return created;
	}
	
	/**
	 * The array the rider is currently on; pathsList must already have been set by createScene.
	 */
	public Path[] getPaths() {
		return pathsList.get(currentPathsIndex);
	}

	public void setCartUpMode(int mode) {
		cartUpMode = mode;
	}
	
	/**
	 * One simulation tick, which runs only when created is true and status is not a stopped code.
	 * The steps go in order: time and speed (status 0 only), other carts and race carts, the
	 * race-cart push-back, the path under the cart, end-of-array handling, the per-status movement
	 * and the fall and derail checks, and finally the background offset. Each early return leaves
	 * the rest of the work to the next tick.
	 */
	public void process() {
		if (created && status != -1 && status != 2 && status != 21 && status != 22 && status != 23&& status != 61 && status != 101) {
			if (processCount == 0) {
				startMillis = System.currentTimeMillis();
			}
			processCount++;
			Driver driver = Driver.getDriver();
			
			if (status == 0) {
				// Distance grows by speed × elapsed seconds; outside race mode, speed also changes
				// by minus the track direction's y times seconds, so downhill speeds the cart up.
				// For example, speed 4 over 0.05 s adds 0.2 to the length, and a unit y of -0.2
				// adds 0.01 to the speed. Any exception in this block is caught, and the tick
				// carries on.
				try{
					long now = System.currentTimeMillis();
					if (prevMS > 0) {
						double sec = (double) (now - prevMS) / 1000.0;
						driver.addLength((float) (driver.speed * sec));
						float dspeed = -(float) (driver.getUnitVector()[1] * sec);
						if(! Scene.getRaceMode()){
							driver.addSpeed(dspeed);
						}
						// Every 10th tick, the length, speed, coin count and life are posted to
						// MainActivity on the handler's thread.
						if(processCount % 10 == 0){
							UIHandler.post(new Runnable(){
								@Override
								public void run(){
									MainActivity.instance.setSpeed((int)Driver.getDriver().getLength(), Driver.getDriver().speed, coinNum, Driver.getDriver().getLife());
								}
							});
						}
						// A 3-tick cycle: at tick % 3 == 0 syncSpeed is posted, and at tick % 3 ==
						// 2 a sixth of MainActivity's getSpeed value is added to the driver's
						// speed.
						if(processCount % 3 ==0){
							UIHandler.post(new Runnable(){
								@Override
								public void run(){
									MainActivity.instance.syncSpeed();
								}
							});
						}
						if(processCount % 3 == 2){
							driver.addSpeed(MainActivity.instance.getSpeed() / 6.0f);
						}
						
					}
					prevMS = now;
				}catch(Exception e){
					
				}
			}

			Path[] paths = pathsList.get(currentPathsIndex);
			//move other cart
			for(GLObject oc : otherCarts){
				Path path = Path.getPath(paths, oc.getPosition1D());
				if(path == null){
					continue;
				}
				float[] position = path.getPoint(oc.getPosition1D() - path.getStartLength());
				position[1] += 0.2f;
				oc.setPosition(position);
				float angleY = path.getAngleY(oc.getPosition1D() - path.getStartLength());
				oc.setRotation(new float[]{0.0f,angleY,0.0f});
				oc.setVector(path.getVector());
				oc.setVectorRotation(path.getVectorRotation());
				oc.addPosition1DBySpeed();
			}
			
			// minPos ends as the smallest 1D position among race carts that are neither deleted
			// nor crashed, and speed is that cart's speed. With no such cart it stays
			// Float.MAX_VALUE, and the push-back below never triggers.
			float minPos = Float.MAX_VALUE;
			float speed = 0.0f;
			
			for(RaceCartObject rc : raceCarts){
				if(rc.isDeleted()){
					continue;
				}
				rc.process();
				// Every race cart that is not deleted fires on each 20th tick, whether crashed or
				// not.
				if(processCount % 20 == 0){
					enemyShoot(rc);
				}
				if(rc.isCrashed()){
					continue;
				}
				if(rc.getPosition1D() < minPos){
					minPos = rc.getPosition1D();
					speed = rc.speed1D;
				}
			}
			// The driver may not come within 1.2 of that cart. For example, with minPos 50 a
			// driver at 49 is set to 48.8 and cartCrashCount rises; at counts 4, 9, 14 and so on,
			// the driver drops to 46.3, the cart takes 80% of the race cart's speed and a life is
			// lost.
			if(driver.getLength() > minPos - 1.2f){
				driver.setLength(minPos - 1.2f);
				cartCrashCount++;
			}else{
				cartCrashCount = 0;
			}
			if(cartCrashCount % 5 == 4){
				driver.setLength(minPos - 3.7f);
				cart.setSpeed1D(speed * 0.8f);
				driver.addLife(-1);
			}
			
			
			// The cart sits 0.6 ahead of the driver along the track; a negative path index means
			// that point is past the end of the current array.
			float cartLength = driver.getLength() +0.6f;
			Path tmpPath = null;
			int tmpPathIndex = Path.getPathIndex(paths, cartLength);
			if(tmpPathIndex >= 0){
				tmpPath = paths[tmpPathIndex];
			}
			Path.getPath(paths, driver.getLength());

			if(tmpPath == null && currentPathsIndex == goalPathsIndex){
				//goaled
				if(sendResult == false && Scene.getRaceMode() && userSendOK){
						// The goal is reported once per run in race mode, with the goal bonus;
						// afterwards the driver returns to length 0 on array 0, and status 101
						// stops process.
						score = calculateScore(true);
						sendGameResult(courseID, 0);
				}
				driver.setLength(0.0f);
				currentPathsIndex = 0;
				paths = pathsList.get(currentPathsIndex);
				Path.getPath(paths, driver.getLength());
				status = 101;
				if(receiver != null){
					receiver.sendEmptyMessage(status);
				}
				return;
			}else if(status == 0 && tmpPath == null){
				status = 1;
				processCount = 0;
				driver.setLength(paths[paths.length -1].getStartLength());
				return;
			}
			
			
			switch (status) {
				case 0:
					// The rail sounds alternate every 20 ticks: one plays at ticks 19, 59 and so
					// on, the other at 39, 79 and so on.
					if(processCount %40 == 19){
						CoasterView.playSE(CoasterView.soundRail1);
					}
					if(processCount %40 == 39){
						CoasterView.playSE(CoasterView.soundRail2);
					}
					
					// Negative vertical gravity lifts the cart by -g/70 per tick, up to maxCartUp:
					// g = -0.7 adds 0.01 and reaches 0.3 in 30 ticks. Mode 1 then lowers it by
					// 0.015 per tick over 20 ticks, and mode -1 allows no further lift.
					if(cart.getGravity(1)<-0.01f && cartUpMode == 0){
						cartUp += -cart.getGravity(1) / 70.0f;
						cartUp = Math.min(Math.max(cartUp, 0.0f), maxCartUp);
						if(cartUp > maxCartUp - 0.001f){
							cartUpMode = 1;
						}
					}else{
						if(cartUpMode == 1){
							cartUp -= 0.015f;
							cartUp = Math.max(cartUp, 0.0f);
							if(cartUp < 0.00001f){
								cartUpMode = -1;
							}
						}
					}
					// Collisions end the ride as status 51. Other carts are checked only on the
					// goal array, against both their current and previous positions, so a pass
					// between ticks is still caught; deleted blocks are ignored.
					if(! Scene.getDemoMode()){
						if(currentPathsIndex == goalPathsIndex){
							for(GLObject oc : otherCarts){
								if( Model.rectsCross(cart.getPosition(), cartSize, oc.getPosition(), otherCartSize) 
								|| Model.rectsCross(cart.getPosition(), cartSize, oc.getLastPosition(), otherCartSize)){
									status = 51;
									processCount = 0;
									missPathIndex = currentPathsIndex;
								}
							}
						}
						for(GLObject block : blocks){
							if(block.deleted){
								continue;
							}
							if(cart.cross(block)){
								status = 51;
								processCount = 0;
								missPathIndex = currentPathsIndex;
							}
						}
					}
					// style 11 is a branch point
					if(tmpPath.getStyle() == 11 
						&& (cart.getGravity(2) < -0.1f && tmpPath.getBranchDirection() < 0
						|| cart.getGravity(2)  > 0.1f && tmpPath.getBranchDirection() > 0)){
						// The switch needs sideways gravity beyond 0.1 toward the branch's
						// direction. In the generated course, branch arrays start at the branch
						// path's end length, so the new array's first path applies at once and the
						// driver's length is kept.
						currentPathsIndex = tmpPath.getBranchIndex();
						paths = pathsList.get(currentPathsIndex);
						tmpPath = paths[0];
					}
					
					// The driver follows the path at its own length, while the cart below is
					// placed at cartLength.
					driver.setPosition(tmpPath.getPoint(driver.getLength() - tmpPath.getStartLength()));
					driver.setVector(tmpPath.getVector());
					break;
				// While falling, the driver sinks 0.015 and its vector tilts down 0.02 per tick.
				case 1:
					driver.addPosition(1, -0.015f);
					driver.addVector(1, -0.02f);
					break;
			}

			float differenceLimit = 0.15f;
			switch (status) {
				case 0:
					// The race-mode lane offset is clamped to ±0.25 before it is used.
					if(cart.getLineGap() > 0.25){
						cart.setLineGap(0.25f);
					}
					if(cart.getLineGap() < -0.25){
						cart.setLineGap(-0.25f);
					}
					// A style-1 gap is crossed only with vertical gravity at or below -0.5.
					// Otherwise the fall starts, though this tick still places the cart below.
					if(Scene.getDemoMode() == false && tmpPath.getStyle() == 1 && cart.getGravity(1) > -0.5f) {
						status = 1;
						processCount = 0;
					}
					// dAngleY compares the yaw at the cart's back (cartLength - cartSize[2]) with
					// the yaw at its front, wrapped to [-180, 180], which gives the track's turn
					// within one cart length.
					float prevLength = cartLength - cartSize[2];
					Path prevPath = Path.getPath(paths, prevLength);
					float dAngleY = prevPath.getAngleY(prevLength - prevPath.getStartLength()) - tmpPath.getAngleY(cartLength - tmpPath.getStartLength());	
					dAngleY -= 360.0f * Math.round(dAngleY / 360.0f);
					cartAngleZ = tmpPath.endAngleZ;
					// Sideways gravity minus the yaw change across one cart length (cartSize[2]),
					// taken the short way round.
					// Outside race mode, a value beyond ±0.15 derails the cart.
					this.difference = cart.getGravity(2) - dAngleY;
					if(Scene.getRaceMode()){
						cart.addLineGap(difference / 700.0f);
						// In race mode the mismatch moves the lane by 1/700 per tick instead, and
						// only sharp curves derail. Beyond 15 either way, sideways gravity must
						// lean with the curve past 0.02 × dAngleY; for example, dAngleY -20 needs
						// gravity at or below -0.4.
						float sharpCurveAngle = 15.0f;
						float minUnitGravity = 0.02f;
						if(dAngleY < -sharpCurveAngle && cart.getGravity(2) > minUnitGravity * dAngleY || dAngleY > sharpCurveAngle && cart.getGravity(2) < minUnitGravity * dAngleY){
							status = 11;
							processCount = 0;
							missLength = Driver.getDriver().getLength();
							missPathIndex = currentPathsIndex;
							// On a derail, the cart and driver leave along the path direction
							// turned about y by -difference, converted from degrees to radians,
							// and status 11 starts the derail animation.
							float[] cartVector = Model.getRotatedYVector(tmpPath.getVector(), -(float)(difference *Math.PI /180));
							cart.setVector(cartVector);
							driver.setVector(cartVector);
							break;
						}
					}else{
						// For example, gravity 0.3 with dAngleY 0.1 gives a difference of 0.2,
						// which is beyond 0.15, so the cart derails.
						if(Scene.getDemoMode() == false && (difference < -differenceLimit || difference > differenceLimit)){
							status = 11;
							processCount = 0;
							missLength = Driver.getDriver().getLength();
							missPathIndex = currentPathsIndex;
							float[] cartVector = Model.getRotatedYVector(tmpPath.getVector(), -(float)(difference *Math.PI /180));
							cart.setVector(cartVector);
							driver.setVector(cartVector);
							break;
						}
					}
					// The cart is placed at cartLength, offset sideways by its lane and raised by
					// 0.2 plus the lift.
					float[] position = tmpPath.getPointWithLineGap(cartLength - tmpPath.getStartLength(), cart.getLineGap());
					cart.setPosition1D(cartLength);
					position[1] += 0.2f + cartUp;
					// Each tick moves the roll jitter by a random step in [-0.25, 0.25).
					cartRollTheta += -0.25 + Math.random() * 0.5;
					if (cartRollTheta > 1.0f) {
						cartRollTheta = 1.0f;
					}
					if (cartRollTheta < -1.0f) {
						cartRollTheta = -1.0f;
					}
					cart.setPosition(position);
					float angleY = tmpPath.getAngleY(cartLength - tmpPath.getStartLength());
					// Subtracting difference turns the drawn cart by the lateral mismatch.
					angleY -= difference;
	
					cart.setRotation(new float[] { 0.0f, angleY, cartAngleZ });
					// The sign of difference picks the highlight channel, and its size sets the
					// level: -0.1 gives channel 1 at 0.005.
					if(difference < 0.0f){
						((Cart)cart.getModel()).setHighlight(1, -difference / 20.0f);
					}else{
						((Cart)cart.getModel()).setHighlight(2, difference / 20.0f);
					}
					float[] cartVector = tmpPath.getVector();
					cart.setVector(cartVector);
					// The path's roll plus the jitter; for example, cartRollTheta 0.5 adds 5.
					cart.setVectorRotation(tmpPath.getVectorRotation() + cartRollTheta * cartRollValue);
					break;
				case 1:
					// Fall animation: the cart sinks 0.05 and spins 5 on each axis per tick for
					// 100 ticks, then status 2 is sent and process stops. In race mode, the failed
					// result goes out on the first tick.
					cart.hideDriver();
					if(!mFallSound){
						CoasterView.playSE(CoasterView.soundFall);
						mFallSound = true;
					}
					if(sendResult == false && Scene.getRaceMode() && userSendOK){
							score = calculateScore(false);
							sendGameResult(courseID, 1);
					}
					cart.addPosition(1, -0.05f);
					cart.addRotation(0, 5.0f);
					cart.addRotation(1, 5.0f);
					cart.addRotation(2, 5.0f);
					if (processCount > 100) {
						processCount = 0;
						status = 2;
						if (receiver != null) {
							receiver.sendEmptyMessage(status);
						}
					}
					break;
				case 11:
				case 12:
				case 13:
					// Derail animation: the cart moves forward 0.03 per tick while spinning. After
					// 150 ticks, status 21–23 is sent and riding restarts at once on missPathIndex
					// with zero speed, leaving the driver's length unchanged.
					cart.hideDriver();
					if(!mFallSound){
						CoasterView.playSE(CoasterView.soundFall);
						mFallSound = true;
					}
					if(sendResult == false && Scene.getRaceMode() && userSendOK){
							score = calculateScore(false);
							sendGameResult(courseID, 2);
					}
					cart.toFront(0.03f);
					cart.addRotation(0, 5.0f);
					cart.addRotation(1, 5.0f);
					cart.addRotation(2, 5.0f);
					if (processCount > 150) {
						processCount = 0;
						status = status + 10;
						if (receiver != null) {
							receiver.sendEmptyMessage(status);
						}
						
						status = 0;
						currentPathsIndex = missPathIndex;
						vectorDifferenceCount = 0;
						prevMS = 0;
						Driver.getDriver().setSpeed(0.0f);
						cart.setGravity(new float[] { 0.0f, 0.0f, 0.0f });
						cartUp = 0.0f;
					}
					break;
				case 51:
					// Crash: for 50 ticks the cart's horizontal motion halves each tick and it
					// rises 0.01 while spinning; then status becomes 52.
					cart.hideDriver();
					if(!mFallSound){
						CoasterView.playSE(CoasterView.soundFall);
						mFallSound = true;
					}
					if(sendResult == false && Scene.getRaceMode() && userSendOK){
							score = calculateScore(false);
							sendGameResult(courseID, 3);
					}
					if (processCount > 50) {
						processCount = 0;
						status = 52;
						break;
					}
					float[] vector = cart.getVector();
					vector[0] /= 2.0f;
					vector[2] /= 2.0f;
					vector[1] += 0.01f;
					cart.setVector(vector);
					cart.addRotation(0, 5.0f);
					cart.addRotation(1, 5.0f);
					cart.addRotation(2, 5.0f);
					break;
				// Also reached after a collision, which sets missPathIndex too, so this restarts on
				// the array where the cart stopped.
				case 52:
					// draw skips status 52, so this single tick only sends 52 and restarts riding
					// at zero speed from the current driver length.
					if (receiver != null) {
						receiver.sendEmptyMessage(status);
					}
					status = 0;
					currentPathsIndex = missPathIndex;
					vectorDifferenceCount = 0;
					prevMS = 0;
					Driver.getDriver().setSpeed(0.0f);
					cart.setGravity(new float[] { 0.0f, 0.0f, 0.0f });
					cartUp = 0.0f;
					break;
			}

			switch (status) {
				case 0:
					// The background's u follows the heading: radianY 0 maps to 0.5, π to 0 and -π
					// to 1. While falling, v scrolls by 0.002 per tick instead.
					float radianY = Path.getRadianY(cart.getVector());

					backgroundPosition[0] = (float) ((-radianY + (Math.PI)) / (Math.PI * 2));
					break;
				case 1:
					backgroundPosition[1] += 0.002f;
					break;
			}
		}
	}
	
	public void sendGameResult(int id, int result){
		// anything but a goal is reported as -1
		if(result != 0){
			result = -1;
		}
		// score must already have been set by calculateScore, and sendResult stays true until
		// setCourseID clears it.
		MainActivity.instance.sendGameResult(id, result, score);
		sendResult = true;
	}
	
	public int getScore(){
		return score;
	}

	public GLObject getCart() {
		return cart;
	}

	/**
	 * Renders the scene in a fixed order and also advances coins, monsters, explosions, bullets
	 * and sparks, so pickups and hits happen at the frame rate rather than in process. It runs
	 * only when created is true and status is not a stopped code, including 52.
	 */
	public void draw(GL10 gl) {
		if (created && status != -1 && status != 2 && status != 21 && status != 22 && status != 23  && status != 61 && status != 101 && status != 52) {

			// A tie texture id of 0 draws the ties untextured.
			if (tieTexture > 0) {
				float[] p = new float[] {
					0.0f, 0.0f,
					0.0f, 1.0f,
					1.0f, 0.0f,
					1.0f, 1.0f
				};
				FloatBuffer pBuffer = Model.createFloatBuffer(p);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, tieTexture);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pBuffer);
			} else {
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			// One Tie model sized by tieWidth is built each frame, and its vertex buffer is shared
			// by every tie drawn through glPut.
			Model tieModel = new Tie(tieWidth, 0.1f, 0.15f);
			ByteBuffer tieBuffer = tieModel.setVertex(gl);
			for(int i=0;i<ties.size();++i){
				gl.glColor4f(0.8f, 0.5f, 0.2f, 1.0f);
				ties.get(i).glPut(gl, tieBuffer);
			}

			for (GLObject block : blocks) {
				if(block.isDeleted()){
					continue;
				}
				ByteBuffer blockBuffer = block.getModel().setVertex(gl);
				gl.glColor4f(0.3f, 0.3f, 0.2f, 1.0f);
				block.glPut(gl, blockBuffer);
			}
			
			gl.glDisable(GL10.GL_TEXTURE_2D);
			for (GLObject coin : coins) {
				if(coin.isDeleted()){
					continue;
				}
				coin.process();
				ByteBuffer blockBuffer = coin.getModel().setVertex(gl);
				gl.glColor4f(0.73f, 0.73f, 0.2f, 1.0f);
				coin.glPut(gl, blockBuffer);
				// A coin is collected when the driver is within 2 units of it; for example,
				// offsets of (1, 1, 1) give about 1.73.
				float dx = coin.position[0] - Driver.getDriver().position[0];
				float dy = coin.position[1] - Driver.getDriver().position[1];
				float dz = coin.position[2] - Driver.getDriver().position[2];
				float dd = (float) Math.sqrt(dx*dx+dy*dy+dz*dz);
				if(dd < 2.0f){
					coin.delete();
					coinNum++;
				}
			}
			
			for (GLObject monster : monsters) {
				if(monster.isDeleted()){
					continue;
				}
				monster.process();
				// A monster deleted during this process call drops a coin 0.25 above it. Deleted
				// monsters are skipped at the top of the loop, so this happens once per monster.
				if(monster.isDeleted()){
					CoinObject coin = new CoinObject();
					float[] pos = new float[3];
					pos[0] = monster.getPosition()[0];
					pos[1] = monster.getPosition()[1] + 0.25f;
					pos[2] = monster.getPosition()[2];
					coin.setPosition(pos);
					Model coinModel = new Coin();
					coin.setModel(coinModel);
					coin.setGlTriangleMode(GL10.GL_TRIANGLE_STRIP);
					coins.add(coin);
				
				}
				ByteBuffer blockBuffer = monster.getModel().setVertex(gl);
				float[] p = new float[] {
						0.0f, 1.0f,
						1.0f, 1.0f,
						1.0f, 0.0f,
						0.0f, 0.0f
				};
				FloatBuffer pBuffer = Model.createFloatBuffer(p);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				if(monster.isCrashed()){
					gl.glBindTexture(GL10.GL_TEXTURE_2D, fireTexture);
				}else{
					gl.glBindTexture(GL10.GL_TEXTURE_2D, monsterTexture);
				}
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pBuffer);
				monster.glPut(gl, blockBuffer);
			}
			

			for(RunCoinObject coin : runCoinList){
				if(coin.isDeleted()  == false){
					coin.process();
				}
		
				Path[] paths = pathsList.get(currentPathsIndex);
				int tmpPathIndex = Path.getPathIndex(paths, coin.getPosition1D());
				Path tmpPath = null;
				if(tmpPathIndex >= 0){
					tmpPath = paths[tmpPathIndex];
				}

		
				ByteBuffer blockBuffer = coin.getModel().setVertex(gl);
				float[] p = new float[] {
						0.0f, 1.0f,
						1.0f, 1.0f,
						1.0f, 0.0f,
						0.0f, 0.0f
				};
				FloatBuffer pBuffer = Model.createFloatBuffer(p);
				gl.glColor4f(0.75f, 0.75f, 0.25f, 1.0f);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				// Run coins alternate between the first two coinTextures every 5 ticks of
				// processCount, so coinTextures needs at least two entries.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, coinTextures[(processCount/5)%2]);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pBuffer);
				coin.glPut(gl, blockBuffer);
				gl.glDisable(GL10.GL_BLEND);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			for (GLObject exp : explosions) {
				if(exp.isDeleted()){
					continue;
				}
				exp.process();
				ByteBuffer blockBuffer = exp.getModel().setVertex(gl);
				float[] p = new float[] {
						0.0f, 1.0f,
						1.0f, 1.0f,
						1.0f, 0.0f,
						0.0f, 0.0f
				};
				FloatBuffer pBuffer = Model.createFloatBuffer(p);
				gl.glColor4f(0.75f, 0.75f, 0.25f, 1.0f);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, explosionTextures[((ExplosionObject)exp).textureIndex]);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pBuffer);
				exp.glPut(gl, blockBuffer);
				gl.glDisable(GL10.GL_BLEND);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			// Each player bullet checks live monsters, all blocks and live race carts within 2
			// units. A monster hit crashes it and adds an explosion; a race-cart hit crashes it,
			// drops a run coin and plays a sound. Both kinds of hit count toward monsterNum.
			for (GLObject bullet : bulletList) {
				bullet.process();
				ByteBuffer bulletBuffer = bullet.getModel().setVertex(gl);
				gl.glColor4f(0.3f, 0.3f, 0.2f, 1.0f);
				bullet.glPut(gl, bulletBuffer);
				for(GLObject monster : monsters){
					if(monster.isCrashed() == true || monster.isDeleted() == true){
						//no influence
					}else{
						float dx = monster.position[0] - bullet.position[0];
						float dy = monster.position[1] - bullet.position[1];
						float dz = monster.position[2] - bullet.position[2];
						float dd = (float) Math.sqrt(dx*dx + dy*dy +dz*dz);
						if(dd < 2.0f){
							monster.crash();
							monsterNum++;
							Log.d("coaster", "monster crash");
							ExplosionObject expObj = new ExplosionObject();
			
							expObj.setPosition(monster.position);
							expObj.setRotation(monster.rotation);
							expObj.vector[0] = 0;
							expObj.vector[1] = 0;
							expObj.vector[2] = 0;
							expObj.setModel(new Explosion(1.5f));
							explosions.add(expObj);
						}
					}
				}
				
				for(GLObject block : blocks){
					float dx = block.position[0] - bullet.position[0];
					float dy = block.position[1] - bullet.position[1];
					float dz = block.position[2] - bullet.position[2];
					float dd = (float) Math.sqrt(dx*dx + dy*dy +dz*dz);
					if(dd < 2.0f){
						block.delete();
					}
				}
				
				for(GLObject rc : raceCarts){
					if(rc.isDeleted() == true || rc.isCrashed() == true){
						//no influence
					}else{
						float dx = rc.position[0] - bullet.position[0];
						float dy = rc.position[1] - bullet.position[1];
						float dz = rc.position[2] - bullet.position[2];
						float dd = (float) Math.sqrt(dx*dx + dy*dy +dz*dz);
						if(dd < 2.0f){
							rc.crash();
							monsterNum++;
							Log.d("coaster", "racecart crash");
							RunCoinObject coin = new RunCoinObject();
							float[] pos = new float[3];
							pos[0] = rc.getPosition()[0];
							pos[1] = rc.getPosition()[1] + 0.25f;
							pos[2] = rc.getPosition()[2];
							coin.setPosition(pos);
							Model coinModel = new RunCoin();
							coin.setModel(coinModel);
							runCoinList.add(coin);
							CoasterView.playSE(CoasterView.soundEnemyCartDestroy);
						}
					}
				}
				
			}
			
			for (GLObject bullet : enemyBulletList) {
				bullet.process();
				ByteBuffer bulletBuffer = bullet.getModel().setVertex(gl);
				gl.glColor4f(0.3f, 0.3f, 0.2f, 1.0f);
				bullet.glPut(gl, bulletBuffer);
			}
			
			gl.glDisable(GL10.GL_TEXTURE_2D);
			for (GLObject tunnel : tunnels) {
				ByteBuffer blockBuffer = tunnel.getModel().setVertex(gl);
				gl.glColor4f(0.3f, 0.3f, 0.2f, 1.0f);
				tunnel.glPut(gl, blockBuffer);
			}
		
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

			gl.glColor4f(0.75f, 0.75f, 0.75f, 1.0f);
			for(RaceCartObject rc : raceCarts){
				if(rc.isDeleted()){
					continue;
				}
				rc.process();
				if(rc.isCrashed()){
					ByteBuffer blockBuffer = rc.getModel().setVertex(gl);
					float[] p = new float[] {
						0.0f, 0.0f,
						0.0f, 1.0f,
						1.0f, 0.0f,
						1.0f, 1.0f
				};
					FloatBuffer pBuffer = Model.createFloatBuffer(p);
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, fireTexture);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pBuffer);
					rc.glPut(gl, blockBuffer);
				}else{
					rc.draw(gl);
				}
			}
			
			 // Sparks appear only while riding. A dead spark frees its slot; when fewer than 5 are
			 // visible, 10–16 minus the visible count are spawned into free slots, each lasting
			 // 5–12 steps.
			 if(status == 0){
				int visible = 0;
				for(int i = 0; i < sparkPointList.length; i++){
					if(sparkPointList[i] == null){
						continue;
					}
					sparkPointList[i].process();
					sparkPointList[i].draw(gl);
					if(sparkPointList[i].isVisible()){
						visible++;
					}else{
						sparkPointList[i] = null;
					}
				}
				if(visible < 5){
					int num =(int)( 10.0 + Math.random() * 7.0) -visible;
					// threshold is the chance that a spark starts on the +x side; a positive
					// difference shifts sparks toward -x, so 0.15 gives 0.495.
					float threshold = 0.5f - this.difference / 30.0f;
					for(int i = 0; i < num; i++){
						for(int j = 0; j < sparkPointList.length; j++){
							if(sparkPointList[j] != null){
								continue;
							}
							float x,y,z,dx,dy,dz;
							if(Math.random() < threshold){
								x = (float) (0.08 + Math.random() * 0.02);
								y = (float) (0.01 + Math.random() * 0.01);
								z = (float) (-0.02 + Math.random() * 0.04);
								dx = (float) (0.04 + Math.random() * 0.01);
								dy = (float) (0.01 + Math.random() * 0.02);
								dz = (float) (-0.001 + Math.random() * 0.002);
							}else{
								x = -(float) (0.08 + Math.random() * 0.02);
								y = (float) (0.01 + Math.random() * 0.01);
								z = (float) (-0.02 + Math.random() * 0.04);
								dx = -(float) (0.04 + Math.random() * 0.01);
								dy = (float) (0.01 + Math.random() * 0.02);
								dz = (float) (-0.001 + Math.random() * 0.002);
							}
							sparkPointList[j] = new SparkPoint(x, y, z, dx, dy, dz, (int)(5.0 + Math.random() * 8.0));
							break;
						}
					}
				}
            }
			gl.glColor4f(0.75f,0.75f,0.75f,1.0f);
			
			// All other carts share one cart model built here each frame.
			Model cartModel2 = new Cart(otherCartSize[0],otherCartSize[1],otherCartSize[2]);
			ByteBuffer cartBuffer2 = cartModel2.setVertex(gl);
			gl.glColor4f(1.0f,0.5f,0.2f,1.0f);
			for(GLObject oc : otherCarts){
				oc.glPut(gl, cartBuffer2);
			}
			gl.glColor4f(0.75f,0.75f,0.75f,1.0f);
			
			cart.draw(gl);
			
		}
	}

	/**
	 * Draws the ground with the field texture picked in createScene, then every ground and sky
	 * object. An exception in the object loops, including one from arrays not yet built by
	 * createScene, is caught, and the remaining objects for that frame are not drawn.
	 */
	public void drawGroundObjects(GL10 gl){
		float[] p = new float[] {
			0.0f, 0.0f,
			1.0f, 0.0f,
			1.0f, 1.0f,
			0.0f, 1.0f
		};
		FloatBuffer fpBuffer = Model.createFloatBuffer(p);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, fieldTextures[fieldIndex]);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fpBuffer);
		ground.draw(gl);
		try{
			for (int i = 0; i < groundObjectList.length; i++) {
				groundObjectList[i].draw(gl);
			}
			for (int i = 0; i < skyObjectList.length; i++) {
				skyObjectList[i].draw(gl);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Draws a quad spanning -1 to 1 in x and y at z 0, showing the 0.3 × 0.6 texture window at
	 * backgroundPosition; nothing is drawn while backgroundTexture is 0.
	 */
	public void drawBackground(GL10 gl) {
		if (backgroundTexture > 0) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			float[] p = new float[] { 
					backgroundPosition[0], backgroundPosition[1], 
					backgroundPosition[0], backgroundPosition[1] + backgroundHeight,
					backgroundPosition[0] + backgroundWidth, backgroundPosition[1], 
					backgroundPosition[0] + backgroundWidth, backgroundPosition[1] + backgroundHeight 
			};
			gl.glBindTexture(GL10.GL_TEXTURE_2D, backgroundTexture);
			FloatBuffer pBuffer = Model.createFloatBuffer(p);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pBuffer);

			float[] t = new float[] {
					-1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f,
					1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f 
			};
			FloatBuffer vBuffer = Model.createFloatBuffer(t);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	public void setBackgroundTexture(int texture) {
		backgroundTexture = texture;
	}

	public void setTieTexture(int texture) {
		tieTexture = texture;
	}
	
	public void setCartTexture(int texture) {
		cartTexture = texture;
	}
	
	public void setMonsterTexture(int texture){
		monsterTexture = texture;
	}
	
	public void setFireTexture(int texture){
		fireTexture = texture;
	}
	
	public void setExplosionTexture(int[] texture) {
		explosionTextures = texture;
	}
	
	public void setBilWallTexture(int[] texture) {
		bilWallTextures = texture;
	}

	public void setTreeTexture(int[] texture) {
		treeTextures = texture;
	}

	public void setFieldTexture(int[] texture) {
		fieldTextures = texture;
	}

	public void setCoinTexture(int[] texture) {
		coinTextures = texture;
	}
	
	public void setCartFrontTexture(int texture){
		cartFrontTexture = texture;
	}
	public void setCartRightTexture(int texture){
		cartRightTexture = texture;
	}
	public void setCartLeftTexture(int texture){
		cartLeftTexture = texture;
	}
	public void setCartDownTexture(int texture){
		cartDownTexture = texture;
	}
	public void setCartDriverTexture(int texture){
		cartDriverTexture = texture;
	}
	
	public void setRaceCartFrontTexture(int texture){
		raceCartFrontTexture = texture;
	}
	public void setRaceCartRightTexture(int texture){
		raceCartRightTexture = texture;
	}
	public void setRaceCartLeftTexture(int texture){
		raceCartLeftTexture = texture;
	}
	public void setRaceCartDownTexture(int texture){
		raceCartDownTexture = texture;
	}
	public void setRaceCartDriverTexture(int texture){
		raceCartDriverTexture = texture;
	}
	
	public void setOtherCarts(){
	}
	
	/**
	 * Places five race carts on the goal array at spacing of total length / 6; a 600-unit array
	 * gives 100, 200, 300, 400 and 500. Each sits 0.2 above the track in the -tieWidth/4 lane at
	 * speed 3, and all share one cart model.
	 */
	public void setRaceCarts(){
		int count = 5;
		Model cartModel = new Cart(raceCartSize[0],raceCartSize[1],raceCartSize[2]);

		Path[] paths =pathsList.get(goalPathsIndex);
		raceCarts.clear();
		float pos, length = Path.getTotalLength(paths);
		float span = length / (count + 1);
		pos = (float) (1.5 + Math.random());
		
		for(int i = 0; i < count; i ++){
			RaceCartObject rc = new RaceCartObject(0, raceCartFrontTexture, raceCartRightTexture, raceCartLeftTexture, raceCartDownTexture, raceCartDriverTexture);
			rc.set(pathsList, cart);
			rc.setModel(cartModel);
			pos += (float) (length/100 + Math.random() * (length/100));
			pos = span * (i + 1);
			float[] position = Path.getPoint(paths, pos);
			position[1] += 0.2f;
			rc.setStartPosition(position);
			rc.setStartPosition1D(pos);
			rc.setLineGap(-tieWidth / 4.0f);
			rc.setSpeed1D(3.0f);
			raceCarts.add(rc);
		}
	}
	
	/**
	 * Builds a single array of 20 units, passing each path's end length, end point and direction
	 * into the next so that the 1D length and the track stay continuous. The fixed units are a
	 * 25-unit line toward +x, a spiral, straight lines, up-down sections at units 6 and 12, a
	 * steep line and a 5-unit style-1 gap at unit 8. Every other unit is a random 5–15 line
	 * followed by five 3-unit lines that ease toward a new random direction.
	 */
	public static Path[] createPathsa(){
		int pathUnit = 20;
		ArrayList<Path> pathList = new ArrayList<Path>();
		float length = 0.0f;
		float[] point = new float[3];
		point[0] = 0.0f;
		point[1] = 0.0f;
		point[2] = 0.0f;
		float[] vector = new float[3];
		vector[0] = 0.0f;
		vector[1] = -0.2f;
		vector[2] = -1.0f;
		for(int i = 0; i < pathUnit; i++){
			Path path;
			if(i == 0){
				float tmpLength = 25.0f;
				float[] newVector = new float[3];
				newVector[0] = 1.0f;
				newVector[1] = -0.1f;
				newVector[2] = 0.0f;
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}else if(i == 1){
				ArrayList<Path> spiralPaths= Path.createSpiralPaths0(length, 50.0f, -5.0f, -5.0f, 5.0f, 5.0f, 720.0f, 0.5f);
				path = spiralPaths.get(spiralPaths.size() - 1);
				length = path.getEndLength();
				point = path.getPoint2().clone();
				vector = path.getVector().clone();
				pathList.addAll(spiralPaths);
			}else if(i == 2){
				float tmpLength = 20.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = -0.2f;
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}else if(i == 6 || i == 12){
				ArrayList<Path> upDownPaths =Path.createUpDownPaths(length, point, 50.0f, vector.clone(), 0.2f, 2.0f);
				path = upDownPaths.get(upDownPaths.size() - 1);
				length = path.getEndLength();
				point = path.getPoint2().clone();
				pathList.addAll(upDownPaths);
			}else if(i == 7){
				float tmpLength = 20.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = -0.5f;
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			} else if(i == 8){
				float tmpLength = 5.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = -0.5f;
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				path.setStyle(1);
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}else{
				float tmpLength = (float) (Math.random() * 10.0 + 5.0);
				float[] dVector = new float[3];
				dVector[0] = (float) (Math.random() * 5.0 - 2.5);
				dVector[1] = 0.0f;
				dVector[2] = (float) (Math.random() * 5.0 - 2.5);
				float[] newVector = new float[3];
				newVector[0] = vector[0] + dVector[0];
				newVector[1] = -(float) (Math.random() * 0.5 + 1.0);
				newVector[2] = vector[2] + dVector[2];
				dVector[1] = newVector[1] - vector[1];
				int dCount = 5;
				path = Path.createLinePath(length, point, tmpLength, vector); 
				length = path.getEndLength();
				point = path.getPoint2();
				pathList.add(path);
				tmpLength = 3.0f;
				// Step j of 5 uses vector + dVector × (j + 1)/5, so the fifth step reaches
				// newVector; for example, a dVector x of 2.0 gives x offsets of 0.4, 0.8, 1.2, 1.6
				// and 2.0.
				for(int j= 0; j < dCount; j++){
					float[] tmpVector = vector.clone();
					for(int c = 0; c < 3; c++){
						tmpVector[c] += (dVector[c] * (j + 1)) / dCount;
					}
					path = Path.createLinePath(length, point, tmpLength,tmpVector);
					pathList.add(path);
					length = path.getEndLength();
					point = path.getPoint2();
				}
				vector = newVector.clone();
			}

		}

		return pathList.toArray(new Path[0]);
	}

	/**
	 * Builds a short five-unit array of gentle 20-unit lines, with one up-down section at unit 1.
	 */
	public static Path[] createPaths1a(){
		int pathUnit = 5;
		ArrayList<Path> pathList = new ArrayList<Path>();
		float length = 0.0f;
		float[] point = new float[3];
		point[0] = 0.0f;
		point[1] = 0.0f;
		point[2] = 0.0f;
		float[] vector = new float[3];
		vector[0] = 0.0f;
		vector[1] = -0.05f;
		vector[2] = -1.0f;
		for(int i = 0; i < pathUnit; i++){
			Path path;
			if(i == 1){
				ArrayList<Path> upDownPaths =Path.createUpDownPaths(length, point, 50.0f, vector.clone(), 0.2f, 2.0f);
				path = upDownPaths.get(upDownPaths.size() - 1);
				length = path.getEndLength();
				point = path.getPoint2().clone();
				pathList.addAll(upDownPaths);
			}else{
				float tmpLength = 20.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = -0.05f;
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}


		}

		return pathList.toArray(new Path[0]);
	}

	/**
	 * Builds the default course as three arrays. Array 0 is the main line of 15 units, with a
	 * branch path into array 1 (direction +1) at unit 3 and a style-1 gap at unit 8. Array 1 has 9
	 * units; it starts at that branch path's start point, with its 1D length at the branch path's
	 * end and its direction turned -0.1 while the main line turns +0.1. It has its own gap at unit
	 * 6 and a branch into array 2 (direction -1) at unit 8. Array 2 has 8 units and starts the
	 * same way from that branch, turned +0.2.
	 */
	public static ArrayList<Path[]> createPaths2(){
		int pathUnit1 = 15;
		int pathUnit2 = 9;
		int pathUnit3 = 8;
		ArrayList<Path> pathList = new ArrayList<Path>();
		float length = 0.0f;
		float[] point = new float[3];
		point[0] = 0.0f;
		point[1] = 0.0f;
		point[2] = 0.0f;
		float[] vector = new float[3];
		vector[0] = 0.0f;
		vector[1] = -0.2f;
		vector[2] = -1.0f;
		float[] branchPoint = {0.0f, 0.0f, 0.0f};
		float[] branchVector = {0.0f,0.0f,0.0f};
		float branchLength = 0.0f;
		ArrayList<Path[]> pathsList = new ArrayList<Path[]>();
		for(int i = 0; i < pathUnit1; i++){
			Path path;
			if(i == 0){
				float tmpLength = 50.0f;
				float[] newVector = new float[3];
				newVector[0] = 1.0f;
				newVector[1] = -0.1f;
				newVector[2] = 0.0f;
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}else if(i == 1){
				ArrayList<Path> spiralPaths= Path.createSpiralPaths0(length, 50.0f, -5.0f, -5.0f, 5.0f, 5.0f, 720.0f, 0.5f);
				path = spiralPaths.get(spiralPaths.size() - 1);
				length = path.getEndLength();
				point = path.getPoint2().clone();
				vector = path.getVector().clone();
				pathList.addAll(spiralPaths);
			}else if(i == 2){
				float tmpLength = 20.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = -0.2f;
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}else if(i == 3){
				// The start point is saved before the branch path is built, while branchVector and
				// branchLength are taken from its end.
				branchPoint = point.clone();
				float[] newVector = vector.clone();
				
				path = Path.createBranchPath(length, point, 0.2f, newVector);

				path.setBranchIndex(1);
				path.setBranchDirection(1);
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);

				branchVector = Path.getRotatedVector(vector, -0.1f);
				branchLength = length;
			}else if(i == 4){
				float tmpLength = 10.0f;
				float[] newVector = Path.getRotatedVector(vector, 0.1f);
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}else if(i == 6 || i == 12){
				ArrayList<Path> upDownPaths =Path.createUpDownPaths(length, point, 50.0f, vector.clone(), 0.2f, 2.0f);
				path = upDownPaths.get(upDownPaths.size() - 1);
				length = path.getEndLength();
				point = path.getPoint2().clone();
				pathList.addAll(upDownPaths);
			}else if(i == 7){
				float tmpLength = 20.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = vector[1];
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			} else if(i == 8){
				float tmpLength = 5.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = vector[1] -0.01f;
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				path.setStyle(1);
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}else{
				// Random units change the x and z of the direction by up to ±0.5, keep y, and ease
				// over five 3-unit lines.
				float tmpLength = (float) (Math.random() * 10.0 + 5.0);
				float[] dVector = new float[3];
				dVector[0] = (float) (Math.random() * 1.0 - 0.5);
				dVector[1] = 0.0f;
				dVector[2] = (float) (Math.random() * 1.0 - 0.5);
				float[] newVector = new float[3];
				newVector[0] = vector[0] + dVector[0];
				newVector[1] = vector[1] + dVector[1];
				newVector[2] = vector[2] + dVector[2];
				dVector[1] = newVector[1] - vector[1];
				int dCount = 5;
				path = Path.createLinePath(length, point, tmpLength, vector); 
				length = path.getEndLength();
				point = path.getPoint2();
				pathList.add(path);
				tmpLength = 3.0f;
				for(int j= 0; j < dCount; j++){
					float[] tmpVector = vector.clone();
					for(int c = 0; c < 3; c++){
						tmpVector[c] += (dVector[c] * (j + 1)) / dCount;
					}
					path = Path.createLinePath(length, point, tmpLength,tmpVector);
					pathList.add(path);
					length = path.getEndLength();
					point = path.getPoint2();
				}
				vector = newVector.clone();
			}
		}

		// Array 0 is added first, so its index matches goalPathsIndex and the branch index 1 set
		// above is the next array.
		pathsList.add(pathList.toArray(new Path[0]));

		// Restarts from the saved branch state, so array 1's paths continue the branch's 1D
		// length.
		vector = branchVector.clone();
		point = branchPoint.clone();
		length = branchLength;
		pathList = new ArrayList<Path>();
		for(int i = 0; i < pathUnit2; i++){
			Path path;
			if(i == 0){
				float tmpLength = 15.0f;
				float[] dVector = new float[3];
				dVector[0] = 0.0f;
				dVector[1] = 0.0f;
				dVector[2] = 0.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0] + dVector[0];
				newVector[1] = vector[1] + dVector[1];
				newVector[2] = vector[2] + dVector[2];
				float[] vector2 = newVector.clone();
				path = Path.createLinePath(length, point, tmpLength, vector2); 
				length = path.getEndLength();
				point = path.getPoint2();
				pathList.add(path);
				vector = newVector.clone();
			}else if(i < 3){
				float tmpLength = 10.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = vector[1];
				newVector[2] = vector[2];
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			}else if(i == 4|| i == 12){
				ArrayList<Path> upDownPaths =Path.createUpDownPaths(length, point, 20.0f, vector.clone(), 0.2f, 2.0f);
				path = upDownPaths.get(upDownPaths.size() - 1);
				length = path.getEndLength();
				point = path.getPoint2().clone();
				pathList.addAll(upDownPaths);
			}else if(i == 5 || i == 7){
				float tmpLength = 20.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = vector[1];
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			} else if(i == 6){
				float tmpLength = 2.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0];
				newVector[1] = vector[1] -0.01f;
				newVector[2] = vector[2];
				
				path = Path.createLinePath(length, point, tmpLength, newVector); 
				path.setStyle(1);
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);
			} else if(i == 8){
				branchPoint = point.clone();
				float[] newVector = vector.clone();
				path = Path.createBranchPath(length, point, 0.2f, newVector);
				path.setBranchIndex(2);
				path.setBranchDirection(-1);
				length = path.getEndLength();
				point = path.getPoint2();
				vector = newVector.clone();
				pathList.add(path);

				branchVector = Path.getRotatedVector(vector, 0.2f);
				branchLength = length;
			}else{
				float tmpLength = (float) (Math.random() * 10.0 + 5.0);
				float[] dVector = new float[3];
				dVector[0] = (float) (Math.random() * 1.0 - 0.5);
				dVector[1] = 0.0f;
				dVector[2] = (float) (Math.random() * 1.0 - 0.5);
				float[] newVector = new float[3];
				newVector[0] = vector[0] + dVector[0];
				newVector[1] = vector[1] + dVector[1];
				newVector[2] = vector[2] + dVector[2];
				dVector[1] = newVector[1] - vector[1];
				int dCount = 5;
				path = Path.createLinePath(length, point, tmpLength, vector); 
				length = path.getEndLength();
				point = path.getPoint2();
				pathList.add(path);
				tmpLength = 3.0f;
				for(int j= 0; j < dCount; j++){
					float[] tmpVector = vector.clone();
					for(int c = 0; c < 3; c++){
						tmpVector[c] += (dVector[c] * (j + 1)) / dCount;
					}
					path = Path.createLinePath(length, point, tmpLength,tmpVector);
					pathList.add(path);
					length = path.getEndLength();
					point = path.getPoint2();
				}
				vector = newVector.clone();
			}
		}
		pathsList.add(pathList.toArray(new Path[0]));

		// Array 2 starts from the branch saved at array 1's unit 8.
		vector = branchVector.clone();
		point = branchPoint.clone();
		length = branchLength;
		pathList = new ArrayList<Path>();
		for(int i = 0; i < pathUnit3; i++){
			Path path;
			if(i == 0){
				float tmpLength = 15.0f;
				float[] dVector = new float[3];
				dVector[0] = 0.0f;
				dVector[1] = 0.0f;
				dVector[2] = 0.0f;
				float[] newVector = new float[3];
				newVector[0] = vector[0] + dVector[0];
				newVector[1] = vector[1] + dVector[1];
				newVector[2] = vector[2] + dVector[2];
				float[] vector2 = newVector.clone();
				path = Path.createLinePath(length, point, tmpLength, vector2); 
				length = path.getEndLength();
				point = path.getPoint2();
				pathList.add(path);
				vector = newVector.clone();
			}else{
				float tmpLength = (float) (Math.random() * 10.0 + 5.0);
				float[] dVector = new float[3];
				dVector[0] = (float) (Math.random() * 1.0 - 0.5);
				dVector[1] = 0.0f;
				dVector[2] = (float) (Math.random() * 1.0 - 0.5);
				float[] newVector = new float[3];
				newVector[0] = vector[0] + dVector[0];
				newVector[1] = vector[1] + dVector[1];
				newVector[2] = vector[2] + dVector[2];
				dVector[1] = newVector[1] - vector[1];
				int dCount = 5;
				path = Path.createLinePath(length, point, tmpLength, vector); 
				length = path.getEndLength();
				point = path.getPoint2();
				pathList.add(path);
				tmpLength = 3.0f;
				for(int j= 0; j < dCount; j++){
					float[] tmpVector = vector.clone();
					for(int c = 0; c < 3; c++){
						tmpVector[c] += (dVector[c] * (j + 1)) / dCount;
					}
					path = Path.createLinePath(length, point, tmpLength,tmpVector);
					pathList.add(path);
					length = path.getEndLength();
					point = path.getPoint2();
				}
				vector = newVector.clone();
			}

		}

		pathsList.add(pathList.toArray(new Path[0]));

		return pathsList;
	}



    /**
     * Drops the track arrays, the ties and the singleton reference, so the next getScene returns a
     * new Scene.
     */
    public void clear() {
        if(pathsList != null){
        	pathsList.clear();
        	pathsList = null;
        }
        if(ties != null){
	        ties.clear();
	        ties = null;
        }
        instance = null;
        currentPathsIndex = 0;
    }

    /**
     * Fires a bullet from the cart's position and rotation along the cart's current direction;
     * bulletList exists only after createScene.
     */
    public void shoot(){
    	BulletObject bulletObj = new BulletObject();
		
    	bulletObj.setPosition(cart.position);
    	bulletObj.setRotation(cart.rotation);
    	bulletObj.vector[0] = cart.vector[0];
    	bulletObj.vector[1] = cart.vector[1];
    	bulletObj.vector[2] = cart.vector[2];
    	bulletObj.setModel(new Bullet(0.1f));
		
		bulletList.add(bulletObj);
    }

    /**
     * Fires opposite to the race cart's own direction vector, back along the track it runs on.
     */
    public void enemyShoot(RaceCartObject enemy){
    	BulletObject bulletObj = new BulletObject();
		
    	bulletObj.setPosition(enemy.position);
    	bulletObj.setRotation(enemy.rotation);
    	bulletObj.vector[0] = -enemy.vector[0];
    	bulletObj.vector[1] = -enemy.vector[1];
    	bulletObj.vector[2] = -enemy.vector[2];
    	bulletObj.setModel(new Bullet(0.1f));
		
		enemyBulletList.add(bulletObj);
    }
    
    public static void setDemoMode(boolean mode){
		demoMode = mode;
	}
	
	public static boolean getDemoMode(){
		return demoMode;
	}
	
	/**
	 * createScene, reset and process all read this, so set it before createScene for the tie width
	 * and race carts to match.
	 */
	public static void setRaceMode(boolean mode){
		raceMode = mode;
	}
	
	public static boolean getRaceMode(){
		return raceMode;
	}
	
	public float getTieWidth(){
		return tieWidth; 
	}

    /**
     * Adds 100 per coin, 200 per destroyed monster or race cart, 1 per unit of courseLength and,
     * on a goal, 1000 plus 1000 × courseLength / play milliseconds, taking at least 1 ms. For
     * example, 3 coins, 2 kills and a 600-unit course finished in 60,000 ms give 300 + 400 + 600 +
     * (10 + 1000) = 2310. Play time counts from startMillis, which is restamped whenever
     * processCount starts again from 0.
     */
    public int calculateScore(boolean isGalled){
    	long playMillis = System.currentTimeMillis() - startMillis;
    	int coinScore = coinNum * 100;
    	int monsterScore = monsterNum * 200;
    	int courseScore = (int) (1.0f * courseLength);
    	int goalScore = 0;
    	if(isGalled == true){
    		goalScore += (long)(1000 * courseLength / Math.max(playMillis, 1));
    		goalScore += 1000;
    	}
    	Log.d("coaster", "coinScore=" + coinScore);
    	Log.d("coaster", "monsterScore=" + monsterScore);
    	Log.d("coaster", "courseScore=" + courseScore);
    	Log.d("coaster", "goalScore=" + goalScore);
    	return coinScore + monsterScore + courseScore + goalScore; 
    }

	/**
	 * Static, so the switch applies to every Scene, including one built after clear().
	 */
	public static void setUserSendOK(boolean send){
		userSendOK = send;
	}
	
}

/*
 * Runs a roller-coaster game screen. onCreate binds the in-app billing service and reads a stored
 * user id from private storage, then either shows a consent prompt or asks Com for a new id. init
 * then builds a layered UI: a CoasterView, an overlay layout, a WebView course list, a ranking
 * panel, and sound and pedal buttons. Links tapped in the WebView are parsed by
 * CoasterWebViewClient into commands that open dialogs, start a purchase, show rankings or load a
 * course. Com requests are given comHandler, whose handleMessage dispatches on msg.what to build
 * the Scene or fill the ranking list. ViewHandler, registered with Scene, shows the end-of-run
 * message and score, and device roll drives the cart's gravity.
 */
package com.melnonix.coaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements  View.OnClickListener, SensorEventListener, SeekBar.OnSeekBarChangeListener{
	/**
	 * Set in onCreate before either startup branch. getInstance returns it, and the WebView
	 * dialogs use it as their AlertDialog context.
	 */
	static public MainActivity instance = null;
	/**
	 * Flipped by the sound button through setSoundSetting. Because it is volatile, a write is
	 * visible to any thread that reads it without locking.
	 */
	public volatile boolean soundFlag;
	
	/**
	 * Both file names refer to app-private storage, opened with openFileInput and openFileOutput.
	 */
	private String mUserIDFile = "id.dat";
	private String mUserNameFile = "name.dat";
	/**
	 * Stays 0 when no id file exists and becomes -1 when the stored text does not parse. onCreate
	 * treats only values above 0 as an existing registration.
	 */
	private int userID;
	private String userName;
	/**
	 * -1 means overall rankings. Once setCourseRanking stores a course id, the private and world
	 * ranking buttons request that course's ranking instead.
	 */
	private int rankingCourseId = -1;
	/**
	 * Course id taken from the last course_kakin link. After a successful purchase result,
	 * onActivityResult reports it through paidCourse.
	 */
	private int kakinCourseId = -1;
	
	private CoasterView coasterView = null;
	private Button restartButton;
	private TextView messageBox,scoreBox;
	private SensorManager sensorManager;
	private ViewHandler receiver;

	
	private ComHandler comHandler;
	private View mainView;
	private WebView webView;
	/**
	 * Read once when the activity object is constructed. loadIndex builds every course-list URL
	 * from it.
	 */
	private String baseUrl = Com.getBaseUrl();
	
	private ListView mRankingView;

	private ImageButton soundSettingButton;
	private Button mReturnTopButton;
	private Button worldRankingButton;
	private Button privateRankingButton;

	private View rankingView;                //ランキング画面

	/**
	 * Holds -1, 0 or +1 as computed by syncSpeed from the two pedal buttons.
	 */
	private int speed;
	private RankingAdapter mRankingAdapter;
	private LinearLayout speedController;
	private TextView speedView;     //速度表示
	private ImageButton breakButton;
	private ImageButton accelButton;
	
    /**
     * Null until the billing connection below reports onServiceConnected, and reset to null when
     * the service disconnects. payCourse and getPurchaseToken catch any exception, so a call made
     * while it is null is logged rather than thrown.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
       @Override
       public void onServiceDisconnected(ComponentName name) {
           mService = null;
       }

       @Override
       public void onServiceConnected(ComponentName name, 
          IBinder service) {
           mService = IInAppBillingService.Stub.asInterface(service);
       }
    };

    /**
     * Product id that payCourse buys and that getPurchaseToken looks for among owned items.
     */
    public static final String SKU_COURSE = 
    		"one_more_race1";

	/**
	 * Binding happens first so the billing service has time to connect before any purchase link is
	 * tapped. The rest of onCreate decides between the consent prompt, for a stored id, and a
	 * fresh id request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       // The explicit setPackage limits the bind intent to the Play Store billing service, and
       // BIND_AUTO_CREATE starts the service if needed.
       bindService(new 
               Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
               mServiceConn, Context.BIND_AUTO_CREATE);

		comHandler = new ComHandler();

        //  ユーザ登録確認
		String dat = null;
		// For a local file stream, available() gives the remaining byte count, so the whole id
		// file is read in one buffer. A missing file throws, the catch closes whatever was opened,
		// and dat stays null.
		InputStream input = null;
		try{
			input = openFileInput(mUserIDFile);
            int len = input.available();
            if(len >= 0){
                byte[] data = new byte[len];
                input.read(data);
				input.close();
                dat = new String(data);
            }
            else{
                input.close();
            }
		}
		catch(Exception e){
			if(input!=null){
				try{ input.close(); }catch(Exception e2){}
			}
		}

		// A missing or empty file skips parsing and leaves userID at 0, which routes to the
		// registration request below.
		if(dat!=null && dat.length()>0)
        {
            try{
                userID = Integer.parseInt(dat);
            }
            catch(Exception e){
                userID = -1;
            }
        }
		
		instance = this;
		// For a known user, the saved name is read first so the name form can be prefilled if the
		// user later agrees to send data. A failure to open or read it leaves userName null.
		if(userID>0){
			BufferedReader reader = null;
			try{
				reader = new BufferedReader(new InputStreamReader(openFileInput(mUserNameFile)));
			}
			catch(Exception e1){
			}

			if(reader!=null){
				try {
					userName =  reader.readLine();
					reader.close();
				} catch (Exception e) {
				}
			}
			confirmConnect();
		}
		else{
			// ComHandler's case 101 is the branch that parses a returned id, saves it to the id
			// file and calls init.
			Com com = new Com(comHandler);
			com.getUserId();
		}
	}

	/**
	 * Requests a buy intent from billing API version 3 for SKU_COURSE as an inapp item, with "A"
	 * as the developer payload. The intent is launched with request code 1001, which
	 * onActivityResult checks. The response code is only logged.
	 */
	private void payCourse()
    {
        try{
            Bundle buyIntentBundle = null;
            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), SKU_COURSE, "inapp", "A");
            int response = buyIntentBundle.getInt("RESPONSE_CODE", -1);
            Log.d("pay","buyIntent response="+response);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT"); 

            startIntentSenderForResult(
            		pendingIntent.getIntentSender(), 
            		1001, 
            		new Intent(), 
            		Integer.valueOf(0), 
            		Integer.valueOf(0), 
            		Integer.valueOf(0));
        }
        catch(Exception e){
            Log.d("coaster",e.getMessage());
        }
    }
    
    /**
     * Consumes the purchase identified by the token through billing API version 3, so the same
     * product can be bought again. The result code or any exception is only logged.
     */
    public void consumeCourse(String token)
    {
    	final String tmpToken = token;
    	class ConsumeThread implements Runnable
    	{
    		public void run()
    		{
    			try{
    	            int response = mService.consumePurchase(3, getPackageName(), tmpToken);
    	            Log.d("pay", "consume response ="+response);
    			}
    			catch(Exception ex){
    				Log.d("pay","consume exception = " + ex.getMessage());
    			}
    		}
    	};
    	ConsumeThread thread = new ConsumeThread();
    	thread.run();
    }
    
    /**
     * Scans the owned inapp purchases and returns the purchaseToken of the last entry whose
     * productId equals SKU_COURSE. It returns null when there is none, when the response code is
     * not 0, or on any error. An entry whose JSON fails to parse is skipped without stopping the
     * loop.
     */
    public String getPurchaseToken()
    {
    	String purchaseToken = null;
        try{
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            Log.d("pay","getPurchase response="+response);
            if(response==0){
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    Log.d("pay","purchaseData index="+i);
                    try{
                        JSONObject jData = new JSONObject(purchaseData);
                        String sku = jData.getString("productId");
                        Log.d("pay","getPurcahse sku="+sku);
                        if(sku.equals(SKU_COURSE)){
                            purchaseToken = jData.getString("purchaseToken");
                            Log.d("pay","getPurchase toke="+purchaseToken);
                        }
                    }
                    catch(Exception ex){
                        Log.d("pay","purchaseToken error="+ex.getMessage());
                    }
                }
            }
        }
        catch(Exception ex) {
            Log.d("pay","exception="+ex.getMessage());
        }
        return purchaseToken;
    }
    
    /**
     * Shows the consent layout. Both of its buttons route to onClick, which runs init either
     * directly or after the name is sent.
     */
    private void confirmConnect(){
		setContentView(R.layout.connect_confirm);
		findViewById(R.id.send_no_button).setOnClickListener(this);
    	findViewById(R.id.send_yes_button).setOnClickListener(this);
    }
    
	/**
	 * Stacks the screen in order: CoasterView as content, then the activity_main overlay and the
	 * ranking overlay, then the sound button and the pedal bar added straight to the
	 * android.R.id.content FrameLayout. Later views draw above earlier ones. Views found with
	 * findViewById here must exist before the handlers and onClick use them.
	 */
	private void init(){
		coasterView = new CoasterView(this);
		setContentView(coasterView);
	
		mainView = getLayoutInflater().inflate(R.layout.activity_main, null);
		addContentView(mainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				  ViewGroup.LayoutParams.MATCH_PARENT));

		restartButton = (Button)findViewById(R.id.restartButton);
		restartButton.setOnClickListener(this);
        restartButton.setVisibility(View.INVISIBLE);
		messageBox = (TextView)findViewById(R.id.messageBox);
		speedView = (TextView) findViewById(R.id.speedView);
		scoreBox = (TextView) findViewById(R.id.scoreBox);
		
		receiver = new ViewHandler();
		//シーンクラスを使う場合
		Scene.getScene().setReceiver(receiver);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		registerOrientationListener();

		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Clearing the cache and the random dummy parameter in loadIndex both keep the course list
		// from being served stale.
		webView.clearCache(true);
		
		webView.setWebViewClient(new CoasterWebViewClient());
		loadIndex();

		rankingView = getLayoutInflater().inflate(R.layout.ranking_view,null);
		addContentView(rankingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Fetches the private ranking up front so the ranking list is filled before the user first
		// opens it.
		Com com = new Com(comHandler);
		com.getPrivateRanking(userID);
		
		mReturnTopButton = (Button)findViewById(R.id.to_top4);
		mReturnTopButton.setOnClickListener(this);
		worldRankingButton = (Button)rankingView.findViewById(R.id.ranking_total_button);
		worldRankingButton.setOnClickListener(this);
		privateRankingButton = (Button)rankingView.findViewById(R.id.ranking_private_button);
		privateRankingButton.setOnClickListener(this);
		
		soundFlag = true;
		soundSettingButton = new ImageButton(this);
		soundSettingButton.setImageResource(R.drawable.sound_on);
		soundSettingButton.setOnClickListener(this);
		
		// Places the sound button at the bottom edge with a 3-pixel bottom margin.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.BOTTOM;
		flp.bottomMargin = 3;
		FrameLayout layout = (FrameLayout)findViewById(android.R.id.content);  
		layout.addView(soundSettingButton, flp);

		
		speedController = new LinearLayout(this);
		breakButton = new ImageButton(this);
        breakButton.setImageDrawable(getResources().getDrawable(R.drawable.breakpad));
		breakButton.setBackgroundColor(Color.TRANSPARENT);
		speedController.addView(breakButton);
		accelButton = new ImageButton(this);
        accelButton.setImageDrawable(getResources().getDrawable(R.drawable.accelpad));
		accelButton.setBackgroundColor(Color.TRANSPARENT);
		speedController.addView(accelButton);

		flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		layout.addView(speedController,flp);
		// Stays hidden while the course list is shown. reset makes it visible when a run starts,
		// and the restart button hides it again.
		speedController.setVisibility(View.GONE);
	}
	
	public void loadIndex(){
		// r lies in 0 to 9999; for example, Math.random() giving 0.4321 yields r = 4321 and a URL
		// ending in "&dummy=4321". A different value each time makes each request URL unique.
		int r = (int)(Math.random()*10000.0);
		webView.loadUrl(baseUrl+ "?cmd=course_list&user_id=" + userID +"&dummy=" + String.valueOf(r));
	}

	/**
	 * Pressing both pedals cancels out: -1 + 1 leaves speed at 0.
	 */
	public void syncSpeed(){
		speed = 0;
		if(breakButton.isPressed()){
			speed--;
		}
		if(accelButton.isPressed()){
			speed++;
		}
	}
	
	public int getSpeed(){
		return speed;
	}
	
	/**
	 * Keeps the icon in step with the flag, so the only state to read is soundFlag.
	 */
	public void setSoundSetting(boolean flag){
		soundFlag = flag;
		if(soundFlag){
			soundSettingButton.setImageResource(R.drawable.sound_on);
		}
		else{
			soundSettingButton.setImageResource(R.drawable.sound_off);
		}
	}
	public boolean getSoundSetting(){
		return soundFlag;
	}
	//  ランキング画面用のメソッド
	protected void setRankingTable(List<ScoreItem> results){
		// A new adapter is built on each call, replacing the previous list contents entirely.
		mRankingView = (ListView)findViewById(R.id.ranking_list);
 		mRankingAdapter = new RankingAdapter(this, R.layout.ranking_table_row, results);
		mRankingView.setAdapter(mRankingAdapter);
	}
	
    /**
     * 0 hides the ranking overlay and 1 shows it. Any other value is ignored.
     */
    private void setContent(int content){
    	switch(content){
    	case 0:	//  初期に戻る
    		setMainContent();
    		break;
    	case 1:	//  ランキング画面
    		setRankingContent();
    		break;
    	default:
    		break;
    	}
    }
    /**
     * Records the course so the ranking buttons stay on it, requests that course's private
     * ranking, then shows the ranking overlay.
     */
    private void setCourseRanking(int courseId){
    	rankingCourseId = courseId;
        Com com = new Com(comHandler);
        com.getPrivateCourseRanking(userID, rankingCourseId);
    	setContent(1);
    }
    private void setMainContent(){
    	rankingView.setVisibility(View.GONE);
    }
    private void setRankingContent(){
    	rankingView.setVisibility(View.VISIBLE);
    }
    
	//  スピードの表示を更新
	 public void setSpeed(int length,float speed,int coin,int life){
		 // Two decimals are kept by truncation, not rounding. For example, speed 4.0625 gives
		 // intSpeed 4 and floatSpeed 6; the zero padding then yields "4.06". With length 120, coin
		 // 3 and life 2, the text is "120m(4.06m/s)●:3★:2".
		 int intSpeed = (int)Math.floor(speed);
		 int floatSpeed = ((int) ((speed - intSpeed) * 100.0)) % 100;

		 speedView.setText(String.valueOf(length) + "m" + "(" +
	       String.valueOf(intSpeed) + "." + (floatSpeed < 10 ? "0" : "") +
	       String.valueOf(floatSpeed) + "m/s" + ")" +
	       "●:" + coin + "★:"+life);
	 }
	
	public static Activity getInstance(){
		return instance;
	}
	public void loadCoarse(){
	}
	
	 /**
	  * Back finishes the activity on key release instead of taking the default back handling.
	  * Other keys go to the superclass.
	  */
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean ret ;
            switch(keyCode){
                    case KeyEvent.KEYCODE_BACK :
                            finish();
                            ret = true;
                            break;
                    default:
                            ret = super.onKeyUp(keyCode, event);
                            break;
            }
            return ret;
   	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}



	@Override
	protected void onPause() {
		// The sensor listener is registered only once init has created coasterView, so both the
		// pause and the unregister depend on it.
		if(coasterView!=null){coasterView.onPause(); sensorManager.unregisterListener(this);}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(coasterView!=null){
		    registerOrientationListener();
		    coasterView.onResume();
		}
	}
	/**
	 * Uses the first TYPE_ORIENTATION sensor at UI delay. When the device lists none, nothing is
	 * registered and tilt has no effect on the cart.
	 */
	private void registerOrientationListener(){
		    List<Sensor> devices = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		    if (devices.size() > 0) {
		      Sensor s = devices.get(0);
		      // 第3引数：データ取得遅延設定
		    	sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
		    }
	}
	/**
	 * Stops the view and clears the Scene before the superclass teardown, then unbinds billing.
	 * mServiceConn is assigned at construction, so the unbind always runs.
	 */
	@Override
	protected void onDestroy() {
		if(coasterView!=null)coasterView.onDestroy();
		if(Scene.getScene()!=null)	Scene.getScene().clear();
		super.onDestroy();
       if (mServiceConn != null) {
           unbindService(mServiceConn);
       }
	}
    /**
     * Handles results posted for Com requests, keyed by msg.what. Each case casts msg.obj to
     * String. Cases 101 and 105 move the app from setup into init, and the others drive the course
     * and ranking screens.
     */
    public class ComHandler extends Handler 
    {
        @Override
        public void handleMessage(Message msg) 
        {            
            switch(msg.what)
            {
                // Any id of 0 or more is stored and written as text to the id file before init
                // runs. A non-numeric or missing result leaves id at -1, so nothing is saved and
                // the screen stays as it is.
                case 101:
		        {
			        int id = -1;
			        if(msg.obj!=null){
				        String result = (String)msg.obj;
				        if(result!=null){
					        try{ id = Integer.parseInt(result); }catch(Exception e){}
				        }
			        }
			        if(id>=0)
			        {
				        try {
					        userID = id;
					        String dat = String.valueOf(id);
					        OutputStream out = openFileOutput(mUserIDFile, MODE_PRIVATE);
					        out.write(dat.getBytes());
					        out.close();
				        } catch (Exception e) {
					         
				        }
				        init();
					 
			        }
			         break;
		        }
                // Expects a JSON object with name and id. It hides the course list, clears the
                // previous message, stores the id in Scene, then requests that course's paths. A
                // parse failure is only logged, so no run starts.
                case 512:
			        String result = (String)msg.obj;
			        Log.d("coaster","course result="+result);

			        webView.setVisibility(View.GONE);
			        messageBox.setText("");
			        restartButton.setVisibility(View.INVISIBLE);

			        try{
				        JSONObject jCourse = new JSONObject(result);
				        Log.d("coaster","coure name="+ jCourse.getString("name"));
				        Scene.getScene().setCourseID(jCourse.getInt("id"));
						Com com = new Com(comHandler);
				        com.getPaths(jCourse.getInt("id"));
			        }
			        catch(Exception ex){
				        //  JSONパースエラー
				        Log.d("p",  "Exception: "+ex.getMessage());
			        }
			        break;
                // Expects a JSON array that Path.createListFromJson turns into path arrays. Scene
                // is built from them, then reset starts the run.
                case 515:
			        result = (String)msg.obj;
			        Log.d("coaster","course paths result="+result);
			        webView.setVisibility(View.GONE);
			        messageBox.setText("");
			        restartButton.setVisibility(View.INVISIBLE);

			        try{
				        JSONArray jPaths = new JSONArray(result);
				        ArrayList<Path[]> pathList =  Path.createListFromJson(jPaths);
				        Log.d("coaster","create pathList done");
				        Scene.getScene().createScene(pathList);

				        reset();
			        }
			        catch(Exception ex){
				        //  JSONパースエラー
				        Log.d("coaster","Exception: "+ ex.getMessage() );
			        }
			        break;
                // Whatever the result text, the course list is reloaded.
                case 810:
                    result = (String)msg.obj;
                    if(result != null){
                        result.startsWith("ok");
                    }
                    loadIndex();
                    break;
                // A non-null reply carries the user name, which is kept before init builds the
                // game screen.
                case 105:
                    if(msg.obj!=null){
                        result = (String)msg.obj;
                        userName = result;
                        init();
                    }
                    break;
                // All four codes share one format: a JSON array of objects with name and score.
                // These become ScoreItems in server order and replace the ranking list.
                case 801:
                case 802:
                case 803:
                case 804:
                    result = (String)msg.obj;
                    Log.d("coaster", "ranking result=" +result);
                    try{
                        JSONArray jRankings = new JSONArray(result);
                        ArrayList<ScoreItem> itemList = new ArrayList<ScoreItem>();
                        for(int i=0;i<jRankings.length();i++){
                            JSONObject jRanking = (JSONObject)jRankings.get(i);
                            ScoreItem ranking = new ScoreItem();
                            ranking.Name = jRanking.getString("name");
                            ranking.Score = jRanking.getInt("score");
                            itemList.add(ranking);
                        }
                        setRankingTable(itemList);
                    }
                    catch(Exception ex){
                        //  JSONパースエラー
                        Log.d("coaster","Exception: "+ ex.getMessage() );
                    }
                    break;
            }   
        }
    }
    
    /**
     * Receives game events from Scene. 101 is a goal with an animated message, 21–23 are
     * derailment, 52 is a collision and 2 is a fall. Each case shows the restart button, and the
     * cases other than goal show the score immediately.
     */
    public class ViewHandler extends Handler 
    
	{ 
        @Override
		public void handleMessage(Message msg) {            
           switch(msg.what)
           {
		        case 101:
			        restartButton.setVisibility(View.VISIBLE);
			        messageBox.setTextSize(60);
			        messageBox.setTextColor( Color.argb(255, 0, 0, 255));
			        messageBox.setShadowLayer(4, 2, 2,  0xffff00ff);
			        messageBox.setText("ゴール !!");
			        CoasterView.playSE(CoasterView.soundGoal);
			        // Scales from 5% to full size about the message box centre in pixels, using
			        // the box size at that moment. setFillAfter keeps the final size, and the
			        // score appears only when the animation ends.
			        ScaleAnimation anim = new ScaleAnimation(0.05f, 1f, 0.05f, 1f,
					        messageBox.getWidth() / 2,
					        messageBox.getHeight() / 2);
			        anim.setDuration(1000);
			        anim.setFillAfter(true);
			        scoreBox.setTextColor(Color.argb(255, 0, 127, 127));
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scoreBox.setText(Scene.getScene().getScore() + "ポイント");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
			        messageBox.startAnimation(anim);
			        break;
		        case 21:
		        case 22:
		        case 23:
			        restartButton.setVisibility(View.VISIBLE);
			        messageBox.setTextSize(32);
			        messageBox.setTextColor( Color.argb(255, 0, 0, 255));
			        messageBox.setShadowLayer(0, 0, 0,  0xff0000ff);
			        messageBox.setText("脱線してしまいました　終了 ");
			        scoreBox.setText(Scene.getScene().getScore() + "ポイント");
			        break;
		        case 52:
			        restartButton.setVisibility(View.VISIBLE);
			        messageBox.setTextSize(32);
			        messageBox.setTextColor( Color.argb(255, 0, 0, 255));
			        messageBox.setShadowLayer(0, 0, 0,  0xff0000ff);
			        messageBox.setText("衝突してしまいました　終了 ");
                    scoreBox.setText(Scene.getScene().getScore() + "ポイント");
			        break;
		        case 2:
			        restartButton.setVisibility(View.VISIBLE);
			        messageBox.setTextSize(32);
			        messageBox.setTextColor( Color.argb(255, 0, 0, 255));
			        messageBox.setShadowLayer(0, 0, 0,  0xff0000ff);
			        messageBox.setText("落下してしまいました　終了");
			        scoreBox.setTextColor(Color.argb(255, 0, 127, 127));
			        scoreBox.setText(Scene.getScene().getScore() + "ポイント");
			        break;
           }
        } 
    }
	/**
	 * Clears the end-of-run text, resets the driver and, if a scene has been built, the scene,
	 * then shows the pedals. ComHandler case 515, the restart flow and course id 0 all go through
	 * here.
	 */
	public void reset()
	{
        messageBox.setText("");
        scoreBox.setText("");
        restartButton.setVisibility(View.INVISIBLE);
		Driver.getDriver().reset();

		if(Scene.getScene().created()){
			Scene.getScene().reset();
		}
		speedController.setVisibility(View.VISIBLE);
	}
	
	public ViewHandler getReceiver(){
		return receiver;
	}
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	/**
	 * Only orientation events are used. Roll is values[2], negated, and passed to the cart with 2
	 * as the first argument once a scene exists.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() != Sensor.TYPE_ORIENTATION){
			return;
		}
		//　event.values[0] : azimuth(z ⾼⾼度)
		//  event.values[1] : pitch(x 軸を中⼼とした傾き)
		//  event.values[2] : roll(y 軸を中⼼とした傾き)
		float roll = -event.values[2];
		if(Scene.getScene().created()){
			Scene.getScene().getCart().setGravity(2, roll);
		}
	}
	/**
	 * The sound button is created in code and the top button is matched by identity, so both are
	 * checked by reference before the switch on view ids.
	 */
	@Override
	public void onClick(View view) {
		if (view == mReturnTopButton) {
			setContent(0);
		}
        if (view == soundSettingButton) {
            setSoundSetting(!soundFlag);
        }
		switch(view.getId()){
		case R.id.restartButton:
            loadIndex();
            webView.setVisibility(View.VISIBLE);
            speedController.setVisibility(View.GONE);
			return;
        // Declining still lets the user play: consent is stored as false and the game screen is
        // built at once.
        case R.id.send_no_button:
            Scene.setUserSendOK(false);
            init();
            return;
        // Accepting stores consent and swaps to the name form, prefilled with any name read in
        // onCreate.
        case R.id.send_yes_button:
        	Scene.setUserSendOK(true);
			setContentView(R.layout.input_name);
			findViewById(R.id.name_send).setOnClickListener(this);
            ((EditText)findViewById(R.id.user_name)).setText(this.userName);
            return;
        // Sends the entered name to Com and also saves it locally. init is not called here;
        // ComHandler case 105 calls it when the reply arrives.
        case R.id.name_send:
        	Com com = new Com(comHandler);
            String userName= ((EditText)findViewById(R.id.user_name)).getText().toString();
            this.userName = userName;
            com.updateUserName(userID, userName);
    		try {
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(openFileOutput(mUserNameFile,MODE_PRIVATE)));
				writer.write(userName);
				writer.close();
			} catch (Exception e) {
			}
            return;
		// Uses the course ranking when one was chosen through setCourseRanking, otherwise the
		// overall private ranking. It then highlights this tab and greys the other.
		case R.id.ranking_private_button:
			if(rankingCourseId>=0){
				Com com1 =new Com(comHandler);
				com1.getPrivateCourseRanking(userID, rankingCourseId);
			}
			else{
				Com com1 = new Com(comHandler);
				com1.getPrivateRanking(userID);
			}
			privateRankingButton.setBackgroundColor(getResources().getColor(R.color.light_purple));
			worldRankingButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
			break;
		case R.id.ranking_total_button:
			if(rankingCourseId>=0){
				Com com2 =new Com(comHandler);
				com2.getWorldCourseRanking(rankingCourseId);
			}
			else{
				Com com2 = new Com(comHandler);
				com2.getWorldRanking();
			} 
			privateRankingButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
			worldRankingButton.setBackgroundColor(getResources().getColor(R.color.light_purple));
			break;
		
			
		}
	}
	protected class CoasterWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("coaster","url="+url);
			String[] sA = url.split("\\?");
			if(sA.length<2) return false;

			sA = sA[1].split("=");
			if(sA.length<2) return false;

			String cmd = sA[0];
			Log.d("coaster","cmd="+cmd);
			// Before any command is handled, an owned SKU_COURSE purchase, if one exists, is
			// consumed.
			String purchaseToken = getPurchaseToken();
            if(purchaseToken != null){
                consumeCourse(purchaseToken);
            }
			if(cmd.equalsIgnoreCase("course_edit"))
			{
				int userId = userID;
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.instance);
	             
	            // ダイアログの設定
	            alertDialogBuilder.setTitle("コース編集");
	            // Builds the edit address from the base URL and the user id, shows it in the
	            // dialog and passes it as the body of a mailto intent.
	            final String edit_url = Com.getBaseUrl() + "users/?editcode=" + userId;
	            alertDialogBuilder.setMessage("以下のサイトにアクセスすることで、コース編集を行うことができます。パソコンのWebブラウザでご利用ください。\n" + edit_url
	                                          );
	            alertDialogBuilder.setPositiveButton("メール送信",                   
	                  new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int which) {
	                    	//email送信
	                    	   Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
	                    	   intent.putExtra(Intent.EXTRA_SUBJECT, "コース編集ページ");
	                    	   intent.putExtra(Intent.EXTRA_TEXT, edit_url);
	                    	   MainActivity.this.startActivity(intent);

	                      }
	                  });
	             
	            // 「いいえ」ボタン
	            alertDialogBuilder.setNegativeButton("閉じる",
	               new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                  }
	               });
	             
	            // キャンセル可能
	            alertDialogBuilder.setCancelable(true);
	             
	            // 表示
	            AlertDialog alertDialog = alertDialogBuilder.create();
	            alertDialog.show();
	         }
			// A non-numeric argument leaves paidCourseId at -1, so no dialog appears. Otherwise
			// the id is kept in kakinCourseId, and confirming calls payCourse.
			if(cmd.equalsIgnoreCase("course_kakin"))
			{
				int paidCourseId = -1;
				try{
					paidCourseId = Integer.parseInt(sA[1]);
				}
				catch(Exception ex){
					
				}
				if(paidCourseId>=0)
				{
					kakinCourseId = paidCourseId;

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.instance);
		             
		            // ダイアログの設定
		            alertDialogBuilder.setTitle("課金確認");
		            alertDialogBuilder.setMessage(
		                                          "課金することでロックが解除され、再びコースがプレイ可能になります。ただし、失敗を繰り返すと再びロックされますので、ご了承ください。"
		                                          );
		            alertDialogBuilder.setPositiveButton("確認",                   
		                  new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface dialog, int which) {
		                    	 payCourse();
		                      }
		                  });
		             
		            // 「いいえ」ボタン
		            alertDialogBuilder.setNegativeButton("中止",
		               new DialogInterface.OnClickListener() {
		                  public void onClick(DialogInterface dialog, int which) {
		                  }
		               });
		             
		            // キャンセル可能
		            alertDialogBuilder.setCancelable(true);
		             
		            // 表示
		            AlertDialog alertDialog = alertDialogBuilder.create();
		            alertDialog.show();
				}
			}

			// A valid id opens the ranking overlay for that course through setCourseRanking.
			if(cmd.equalsIgnoreCase("course_ranking"))
			{
				int courseId = -1;
				try{
					courseId = Integer.parseInt(sA[1]);
				}
				catch(Exception ex){
					
				}
				if(courseId>=0){
					setCourseRanking(courseId);
				}
			}
			// All three course commands clear the old scene and set demo and race mode from the
			// command name. course_demo sets only demo mode, course_race only race mode, and
			// course neither.
			if (cmd.equals("course") || cmd.equals("course_demo") || cmd.equals("course_race")  ) {
				Scene.getScene().deleteScene();
				if(cmd.equals("course_demo")){
					Scene.setDemoMode(true);
				}
				else{
					Scene.setDemoMode(false);
				}
                if(cmd.equals("course_race")){
                    Scene.setRaceMode(true);
                }
                else{
                    Scene.setRaceMode(false);
                }

				int courseId = Integer.parseInt(sA[1]);
				Log.d("coaster","courseId="+courseId);
				// Course id 0 builds a scene from null paths and starts at once. Any other id is
				// fetched, and ComHandler cases 512 and 515 finish the setup.
				if(courseId==0){
					Scene.getScene().createScene(null);
					webView.setVisibility(View.GONE);
					reset();
				}
				else{
					Com com = new Com(comHandler);
					com.getCourse(courseId);
				}
			}

			return true;
		}
	}
    /**
     * Renders ranking rows. Each row shows rank as position + 1, the name, and the score
     * right-aligned through an AlignmentSpan.
     */
    public class RankingAdapter extends ArrayAdapter<ScoreItem>  implements View.OnClickListener{

            LayoutInflater mLayoutInflater;
            int[] tmpList;
            int mLayoutID;
            Context mContext;
            public RankingAdapter(Context context, int layoutId, List<ScoreItem> objects) {
                super(context, layoutId, objects);
                
                mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mLayoutID = layoutId;
                mContext = context;
            }
            
            @Override
            public void onClick(View v) {
            	
            }
               
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = new TextView(mContext);
                }

                ScoreItem item = getItem(position);
                // Records the display index on the item, which is also stored as the row's tag.
                item.Position = position;

                convertView = mLayoutInflater.inflate(mLayoutID,null);
                // Alternating row backgrounds make even and odd positions easy to tell apart.
                if(position%2 == 0){
                    convertView.setBackgroundColor(0xffCCFFFF);
                }
                else{
                    convertView.setBackgroundColor(0xffFFFFCC);
                }
                convertView.setTag(item);
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {

                    }
                });


                AlignmentSpan.Standard right_span 
                = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE); // 右揃え
                 
                //−−－ span を設定する −－−
                SpannableStringBuilder sb
                = new SpannableStringBuilder();   // リッチテキストを作るやつ
                sb.append( String.valueOf(item.Score) );
             
                    sb.setSpan( right_span, 0, sb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    ((TextView)  convertView.findViewById(R.id.ranking_rank)).setText(String.valueOf(position+1));
                    ((TextView) convertView.findViewById(R.id.ranking_name)).setText(item.Name);
                    ((TextView)  convertView.findViewById(R.id.ranking_score)).setText(sb);
                return convertView;
            }

    }
    /**
     * Only Name, Score and Position are filled by the ranking code here. compareTo orders scores
     * high to low: this at 50 against that at 80 returns 30, so this sorts after.
     */
    public class ScoreItem implements Comparable<ScoreItem> {

        public String UserID;
        public String GameID;
        public String Name;
        public int Score;
        public int AppVer;
        public long Date;

        public int CaptureImageFlag;
        public int GameMode;
        public int Position;    //表示用

        @Override
        public int compareTo(ScoreItem that) {
            return -Score + that.Score;
        }
    }

	/**
	 * The progress value is shifted down by 5, so progress 5 gives controllerPosition 0 and
	 * progress 0 gives -5. The same shift is applied when tracking stops.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean flag) {
		Scene.instance.controllerPosition = bar.getProgress() - 5;
	}
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		Scene.instance.controllerPosition = bar.getProgress() - 5;
	}
	/**
	 * Passes the stored userID along with the course, result code and score to Com.
	 */
	public void sendGameResult(int courseId,int resultId,int score){
		Com com = new Com(comHandler);
		com.sendGameResult(userID, courseId, resultId, score);
	}
	/**
	 * Handles only request code 1001 from payCourse with RESULT_OK and data present. The purchase
	 * token from INAPP_PURCHASE_DATA is consumed. paidCourse is then sent for kakinCourseId
	 * whenever purchase data is present, even if parsing the token failed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d( "pay","onActivityResult("+requestCode + "," + resultCode + "," + data);
		if( (requestCode==1001)&(data!=null) & (resultCode==Activity.RESULT_OK)){
            String purchData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if(purchData!=null){
                try{
                    JSONObject jData =  new JSONObject(purchData);
                    String token = jData.getString("purchaseToken");
                    Log.d("pay","purchaseToken="+token);
                    consumeCourse(token);
                }
                catch(Exception ex){
                    Log.d("pay","purchase exception="+ex.getMessage());
                }

				Com com = new Com(comHandler);
				com.paidCourse(userID, kakinCourseId);

            }
		}
	}

}

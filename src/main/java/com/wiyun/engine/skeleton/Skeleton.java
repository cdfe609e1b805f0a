/*
 * Hosts the game engine's GL surface in a fullscreen, landscape activity and bridges native game
 * code to the purchase SDK. onCreate builds the view, registers for Director lifecycle events,
 * creates the progress dialog, initializes the SDK, and then creates the static handler. The
 * static helpers post messages to that handler, so they depend on onCreate having run. Purchase
 * requests arrive as HANDLER_SEND_SMS and become SDK orders. Fee results come back from the
 * listener classes as HANDLER_SEND_SMS_CALLBACK and are passed to the native sendSmsCallBack.
 */
package com.wiyun.engine.skeleton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.WYGLSurfaceView;

import mm.purchasesdk.Purchase;

public class Skeleton extends Activity implements Director.IDirectorLifecycleListener, SmsNumber {

	static {
		// The libraries are loaded once, when the class is initialized, in this order. If any one
		// fails, UnsatisfiedLinkError stops class initialization, and the native methods below
		// cannot be used.
		System.loadLibrary("wiskia");
		System.loadLibrary("xml2");
		System.loadLibrary("wiengine");
		System.loadLibrary("box2d");
		System.loadLibrary("wisound");
		System.loadLibrary("json");
		System.loadLibrary("wiengineskeleton");
	}
	
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	private IAPListener mListener;

	private ProgressDialog mProgressDialog;

	protected WYGLSurfaceView mGLView;
	private boolean mStarted;
	public static Activity activity;
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs on the main looper even when a
	 * static helper is called from another thread.
	 */
	public static Handler handler;

	boolean isMuzhiwan = true;
	public static Purchase purchase;

	public WYGLSurfaceView getGlView() {
		return mGLView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		// Android requires requestWindowFeature to come before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mGLView = new WYGLSurfaceView(this);
		setContentView(mGLView);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Registering here is what delivers onSurfaceChanged, which starts the native side.
		Director.getInstance().addLifecycleListener(this);

		initProgressDialog();
		// initMM runs before the handler is assigned.
		initMM();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case HANDLER_SHOW_DIALOG:
					showDialog();
					break;
				case HANDLER_SEND_SMS_CALLBACK:
					// Reads back the keys that smsOK, smsCancel and smsFail put into the bundle.
					boolean result = bundle.getBoolean("result");
					int feetype = bundle.getInt("feetype");
					sendSmsCallBack(feetype, result);		
					break;
				case HANDLER_SEND_SMS:
					// If the bundle has no "type" key, the value is 0, which matches no case in
					// sendEgameSms.
					int type = bundle.getInt("type");
					Log.e("HANDLER_SEND_SMS", "type:"+type);
					sendEgameSms(type);
					break;
				case HANDLER_SHOW_URL:
					String url = (String) msg.obj;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					break;
				// The other codes that the static helpers post (event, community, rank list,
				// evaluate, share, score) arrive here and are ignored.
				default:
					break;
				}
			}
			};
		
	}
	
	public void initMM(){
		IAPHandler iapHandler = new IAPHandler(this);
		mListener = new IAPListener(this, iapHandler);
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			purchase.init(this, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			// If init throws, the method returns without showing the progress dialog.
			return;
		}
		showProgressDialog();
	}

	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");
	}

	/**
	 * Recreates the dialog if it is missing, and the isShowing check avoids a second show() call.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Orders a quantity of 1 for the pay code that matches the fee type, using mListener for the
	 * result callbacks. The progress dialog is shown afterwards for any type, and the listener's
	 * callbacks dismiss it.
	 */
	public void sendEgameSms(int type) {
		switch (type) {
		case ACTIVE_GAME:
			purchase.order(activity, payCode_active, 1, mListener);
			break;
		case BUY_COIN_2000:
			purchase.order(activity, payCode_1, 1, mListener);
			break;
		case BUY_COIN_8000:
			purchase.order(activity, payCode_2, 1, mListener);
			break;
		case BUY_COIN_20000:
			purchase.order(activity, payCode_3, 1, mListener);
			break;
		case BUY_COIN_50000:
			purchase.order(activity, payCode_4, 1, mListener);
			break;
		case BUY_ITEM_SUIT_3:
			purchase.order(activity, payCode_SLB, 1, mListener);
			break;
		case BUY_ITEM_SUIT_8:
			purchase.order(activity, payCode_BLB, 1, mListener);
			break;
		}
		showProgressDialog();
	}

	/**
	 * These are the exact strings that IAPListener.getFeeType compares against, so each fee type's
	 * code must stay distinct.
	 */
	public static String payCode_1 = "YOUR_PAYCODE_01";//2000币
	public static String payCode_2 = "YOUR_PAYCODE_02";//8000币
	public static String payCode_3 = "YOUR_PAYCODE_03";//20000币
	public static String payCode_4 = "YOUR_PAYCODE_04";//50000币
	public static String payCode_BLB = "YOUR_PAYCODE_05";
	public static String payCode_SLB = "YOUR_PAYCODE_06";
	public static String payCode_active = "YOUR_PAYCODE_07";
	
	public String getUserId_2() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// The result is the device id followed by ";". String concatenation gives "null;" if the
		// id is null.
		return imei + ";";
	}
	
	/**
	 * Every value is nonzero, because 0 is the "no match" result of getFeeType. sendSms passes
	 * these numbers as decimal strings.
	 */
	public static final int ACTIVE_GAME = 1;
	public static final int BUY_COIN_2000 = 2;
	public static final int BUY_COIN_8000 = 3;
	public static final int BUY_COIN_20000 = 4;
	public static final int BUY_COIN_50000 = 5;
	public static final int BUY_ITEM_SUIT_3 = 6;
	public static final int BUY_ITEM_SUIT_8 = 7;

	/**
	 * These are message codes for handler.what and form a separate space from the fee types, even
	 * though the values overlap.
	 */
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_URL = 2;
	public static final int HANDLER_EVENT = 3;
	public static final int HANDLER_SEND_SMS = 4;
	public static final int HANDLER_SEND_SMS_CALLBACK = 5;
	public static final int HANDLER_ENTER_COMMUNITY = 6;
	public static final int HANDLER_SHOW_RANK_LIST = 7;
	public static final int HANDLER_ENTER_EVALUTE = 8;
	public static final int HANDLER_ENTER_SHARE = 9;
	public static final int HANDLER_UPLOAD_SCORE = 10;
	
	public static void showFeedBackActivity(){
		Message msg = new Message();
		msg.what = Skeleton.HANDLER_SHOW_DIALOG;
		handler.sendMessage(msg);
	}
	public static void showWebUrl(String url){
		Message msg = new Message();
		msg.what = Skeleton.HANDLER_SHOW_URL;
		msg.obj = url;
		handler.sendMessage(msg);
	}

	public static void enterCommunity(){
		handler.sendEmptyMessage(HANDLER_ENTER_COMMUNITY);
	}

	public static void showRankList(){
		handler.sendEmptyMessage(HANDLER_SHOW_RANK_LIST);
	}
	public static void notifyEvent(String event_id, String label) {
		Message msg = new Message();
		msg.what = Skeleton.HANDLER_EVENT;
		Bundle b = new Bundle();
		b.putString("event_id", event_id);
		b.putString("label", label);
    	msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Integer.valueOf throws NumberFormatException for non-numeric text. For example, "3" posts
	 * type 3, which orders payCode_2.
	 */
	public static void sendSms(String type){
		Message message = new Message();
		message.what = Skeleton.HANDLER_SEND_SMS;
		Log.e("sms", "type:"+type);
		Bundle b=new Bundle();
		b.putInt("type", Integer.valueOf(type));
    	message.setData(b);
		handler.sendMessage(message);
	}

	public static void enterEvaluate() {
		handler.sendEmptyMessage(HANDLER_ENTER_EVALUTE);
	}

	public static void enterShare() {
		handler.sendEmptyMessage(HANDLER_ENTER_SHARE);
	}

	public static void uploadScore(String score){
		Message message = new Message();
		message.what = Skeleton.HANDLER_UPLOAD_SCORE;
		Bundle b=new Bundle();
		// The score text is parsed the same way as in sendSms and throws NumberFormatException if
		// it is not an integer.
		b.putInt("score", Integer.valueOf(score));
    	message.setData(b);
		handler.sendMessage(message);
	}

	private void showDialog() {
		
	}

	@Override
	public void onPause() {
		super.onPause();

		Director.getInstance().pause();
	}

	@Override
	public void onResume() {
		super.onResume();

		Director.getInstance().resume();
	}

	@Override
	public void onDestroy() {
		// The Director is ended before super.onDestroy tears the activity down.
		Director.getInstance().end();
		super.onDestroy();
	}

	@Override
	public void onDirectorEnded() {
	}

	@Override
	public void onDirectorPaused() {
	}

	@Override
	public void onDirectorResumed() {
	}

	@Override
	public void onDirectorScreenCaptured(String path) {
	}

	@Override
	public void onSurfaceChanged(int w, int h) {
		// nativeStart runs once, on the first surface size that matches the requested orientation.
		// For example, in landscape 1280x720 starts it, while 720x1280 waits for a later change.
		boolean horizontal = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (!mStarted && ((horizontal && w >= h) || (!horizontal && h >= w))) {
			mStarted = true;

			nativeStart();
		}
	}

	@Override
	public void onSurfaceCreated() {
	}

	@Override
	public void onSurfaceDestroyed() {
	}

	private native void nativeStart();
	/**
	 * Called on the UI thread from the handler with the fee type and the success flag.
	 */
	private native void sendSmsCallBack(int feeType, boolean result);
}

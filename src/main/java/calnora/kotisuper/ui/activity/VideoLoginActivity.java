/*
 * Signs in to a video cloud account. login stores the two entered fields in Parameter, and
 * startVideoControl posts a signed JSON request on a new thread. A returned code of 200 means the
 * token has already been passed to the SDK, so the video control screen opens and this one closes.
 * Code 10011 starts an SMS code request whose dialog receives tokenHandler, the route by which
 * RESEND_GET_ACCESSTOKEN reruns the request. Any other code shows a failure tip. accessToken and
 * tokenHandler are static, so every instance shares them and the latest onCreate replaces the
 * handler.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.util.ConnectionDetector;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.ui.dialog.YsySmsVerifyDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.SignUtil;
import calnora.kotisuper.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLoginActivity extends TemplateActivity implements View.OnClickListener {
	
	/**
	 * tokenHandler reacts to this what value by calling startVideoControl again with the
	 * credentials already stored in Parameter.
	 */
	public static final int RESEND_GET_ACCESSTOKEN = 2;
	private static String accessToken;
	private EditText accountET, passwordET;
	private Button loginBT;
	private TextView registerTV;
	private Context context;
	
	private static EZOpenSDK mEZOpenSDK = Parameter.mEZOpenSDK;
	private static Handler tokenHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_login_activity);
		context = this;
		initView();
		// Built without a Looper argument during onCreate, so it binds to the main thread and
		// handleMessage runs there.
		tokenHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RESEND_GET_ACCESSTOKEN:
					// again off the main thread, as the first try
					startVideoControl();
					break;
				default:
					break;
				}
			}	
		};
	}
	
	private void initView() {
		mTitleBar.setTitle(R.string.main_video);
		accountET = (EditText) findViewById(R.id.ysy_account);
		passwordET = (EditText) findViewById(R.id.ysy_password);
		loginBT = (Button) findViewById(R.id.ysy_login_bt);
		registerTV = (TextView) findViewById(R.id.ysy_register_tv);
		loginBT.setOnClickListener(this);
		registerTV.setOnClickListener(this);
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// Replaces the title set in initView on every resume: the current server's name if one is
		// selected, otherwise the app name.
		if (Parameter.curServer == null)
			mTitleBar.setTitle(R.string.app_name);
		else
			mTitleBar.setTitle(Parameter.curServer.name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ysy_login_bt:
			login();
			break;
		case R.id.ysy_register_tv:
			goIntent(VideoRegisterActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupTitleBar(TitleBar mTitleBar) {
		// nothing
	}

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {
		// nothing
	}

	@Override
	public void eventNotifyReceived(String uuid, long nSeq, String type, String value) {
		
	}
	
	/**
	 * The values are stored globally before the request so a later retry through tokenHandler can
	 * reuse them without reading the fields again.
	 */
	private void login() {
		Parameter.YSY_USERNAME = accountET.getText().toString();
		Parameter.YSY_PASSWORD = passwordET.getText().toString();
		startVideoControl();
	}

	private void startVideoControl() {
		// Null or empty fields end here with no request and no message to the user.
		if (Parameter.YSY_USERNAME == null || Parameter.YSY_USERNAME.length() <= 0 ||
				Parameter.YSY_PASSWORD == null || Parameter.YSY_PASSWORD.length() <= 0){ 
			return;
		}else
			new Thread() {
				@Override
				public void run() {
					getAccessToken();
				}
			}.start();
	}
	
	public void getAccessToken() {
	       final String id = "123456";
	       // Seconds, not milliseconds; this one value goes into both the signature and
	       // system.time, so the two agree.
	       final long time = System.currentTimeMillis()/1000;
	       final String ver = "1.0";
	       final String userId = Parameter.YSY_USERNAME;
	       final String phone = Parameter.YSY_PASSWORD;
	       final String method = "token/accessToken/get";
	       final String APP_KEY = "YOUR_APP_KEY";
	       final String SECRET_KEY = "YOUR_SECRET_KEY";
	       // The signature input joins key:value pairs with commas in a fixed order, for example
	       // phone:p,userId:u,method:token/accessToken/get,time:T,secret:s, and its lower-case MD5
	       // becomes system.sign. The text from the password field is sent as phone.
	       String beforeSign = "phone:" + phone + 
	    		 			   ",userId:" + userId +
	    		 			   ",method:" + method +
	    		 			   ",time:" + time +
	    		 			   ",secret:" + SECRET_KEY;
	       beforeSign = beforeSign.trim();
	       String sign = Utils.md5(beforeSign);
	       sign = sign.toLowerCase();
	       JSONObject system, params, obj;
	       try {
    	   
	    	   // system
	    	   system = new JSONObject(); 
	    	   system.put("key", APP_KEY);
	    	   system.put("sign", sign);
	    	   system.put("time", time);
	    	   system.put("ver", ver);
    	   
	    	   // params
	    	   params = new JSONObject();
	    	   params.put("userId", userId);   
	    	   params.put("phone", phone); 
    	   
	    	   // The body holds id, system (key, sign, time, ver), method and params (userId,
	    	   // phone).
	    	   obj = new JSONObject();
	    	   obj.put("id", id);   
	    	   obj.put("system", system); 
	    	   obj.put("method", method); 
	    	   obj.put("params", params); 
	    	   
 
	    	   // A 200 here comes from the service's own result.code, not just the HTTP status,
	    	   // because httpPostData replaces the status with that code once the response is
	    	   // parsed.
	    	   int tokenCode = httpPostData(obj.toString());
	    	   if (tokenCode == 200) {
	    		   // login success
	    		   goIntent(VideoControll.class);
	    		   finish();
	    	   } else if (tokenCode == 10011) {
	    		   // alert to input sms ver code
	    		   String getSmsCodeSign = SignUtil.getGetSmsCodeSign(phone);
	    		   // The worker thread gets a Looper before the AsyncTask is built on it.
	    		   Looper.prepare();
	    		   new GetSmsCodeTask(1, context).execute(getSmsCodeSign);
	    		   
	    	   } else {
	    		   // show login fail, on the main thread
	    		   runOnUiThread(new Runnable() {
	    			   public void run() {
	    				   ShowTip.showText(context, R.string.ysy_login_fail);
	    			   }
	    		   });
	    	   }
	    	   
	    	   
	    	  
	       } catch (JSONException e) {
				e.printStackTrace();
	       }
	}
	
	/**
	 * Returns 0 when anything throws before the status is read, for example on a network error. On
	 * HTTP 200 it returns result.code even if reading data.accessToken afterwards throws. The
	 * token is stored in the static field and in the SDK only when every step succeeds.
	 */
	private static int httpPostData(String sendStr) {
		int code = 0;
		try {
	        HttpClient httpclient = new DefaultHttpClient();
	        final String uri = "https://open.ys7.com/api/method";
	        HttpPost httppost = new HttpPost(uri);
	        StringEntity postEntity = new StringEntity(sendStr);
	        httppost.setEntity(postEntity);
	        HttpResponse response = httpclient.execute(httppost);
	        code = response.getStatusLine().getStatusCode();
	        if (code == 200) {
	            String receiveStr = EntityUtils.toString(response.getEntity());
	            JSONObject jsonObject = new JSONObject(receiveStr);
	            // result and data are each turned into a string and parsed again, so each must
	            // hold a JSON object or its text.
	            String resultStr = (String) jsonObject.get("result").toString();
	            JSONObject resultObject = new JSONObject(resultStr);
				String receiveCode = resultObject.get("code").toString();
		        code = Integer.valueOf(receiveCode);
	            String data = (String) resultObject.get("data").toString();
	            JSONObject tokenObject = new JSONObject(data);
	            accessToken = (String) tokenObject.get("accessToken").toString();
	            mEZOpenSDK.setAccessToken(accessToken);
	        }
	    } catch(Exception e) { 
	        System.out.println(e.toString()); 
	    }
		return code;
	}
	
	private void goIntent(Class targetClass) {
		Intent intent = new Intent(this, targetClass);
		startActivity(intent);
	}
	
	/**
	 * A static nested class, so it keeps no implicit reference to the activity and holds the given
	 * Context instead. mType goes straight to getSmsCode, and login passes 1.
	 */
	private static class GetSmsCodeTask extends AsyncTask<String, Void, String> {
		private int mErrorCode = 0;
		private int mType;
		private Context mContext;

		public GetSmsCodeTask(int type, Context context) {
			this.mType = type;
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String data = "success";
			// The outcome is the string success or failture. mErrorCode records 20006 when the
			// network is unavailable, or the SDK's error code when getSmsCode throws.
			if (!ConnectionDetector.isNetworkAvailable(mContext)) {
				data = "failture";
				// network unavailable
				mErrorCode = 20006;
			} else {
				try {
					data = EzvizAPI.getInstance().getSmsCode(mType,
							params[0]) ? "success" : "failture";
				} catch (BaseException e1) {
					data = "failture";
					mErrorCode = e1.getErrorCode();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// The dialog receives the shared static tokenHandler and is shown at the top of
				// the screen with the password_dialog animation.
				YsySmsVerifyDialog mYsySmsVerifyDialog = new YsySmsVerifyDialog(mContext, tokenHandler);
		    	Window dialogWindow = mYsySmsVerifyDialog.getWindow();
		    	dialogWindow.getAttributes();
		    	dialogWindow.setWindowAnimations(R.style.password_dialog);
		    	dialogWindow.setGravity(Gravity.TOP);
		    	mYsySmsVerifyDialog.show();
			} else {
				Toast.makeText(mContext,
						mContext.getText(R.string.get_sms_code_fail), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}

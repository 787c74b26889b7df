/*
 * Runs the remote-account login dialog: it inflates and sizes the login layout, shows a random
 * four-digit verification code on a button, and handles the reset, register, refresh-code and
 * login/logout clicks. Login and logout share one button, and its current text decides which one
 * runs; credentials are written to the static fields in Parameter before TCPControllSocket
 * connects. Two broadcast receivers change the button text and show a password error, but only the
 * two-argument constructor registers them. They are unregistered on dismissal only if
 * setOnDismissListener was called. Two handlers hide the error labels after a delay and regenerate
 * the code.
 */
package calnora.kotisuper.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.ui.activity.RemoteAddAccount;
import calnora.kotisuper.utils.ScreenUtil;

public class RemoteLoginDialog extends BaseDialog implements View.OnClickListener {
	private static final String TAG = "RemoteLoginDialog";
    private Context context;
    private RemotePassModifyDialog remotePassModifyDialog;
    private EditText userET,passwordET,codeET;
    private TextView codeErrorTV,userLeftTV,usererrorTV,passwordTV,passworderrorTV;
    private Button updateBT,codeBT,loginBT,resetBT,registerBT,nullBT,bindBT,unbindBT;
    /**
     * Holds the code currently shown on codeBT; a login attempt goes ahead only when the trimmed
     * text in codeET equals it.
     */
    private String codeStr ="";
    private final int ERROR_FLAG =0;
    private final int LOGIN_SUCCESS =1;
    /**
     * Set true only by the two-argument constructor, so the dismiss wrapper unregisters only
     * receivers that were actually registered.
     */
    private boolean receiversRegistered = false;
    /**
     * A message with what equal to ERROR_FLAG clears and hides the password error; any other
     * message, including one with what 1, is ignored. The login click also hands this handler to
     * TCPControllSocket on non-local logins.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case ERROR_FLAG:
                passworderrorTV.setText("");
                passworderrorTV.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        };
    };
    /**
     * Registers no broadcast receivers, so the button-text and password-error updates never reach
     * a dialog built this way. initDialog must run before init, because init writes to the views
     * it looks up.
     */
    public RemoteLoginDialog(Context context) {
        super(context, R.style.Theme_base_resetPassword);
        this.context = context;

        setCanceledOnTouchOutside(false);
        initDialog();
        init();
    }



    /**
     * The theme argument is not passed on; the fixed style is used, as in the one-argument
     * constructor.
     */
    public RemoteLoginDialog(Context context, int theme) {
        super(context, R.style.Theme_base_resetPassword);
        this.context = context;
        setCanceledOnTouchOutside(false);
        initDialog();
        init();
       
        context.registerReceiver(loginTextReceiver, new IntentFilter(ReceiverAction.REMOTE_LOGIN_BUTTON_TXT));
        context.registerReceiver(errorReceiver, new IntentFilter(ReceiverAction.REMOTE_ERROR_TXT));
        receiversRegistered = true;
    }

    /**
     * When both stored credentials are non-empty, prefills them and sets the logout text, which
     * onClick reads as the logged-in state.
     */
    private void init(){
    	getSecurityCode();
        Log.i(TAG, "Parameter.REMOTE_USERNAME="+Parameter.REMOTE_USERNAME);
        if(!"".equals(Parameter.REMOTE_USERNAME)&&!"".equals(Parameter.REMOTE_PASSWORD)){
            userET.setText(Parameter.REMOTE_USERNAME);
            passwordET.setText(Parameter.REMOTE_PASSWORD);
            loginBT.setText(R.string.js_remote_logout);
        }
    }
    /**
     * What 1 comes from the refresh-code button and regenerates the code; what 2 is posted 2000 ms
     * after a code mismatch to hide the code error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                getSecurityCode();
                break;
            case 2:
            	codeErrorTV.setVisibility(View.INVISIBLE);
                break; 
            default:
                break;
            }
        }
    };
    private void getSecurityCode(){
        //生成随机数  
        int numcode = (int)((Math.random() * 9 + 1) * 1000);  
         System.out.println("--------------"+numcode);  
        codeStr = String.valueOf(numcode);
        codeBT.setText(codeStr);
    }
    private void initDialog() {
    	// The views can be found with findViewById only after setContentView has installed this
    	// layout.
    	View view = LayoutInflater.from(context).inflate(R.layout.remote_control_login, null);
    	setContentView(view);
        // Keeps the soft keyboard hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        userET=(EditText)findViewById(R.id.setting_remote_userET);
        passwordET=(EditText)findViewById(R.id.setting_remote_passwordET);
        codeET=(EditText)findViewById(R.id.setting_remote_codeET);
        codeErrorTV=(TextView)findViewById(R.id.codeerrorTV);
        updateBT = (Button)findViewById(R.id.setting_remote_code_updateBT);
        codeBT = (Button)findViewById(R.id.setting_remote_codeBT);
        loginBT = (Button)findViewById(R.id.setting_remote_loginBT);
        resetBT = (Button)findViewById(R.id.setting_remote_resetBT);
        registerBT = (Button)findViewById(R.id.setting_remote_register);
        nullBT = (Button)findViewById(R.id.setting_remote_null);
        bindBT = (Button)findViewById(R.id.setting_remote_bind);
        unbindBT = (Button)findViewById(R.id.setting_remote_unbind);
        userLeftTV = (TextView)findViewById(R.id.userLeftTV);
        usererrorTV = (TextView)findViewById(R.id.usererrorTV);
        passwordTV = (TextView)findViewById(R.id.remote_passwordTV);
        passworderrorTV = (TextView)findViewById(R.id.passworderrorTV);
        
        resetBT.setOnClickListener(this);
        loginBT.setOnClickListener(this);
        registerBT.setOnClickListener(this);
        updateBT.setOnClickListener(this);
        bindBT.setOnClickListener(this);
        unbindBT.setOnClickListener(this);
        
        // Each view is resized through ScreenUtil using paired width and height values; the three
        // text fields share a height of 90.
        ScreenUtil.setllViewSizeInScreen(userET,655,90);
        ScreenUtil.setllViewSizeInScreen(passwordET,655,90);
        ScreenUtil.setllViewSizeInScreen(codeET,600,90);
        
        ScreenUtil.setllViewSizeInScreen(loginBT,267,90);
        ScreenUtil.setllViewSizeInScreen(resetBT,267,90);
        ScreenUtil.setllViewSizeInScreen(registerBT,200,90);
        ScreenUtil.setllViewSizeInScreen(nullBT,200,90);
        ScreenUtil.setllViewSizeInScreen(codeBT,200,90);
        ScreenUtil.setllViewSizeInScreen(updateBT,200,90);
        ScreenUtil.setllViewSizeInScreen(bindBT,200,90);
        ScreenUtil.setllViewSizeInScreen(unbindBT,200,90);
    }

    /**
     * Setting a dismiss listener also makes dismissal unregister both receivers, when the
     * two-argument constructor registered them.
     */
    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        // Wraps the caller's listener so it runs first and the receivers are unregistered
        // afterwards. The flag is cleared before unregistering, so a second dismissal does not
        // unregister again.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener!=null){
                    listener.onDismiss(dialog);
                }
                if(receiversRegistered){
                    receiversRegistered = false;
                    if(loginTextReceiver!=null){
                        context.unregisterReceiver(loginTextReceiver);
                    }
                    if(errorReceiver!=null)
                        context.unregisterReceiver(errorReceiver);
                }
            }
        });
    }

   /**
    * On a login-button broadcast, switches to the logout text and warns with a toast when the
    * current server's remoteStatus is not 1.
    */
   BroadcastReceiver loginTextReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            loginBT.setText(R.string.js_remote_logout);
            if(Parameter.curServer.remoteStatus.intValue() != 1){
            	Toast.makeText(context, context.getText(R.string.js_remote_host_is_not_online), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shows the password error, then posts ERROR_FLAG to hide it again 2000 ms later.
     */
    BroadcastReceiver errorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            passworderrorTV.setVisibility(View.VISIBLE);
            passworderrorTV.setText(R.string.js_remote_set_user_pass_error);
            myHandler.sendEmptyMessageDelayed(ERROR_FLAG, 2000);
        }
    };

 @Override
 public void onClick(View view) {
  switch (view.getId()) {
  // Opens the password-change dialog anchored to the top, with y at one third of the window
  // height. Multiplication comes before the integer division, so a windowsW of 1532 gives a width
  // of 1532*1382/1532 = 1382.
  case R.id.setting_remote_resetBT://修改密码
	  remotePassModifyDialog = new RemotePassModifyDialog(context);
       Window dialogWindow = remotePassModifyDialog.getWindow();
       WindowManager.LayoutParams lp = dialogWindow.getAttributes();
       dialogWindow.setWindowAnimations(R.style.password_dialog); // 添加动画
       dialogWindow.setGravity(Gravity.TOP);
       lp.y = Parameter.windowsH*1/3; // 新位置Y坐标
       lp.width = Parameter.windowsW*1382/1532; // 宽度
       lp.height = Parameter.windowsH*782/1952; // 高度
       dialogWindow.setAttributes(lp);
       remotePassModifyDialog.show();
   break;
  case R.id.setting_remote_register://注册
      Intent intent = new Intent();
      intent.setClass(context, RemoteAddAccount.class);
      context.startActivity(intent);
  break;
  // The verification code is checked before anything else; a mismatch blocks both login and
  // logout.
  case R.id.setting_remote_loginBT://登录
      TCPControllSocket connect;
      Log.i(TAG, codeStr+"------"+codeBT.getText());
	if(codeStr.equals(codeET.getText().toString().trim())){    
	   // Matching login text means the user is logged out, so this branch logs in; any other text
	   // falls through to the logout branch.
	   if(context.getText(R.string.js_remote_login).equals(loginBT.getText())){
	       String remote_username = userET.getText().toString();
	       String remote_password = passwordET.getText().toString();
	       if("".equals(remote_username)||"".equals(remote_password)){
	       	Toast.makeText(context, context.getString(R.string.js_remote_set_user_pass_isnotnull), Toast.LENGTH_SHORT).show();
	       }else{
	       	// Both paths store the credentials and call linkServer. The non-local path also sets
	       	// THE_WAY_OF_LOGIN_REMOTE_FLAG and installs myHandler on the socket first.
	       	if(KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION){
					Parameter.REMOTE_USERNAME = remote_username;
           	 Parameter.REMOTE_PASSWORD = remote_password;
           	 connect = TCPControllSocket.getInstance();  
               connect.linkServer();
								}else{
			               Parameter.REMOTE_USERNAME = remote_username;
			               Parameter.REMOTE_PASSWORD = remote_password;
			               Parameter.THE_WAY_OF_LOGIN_REMOTE_FLAG = true;
			               connect = TCPControllSocket.getInstance();
			               connect.setHandler(myHandler);
			               connect.linkServer();
								}
	       	
	       }
	   
	  }else{
	      // Logs out by clearing the fields, restoring the login text, removing the saved
	      // credential keys from "localsets" and emptying the static credentials, so that init
	      // will not prefill them next time.
	      userET.setText("");
	      passwordET.setText("");
	      loginBT.setText(R.string.js_remote_login);
	      SharedPreferences.Editor editor = context.getSharedPreferences("localsets",Context.MODE_PRIVATE).edit();
	      editor.remove("remote_username");
	      editor.remove("remote_password");
	      editor.commit();
	      Parameter.REMOTE_USERNAME = "";
         Parameter.REMOTE_PASSWORD = "";
	  }
	}else{
		// Shows the code error and hides it after 2000 ms; the code itself is not regenerated
		// here.
		codeErrorTV.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(2, 2000);
	}
  break;
  case R.id.setting_remote_code_updateBT://点击更换验证码
      // Regenerates the code through the handler's what 1 rather than calling getSecurityCode
      // directly.
      handler.sendEmptyMessage(1);
  break;
  default:
  break;
  }
 }

}

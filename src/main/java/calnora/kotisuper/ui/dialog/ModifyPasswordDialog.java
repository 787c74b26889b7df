/*
 * Lets a user change an account password. It reads the username, the current password and the new
 * password twice, encodes them with a digest, and posts them on a worker thread to the /apprequest
 * endpoint of the remote server. postRequest turns the server's reply into a message code.
 * myHandler then applies that code to the three error labels on the thread that created the
 * dialog, and it dismisses the dialog on any reply other than the two known error codes. The
 * forget button opens ResetPasswordDialog instead and closes this dialog.
 */
package calnora.kotisuper.ui.dialog;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;
import calnora.kotisuper.utils.Utils;

public class ModifyPasswordDialog extends HiBaseDialog implements View.OnClickListener {
    private static final String TAG = "ModifyPasswordDialog";
    private Context mContext;
    private BASE64Encoder base64Encoder;
    private TextView modifyUserTV,modifypassTV,modifyNewPassTV,modifyNewPassOkTV,userErrorTV,passwordErrorTV,otherErrorTV;
    private EditText modifyUserET,modifypassET,modifyNewPassET,modifyNewPassOkET;
    private Button modifyForgetBT,modifyOkBT;
    private ResetPasswordDialog resetPasswordDialog;

    /**
     * 3 and 8 match the exact reply bodies that postRequest compares against. 99 and 100 are local
     * codes, used for any other reply and for a failed request.
     */
    private int USERNAME_ERROR=3,PASSWORD_ERROR=8,OTHER_ERROR=99,REQUEST_ERROR=100;
    /**
     * Written by the worker thread in postRequest before it sends a message, and read by myHandler
     * only after that message arrives.
     */
    private String responseResult;
    /**
     * Hold the values from the last submission. rawData, md5Data and result are rebuilt on every
     * OK press.
     */
    private String username="",password="",newpassword="",newpasswordok="",ENCRYPTION_ELEMENT="ENCRYPTION_ELEMENT_PLACEHOLDER",
            rawData="",md5Data="",result="";

    public ModifyPasswordDialog(Context context) {
        super(context, R.style.Theme_base_resetPassword);
        mContext = context;
        setCanceledOnTouchOutside(false);
        initDialog();
    }

    /**
     * Behaves the same as the one-argument constructor, because the theme argument is not passed
     * on.
     */
    public ModifyPasswordDialog(Context context, int theme) {
        super(context, R.style.Theme_base_resetPassword);
        mContext = context;
        setCanceledOnTouchOutside(false);
        initDialog();
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the dialog, normally the UI thread. This is why views are changed only here and
     * never inside postRequest.
     */
    private Handler myHandler=  new Handler(){
             @Override
             public void handleMessage(Message msg) {
                 // Each branch hides the other two labels before showing its own, so only one
                 // error label is visible at a time.
                 if(msg.what==USERNAME_ERROR){
                     passwordErrorTV.setVisibility(View.INVISIBLE);
                     otherErrorTV.setVisibility(View.INVISIBLE);
                     userErrorTV.setVisibility(View.VISIBLE);
                     userErrorTV.setText(getResultName(responseResult));
                 }else if(msg.what==PASSWORD_ERROR){
                     otherErrorTV.setVisibility(View.INVISIBLE);
                     userErrorTV.setVisibility(View.INVISIBLE);
                     passwordErrorTV.setVisibility(View.VISIBLE);
                     passwordErrorTV.setText(getResultName(responseResult));
                 }else if(msg.what==REQUEST_ERROR){
                     // Covers a network failure or a non-200 status. No text is set here, so
                     // otherErrorTV shows whatever text it already has.
                     userErrorTV.setVisibility(View.INVISIBLE);
                     passwordErrorTV.setVisibility(View.INVISIBLE);
                     otherErrorTV.setVisibility(View.VISIBLE);
                 }else {
                     userErrorTV.setVisibility(View.INVISIBLE);
                     passwordErrorTV.setVisibility(View.INVISIBLE);
                     otherErrorTV.setVisibility(View.VISIBLE);
                     otherErrorTV.setText(getResultName(responseResult));
                     dismiss();
                 }
        }
    };

    private void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.modify_password_dialog, null);
        setContentView(view);
        // Keeps the soft keyboard hidden when the dialog opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        modifyUserTV =(TextView)view.findViewById(R.id.modify_userTV);
        modifypassTV =(TextView)view.findViewById(R.id.modify_passwordTV);
        modifyNewPassTV =(TextView)view.findViewById(R.id.modify_newpasswordTV);
        modifyNewPassOkTV =(TextView)view.findViewById(R.id.modify_newpasswordokTV);
        userErrorTV=(TextView)view.findViewById(R.id.modify_usererrorTV);
        passwordErrorTV=(TextView)view.findViewById(R.id.modify_passworderrorTV);
        otherErrorTV=(TextView)view.findViewById(R.id.modify_unsameerrorTV);
        modifyUserET =(EditText)view.findViewById(R.id.modify_userET);
        modifypassET =(EditText)view.findViewById(R.id.modify_passET);
        modifyNewPassET =(EditText)view.findViewById(R.id.modify_newpasswordET);
        modifyNewPassOkET =(EditText)view.findViewById(R.id.modify_newpasswordokET);
        modifyForgetBT =(Button)view.findViewById(R.id.modify_forgetBT);
        modifyOkBT=(Button)view.findViewById(R.id.modify_okBT);
        modifyForgetBT.setOnClickListener(this);
        modifyOkBT.setOnClickListener(this);

           /*设置字体大小*/
        modifyUserTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifypassTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifyNewPassTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifyNewPassOkTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifyForgetBT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifyOkBT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifyUserET.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifypassET.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifyNewPassET.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        modifyNewPassOkET.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        userErrorTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        passwordErrorTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);
        otherErrorTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) Parameter.TEXTSIZE_18SP);

             /*设置控件的宽和高*/
        ScreenUtil.setllViewSizeInScreen(modifyUserET,655,90);
        ScreenUtil.setllViewSizeInScreen(modifypassET,655,90);
        ScreenUtil.setllViewSizeInScreen(modifyNewPassET,655,90);
        ScreenUtil.setllViewSizeInScreen(modifyNewPassOkET,655,90);
        ScreenUtil.setllViewSizeInScreen(modifyForgetBT,267,90);
        ScreenUtil.setllViewSizeInScreen(modifyOkBT,267,90);
    }

    /**
     * Runs on the worker thread started from onClick. It blocks on the network, so it must not be
     * called on the UI thread. It writes sendStr as the raw POST body and reports every outcome
     * only through myHandler.
     */
    public void postRequest(String sendStr){
        try {
            URL url = new URL("http://" + Parameter.REMOTE_TEMP_IP + "/apprequest");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 5 seconds; no read timeout is set for the
            // reply.
            conn.setConnectTimeout( 5000 );
            conn.setRequestMethod( "POST" );
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // The body is encoded with the platform default charset. The payload is ASCII JSON
            // with a Base64 value, so the charset does not change the bytes.
            os.write(sendStr.getBytes());
            os.flush();
            Log.i(TAG,"ResponseCode=="+conn.getResponseCode());
            // getResponseCode is called twice. The connection keeps the status after the first
            // call, so the second call does not send the request again.
            if(conn.getResponseCode() ==200){
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                // Reads the whole reply in 1024-byte chunks until the end of the stream, so the
                // full reply is collected before it is compared.
                while((len = is.read(buffer))!=-1){
                    baos.write(buffer, 0, len);
                }
                is.close();baos.close();
                // The reply is compared as an exact string, so a body of "3\n" would not match "3"
                // and would fall into the last branch.
                responseResult = new String(baos.toByteArray());
                System.out.println("responseResult=="+responseResult);
                if("3".equals(responseResult)){
                    //账号不存在
                    Message msg = new Message();
                    msg.what = USERNAME_ERROR;
                    myHandler.sendMessage(msg);
                }else if("8".equals(responseResult)){
                    //密码错误
                    Message msg = new Message();
                    msg.what = PASSWORD_ERROR;
                    myHandler.sendMessage(msg);
                }else {
                    //密码正确修改成功
                    Message msg = new Message();
                    msg.what = OTHER_ERROR;
                    myHandler.sendMessage(msg);
                }

            }else {
                //请求错误
                Message msg = new Message();
                msg.what = REQUEST_ERROR;
                myHandler.sendMessage(msg);
            }
        }  catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so this catch must come first.
            // It only logs and sends no message, so the labels stay as they are.
            e.printStackTrace();
        } catch (IOException e) {
            // Any connect, write or read failure, including the 5-second connect timeout, is shown
            // as REQUEST_ERROR.
            e.printStackTrace();
            myHandler.sendEmptyMessage(REQUEST_ERROR);
        }

    }
    private String getResultName(String result){
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
           // Clears any error shown before switching to the reset dialog.
           case R.id.modify_forgetBT:/*重置密码*/
               passwordErrorTV.setVisibility(View.INVISIBLE);
               otherErrorTV.setVisibility(View.INVISIBLE);
               userErrorTV.setVisibility(View.INVISIBLE);
               resetPasswordDialog = new ResetPasswordDialog(mContext);
               Window dialogWindow = resetPasswordDialog.getWindow();
               WindowManager.LayoutParams lp = dialogWindow.getAttributes();
               dialogWindow.setWindowAnimations(R.style.password_dialog);
               dialogWindow.setGravity(Gravity.TOP);
               // Each value is a fixed fraction of the screen size. The code multiplies before
               // dividing so integer division keeps precision. For example, a screen 1080 pixels
               // high gives y = 1080*425/1440 = 318 after truncation.
               lp.y= Parameter.SCREEN_HEIGHT*425/1440;
               lp.width=Parameter.SCREEN_WIDTH*1382/2048;
               lp.height=Parameter.SCREEN_HEIGHT*782/1440;
               dialogWindow.setAttributes(lp);
               resetPasswordDialog.show();
               // The reset dialog is shown first, and then this dialog closes.
               dismiss();
               break;
           case R.id.modify_okBT:/*确认修改*/
               passwordErrorTV.setVisibility(View.INVISIBLE);
               otherErrorTV.setVisibility(View.INVISIBLE);
               userErrorTV.setVisibility(View.INVISIBLE);
               username = modifyUserET.getText().toString().trim();
               password = modifypassET.getText().toString().trim();
               newpassword = modifyNewPassET.getText().toString().trim();
               newpasswordok = modifyNewPassOkET.getText().toString().trim();
               // All four fields are trimmed first, so a field holding only spaces counts as empty
               // and shows the toast.
               if("".equals(username)||"".equals(password)||"".equals(newpassword)||"".equals(newpasswordok)){
                   Log.i(TAG,mContext.getString(R.string.reset_dialog_note));
                   Toast.makeText(mContext,mContext.getString(R.string.reset_dialog_note),Toast.LENGTH_SHORT).show();
               }else {
                   if(newpassword.equals(newpasswordok)){/*判断两次输入的新密码是否相同,相同执行如下代码*/
                       // Fields are joined with ";". For example, user "al", password "p1" and new
                       // password "p2" give rawData "al;p1;p2".
                       rawData = username+";"+password+";"+newpassword;/*用户名；密码;新密码*/
                       //MD5(原始数据;ENCRYPTION_ELEMENT)后转换成大写
                       byte[] buff = (rawData+";"+ENCRYPTION_ELEMENT).trim().getBytes();
                       String tempStr="";
                       try {
                           // The bytes were made with the default charset and are decoded back as
                           // UTF-8 before hashing. This leaves the text unchanged when the default
                           // charset is UTF-8, as it is on Android.
                           tempStr = new String(buff,"utf-8");

                       } catch (UnsupportedEncodingException e) {
                           e.printStackTrace();
                       }
                       // This is the upper-case hex digest of rawData, ";" and ENCRYPTION_ELEMENT.
                       // Only the digest goes into the request, never ENCRYPTION_ELEMENT itself.
                       md5Data = Utils.md5(tempStr).toUpperCase().trim();

                       /** BASE64编码**/
                       base64Encoder = new BASE64Encoder();
                       // The request carries rawData followed by ";" and the digest, all Base64
                       // encoded, for example the encoding of "al;p1;p2;" plus the digest. Any
                       // newlines the encoder inserts are removed so the value stays on one line
                       // inside the JSON string.
                       result = base64Encoder.encode((rawData+";"+md5Data).getBytes()).replace("\n","").trim();
                       Log.i(TAG,"result.length=="+result.length());
                       // The JSON is built by concatenation with no escaping. This works because
                       // Base64 output contains no quote or backslash characters.
                       final String sendData = ("{\"oper\":\"modifyPassword\",\"modifyData\":\""+result+"\"}").trim();
                       new Thread(){
                           @Override
                           public void run() {
                               // Gives the worker thread a looper, though loop() is never called.
                               // All UI work still goes through myHandler.
                               Looper.prepare();
                               postRequest(sendData);
                           }
                       }.start();

                   }else {
                       // The two new passwords differ. otherErrorTV shows its existing text and no
                       // request is sent.
                       otherErrorTV.setVisibility(View.VISIBLE);
                   }
               }
               break;
       }
    }
}

/*
 * Collects an SMS verification code and checks it with the Ezviz open API on a background thread.
 * OK closes the dialog and starts VerifySmsCodeTask with the code and the account and phone values
 * stored in Parameter by YsyVideoAccountInputDialog. The task reports success with a toast and
 * message 2 to the static handler, and failure with a toast chosen by error code. Because the
 * handler field is static, all instances share it and it holds whichever Handler was passed in
 * last.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.Utils;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;

/**
 * 萤石云注册短信验证码输入对话框
 */
public class YsySmsVerifyDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private TextView titleTV;
    // 手机短信验证码：包含了但不限于【登录\重置密码\动态密码|登录】
    private EditText smsVerifyCodeET;
    /**
     * Static because the static nested task reads it; building another dialog replaces the Handler
     * that pending tasks will notify.
     */
    public static Handler handler;
    private Button okBT;
    private Button cancelBT;

    public YsySmsVerifyDialog(Context context, Handler mHandler) {
        super(context, R.style.Theme_base_resetPassword);
        mContext = context;
        handler = mHandler;
        // 当点击到对话框的外部区域时，让对话框不消失
        this.setCanceledOnTouchOutside(false);
        initDialog();
    }


    public YsySmsVerifyDialog(Context context, int theme, Handler mHandler) {
        super(context, R.style.Theme_base_resetPassword);
        mContext = context;
        handler = mHandler;
        // 当点击到对话框的外部区域时，让对话框不消失
        this.setCanceledOnTouchOutside(false);
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ysy_smsverify_dialog, null);
        this.setContentView(view);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        titleTV = (TextView) view.findViewById(R.id.ysy_smsverify_titleTV);
        smsVerifyCodeET = (EditText) view.findViewById(R.id.ysy_smsverifyET);
        okBT = (Button) view.findViewById(R.id.ysy_smsverify_okBT);
        cancelBT = (Button) view.findViewById(R.id.ysy_smsverify_cancelBT);

        okBT.setOnClickListener(this);
        cancelBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ysy_smsverify_okBT:
                // The dialog is dismissed before the check runs, so every outcome is reported by
                // toast or handler message. The phone argument is read from YSY_PASSWORD, which
                // YsyVideoAccountInputDialog fills from its phone field, and the task is started
                // with type 1.
                this.dismiss();
                // 账号
                String userId = Parameter.YSY_USERNAME;
                // 手机号
                String phone = Parameter.YSY_PASSWORD;
                // 手机验证码
                String smsCode = smsVerifyCodeET.getText().toString().trim();
                // 启动校验，验证手机验证码
                new VerifySmsCodeTask(1, mContext, userId, phone, smsCode).execute();
                break;
            case R.id.ysy_smsverify_cancelBT:
                this.dismiss();
                break;

            default:
                break;
        }
    }

    private static class VerifySmsCodeTask extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "VerifySmsCodeTask";
        private String mSmsCode;
        private String mPhone;
        private int mType;
        private String mUserId;

        private int mErrorCode = 0;

        private Context mContext;

        public VerifySmsCodeTask(int type, Context context, String userId, String phone, String smsCode) {
            mType = type;
            mContext = context;
            mUserId = userId;
            mPhone = phone;
            mSmsCode = smsCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Without a network the API call is skipped and code 20006 is recorded, which later
            // takes the generic failure path.
            if (!ConnectionDetector.isNetworkAvailable(mContext)) {
                mErrorCode = 20006;
                return null;
            }
            try {
                // A normal return leaves mErrorCode at 0, which onPostExecute treats as success; a
                // BaseException stores its code instead.
                EzvizAPI.getInstance().verifySmsCode(mType, mUserId, mPhone, mSmsCode);
            } catch (BaseException e) {
                mErrorCode = e.getErrorCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // AsyncTask runs this on the main thread, so the toast and handler message are sent
            // from there.
            if (mErrorCode == 0) {
                Utils.showToast(mContext, R.string.verify_sms_code_success);
                handler.sendEmptyMessage(2);
            } else {
                onError(mErrorCode);
            }
        }

        protected void onError(int errorCode) {
            // Codes 10002, 10003 and 20004 show nothing; 10012 shows the bind error text; any
            // other code, such as 20006 from the network check, shows the failure text with that
            // code.
            switch (errorCode) {
                case 10002:
                case 10003:
                case 20004:
                    break;
                case 10012:
                    Utils.showToast(mContext, R.string.sms_verify_bind_error);
                    break;
                default:
                    Utils.showToast(mContext, R.string.verify_sms_code_fail, errorCode);
                    break;
            }
        }

    }

    public interface OnVerifyListener {

        void onVerify(int type, int error);
    }
}

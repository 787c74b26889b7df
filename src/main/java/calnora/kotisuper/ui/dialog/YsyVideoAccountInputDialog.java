/*
 * Collects an account and a phone number for the Ezviz login and passes them on through Parameter.
 * Confirm stores them in Parameter.YSY_USERNAME and Parameter.YSY_PASSWORD, where
 * YsySmsVerifyDialog later reads them. It then sends message 2 to the Handler set by setHandler;
 * cancel only closes the dialog.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;

public class YsyVideoAccountInputDialog extends BaseDialog implements android.view.View.OnClickListener {
    private EditText mAccountET;
    private EditText mPhoneET;
    private Context mContext;
    private Handler tokenHandler;
    private int[] mIdsBtn = {R.id.ysy_login_ok, R.id.ysy_login_cancel};

    public YsyVideoAccountInputDialog(Context context) {
        this(context, R.style.Theme_base_Transparent);
    }

    public YsyVideoAccountInputDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.ysy_video_account_input_dialog);
        mContext = context;
        initView();
    }

    public void setHandler(Handler mtokenHandler) {
        this.tokenHandler = mtokenHandler;
    }

    private void initView() {
        for (int i = 0; i < mIdsBtn.length; i++) {
            findViewById(mIdsBtn[i]).setOnClickListener(this);
        }

        mAccountET = (EditText) findViewById(R.id.ysy_login_account_et);
        mPhoneET = (EditText) findViewById(R.id.ysy_login_phone_et);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ysy_login_ok:
                ysyLoginOk();
                break;
            case R.id.ysy_login_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    private void ysyLoginOk() {
        // Both fields must be non-empty; spaces count as input because the length is checked
        // without trimming. The dialog is not dismissed in either branch.
        if (mAccountET.getText().length() > 0 && mPhoneET.getText().length() > 0) {

            Parameter.YSY_USERNAME = mAccountET.getText().toString();
            Parameter.YSY_PASSWORD = mPhoneET.getText().toString();
            // setHandler must be called before confirm; the message carries no data, so receivers
            // read the values from Parameter.
            tokenHandler.sendEmptyMessage(2);
        } else {
            ShowTip.showText(mContext, R.string.js_remote_reset_dialog_note);
        }
    }

}

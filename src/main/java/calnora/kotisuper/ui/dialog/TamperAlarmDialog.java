/*
 * Shows a tamper alarm and asks the app's alarm service to start as soon as the dialog is built.
 * The OK button dismisses the dialog and sets the shared flag Parameter.isTamperAlarmDialogShow to
 * false.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;

/**
 * 防拆报警对话框
 */
public class TamperAlarmDialog extends HiBaseDialog implements View.OnClickListener {
    private Context mContext;
    private TextView titleTV;
    private Button okBT;

    public TamperAlarmDialog(Context context) {
        super(context, R.style.Theme_base_resetPassword);
        mContext = context;
        initDialog();
    }

    public TamperAlarmDialog(Context context, int theme) {
        super(context, R.style.Theme_base_resetPassword);
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tamper_alarm_dialog, null);
        this.setContentView(view);

        titleTV = (TextView) view.findViewById(R.id.tamper_alarm_title);
        okBT = (Button) view.findViewById(R.id.tamper_alarm_okbtn);

        // 设置文本大小
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
        okBT.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);

        // 设置按钮的宽高
        ScreenUtil.setllViewSizeInScreen(okBT, 200, 90);

        okBT.setOnClickListener(this);

        //播放报警声音的服务
        playAlarmAudio();
    }

    /**
     * 播放报警声音
     */
    public void playAlarmAudio() {
        Intent intent = new Intent();
        // Android rejects implicit intents for services, so the package is set along with the
        // action.
        intent.setAction("calnora.kotisuper.action.AlarmService");
        intent.setPackage("calnora.kotisuper");
        mContext.startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tamper_alarm_okbtn:
                this.dismiss();
                // Set after dismiss, so the flag reads false once this dialog is gone.
                Parameter.isTamperAlarmDialogShow = false;
                break;

            default:
                break;
        }
    }


}

/*
 * Shows two buttons, now_reb_btn and later_reb_btn, after a setting is finished. The "now" button
 * sends an empty message with what 0 to the Handler given through setHandler. Both buttons then
 * call the subclass's cancelDialog, which is left to close the dialog.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import calnora.kotisuper.R;

public abstract class SettingFinishedDialog extends BaseDialog implements View.OnClickListener {

    public static final int ENTER_SEARCH_UI = 7;
    public static final int CLEAR_GATE_WAY_LIST = 8;
    private Button mRebNowBtn;
    private Button mRebLaterBtn;
    private Handler handler;

    public SettingFinishedDialog(Context context) {
        this(context, R.style.Theme_base_Transparent);
    }

    public SettingFinishedDialog(Context context, int theme) {
        super(context, theme);
        // A touch outside cancels the dialog through Dialog itself, without going through onClick,
        // so cancelDialog is not called in that case.
        this.setCanceledOnTouchOutside(true);
        initDialog(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void initDialog(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.setting_finished_dialog, null);
        this.setContentView(view);
        this.mRebNowBtn = (Button) this.findViewById(R.id.now_reb_btn);
        this.mRebLaterBtn = (Button) this.findViewById(R.id.later_reb_btn);
        this.mRebNowBtn.setOnClickListener(this);
        this.mRebLaterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.now_reb_btn:
                // setHandler must have been called first, since a null handler throws
                // NullPointerException here; message 0 is sent before cancelDialog runs.
                handler.sendEmptyMessage(0);
                cancelDialog();
                break;
            case R.id.later_reb_btn:
                cancelDialog();
                break;
            default:
                break;
        }
    }

    protected abstract void cancelDialog();
}

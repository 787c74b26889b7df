/*
 * Abstract base for a three-button dialog whose buttons are wired in the constructor and forward
 * clicks to hooks that a subclass implements. The constructor sets the dialog_aysc_data layout,
 * finds the up, down and cancel buttons by id and registers this dialog as their listener; onClick
 * maps each id to perUpBtn, perDownBtn or perCancelBtn. The hooks run only on clicks, after the
 * subclass constructor has finished.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import calnora.kotisuper.R;

/**
 * 同步数据对话框
 *
 *
 */

public abstract class AsycDataDialog extends BaseDialog implements View.OnClickListener {

    public Button mUpBtn;
    public Button mDown_button;
    public Button mCancel_button;

    /**
     * Uses the transparent base theme by default.
     */
    public AsycDataDialog(Context context) {
        this(context , R.style.Theme_base_Transparent);
    }

    public AsycDataDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_aysc_data);
        mUpBtn = (Button) findViewById(R.id.up_button);
        mDown_button = (Button) findViewById(R.id.down_button);
        mCancel_button = (Button) findViewById(R.id.cancel_button);

        mUpBtn.setOnClickListener(this);
        mDown_button.setOnClickListener(this);
        mCancel_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Ids other than the three buttons are ignored.
        switch (viewId){
            case R.id.up_button:
                perUpBtn();
                break;
            case R.id.down_button:
                perDownBtn();
                break;
            case R.id.cancel_button:
                perCancelBtn();
                break;
            default:
                break;
        }
    }

    protected abstract void perUpBtn();

    protected abstract void perDownBtn();

    protected abstract void perCancelBtn();

}

/*
 * Shows a seek bar with a text label and reports every progress change to the subclass through
 * changeProgress. The two-argument constructor loads the layout and attaches the listener. The
 * progress constructor chains to it and then applies the default value.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import calnora.kotisuper.R;

public abstract class SeekbarDialog extends BaseDialog {
    protected TextView mTv;
    protected SeekBar mSeekBar;

    int progress;

    /**
     * @param progress 默认进度
     */
    public SeekbarDialog(Context context, Integer progress) {
        this(context, R.style.Theme_base_Transparent);
        this.progress = progress;
        // The listener is already attached here, so a default that differs from the bar's current
        // value runs onProgressChanged, which sets the label and calls changeProgress during
        // construction.
        mSeekBar.setProgress(this.progress);
    }


    public SeekbarDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.sense_seekbar_dialog);

        mTv = (TextView) findViewById(R.id.item_tv);
        mSeekBar = (SeekBar) findViewById(R.id.item_sb);
        mSeekBar.setProgress(progress);

        mSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // The label shows the value with an S suffix; for example, 15 is shown as
                        // "15S".
                        mTv.setText(progress + "S");
                        changeProgress(progress);
                    }
                });
    }

    protected abstract void changeProgress(int progress);
}

/*
 * Builds a general two-button dialog whose parts are switched on or off by constructor flags, and
 * passes button presses to the subclass. isContentEt picks the layout: custom_dialog_et adds an
 * edit box and custom_dialog does not. All other views are looked up by the same ids in whichever
 * layout was loaded, then shown or hidden by their flags; the left button is never hidden. onClick
 * routes presses to performLeftBtn or performRightBtn, and neither path closes the dialog here.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnora.kotisuper.R;

/**
 * 描述：自定义时间对话框
 */
public abstract class TimeDialog extends BaseDialog implements android.view.View.OnClickListener {
    /**
     * The constructor flags are kept in fields so subclasses can check which parts were requested.
     */
    boolean isTitlell;
    boolean isMessageTv;
    boolean isContentEt;
    boolean isVerLineMsg;
    boolean isRightBt;
    protected LinearLayout title_ll;
    public TextView mTitle;
    public TextView mMessage;
    public EditText mEditText;
    public Button mLefterBtn;
    public Button right_button;
    //分割线
    public ImageView ver_line_img;

    public TimeDialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt) {
        this(context, R.style.Theme_base_Transparent, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
    }

    /**
     * 描述：初始化Dialog
     */
    public TimeDialog(Context context, int theme, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt) {
        super(context, theme);

        this.isTitlell = isTitlell;
        this.isMessageTv = isMessageTv;
        this.isContentEt = isContentEt;
        this.isVerLineMsg = isVerLineMsg;
        this.isRightBt = isRightBt;

        // mEditText is assigned only when the edit layout is loaded; otherwise it stays null, so
        // code that uses it depends on isContentEt being true.
        if (isContentEt) {
            this.setContentView(R.layout.custom_dialog_et);
            mEditText = (EditText) findViewById(R.id.edittext_content);
            mEditText.setVisibility(isContentEt ? View.VISIBLE : View.GONE);
        } else {
            this.setContentView(R.layout.custom_dialog);
        }

        mTitle = (TextView) this.findViewById(R.id.title);
        title_ll = (LinearLayout) this.findViewById(R.id.dialog_title_ll);
        mMessage = (TextView) this.findViewById(R.id.text_message);
        mLefterBtn = (Button) this.findViewById(R.id.left_button);
        right_button = (Button) this.findViewById(R.id.right_button);
        ver_line_img = (ImageView) this.findViewById(R.id.ver_line_img);

        // Both buttons are wired even when the right one is hidden; a GONE view gets no clicks.
        mLefterBtn.setOnClickListener(this);
        right_button.setOnClickListener(this);

        title_ll.setVisibility(isTitlell ? View.VISIBLE : View.GONE);
        mMessage.setVisibility(isMessageTv ? View.VISIBLE : View.GONE);
        ver_line_img.setVisibility(isVerLineMsg ? View.VISIBLE : View.GONE);
        right_button.setVisibility(isRightBt ? View.VISIBLE : View.GONE);

    }

    /**
     * 描述：处理点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.left_button:
                performLeftBtn();
                break;
            case R.id.right_button:
                performRightBtn();
                break;
            default:
                break;
        }

    }


    protected abstract void performLeftBtn();

    protected abstract void performRightBtn();

}

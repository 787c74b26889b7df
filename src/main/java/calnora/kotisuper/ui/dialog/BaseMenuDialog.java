/*
 * Abstract base for a menu dialog with two action buttons and a cancel button from
 * base_menu_dialog. Construction sets the layout, then initView finds the buttons and routes their
 * clicks to this dialog. When text ids are given, initData relabels the action buttons. onClick
 * maps each button id to perFirstBtn, perSecondBtn or perCancelBtn, which subclasses implement.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import calnora.kotisuper.R;

/**
 * 基础的菜单对话框
 *
 * 该对话框共有3个按钮：两个功能按钮和取消按钮
 * 
 *
 */

public abstract class BaseMenuDialog extends BaseDialog implements View.OnClickListener {

    public Button mFirstBtn;
    public Button mSecondBtn;
    public Button mCancelBtn;

    private int[] mBtnIds = new int[]{R.id.button_one,R.id.button_two,R.id.button_cancel};
    /**
     * Optional string resource ids for the two action buttons; this stays null when a constructor
     * without the array is used.
     */
    private int[] btnTextIds;

    public BaseMenuDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.base_menu_dialog);
        initView();
    }

    public BaseMenuDialog(Context context ,int theme , int[] btnTextIds){
        super(context, theme);
        setContentView(R.layout.base_menu_dialog);
        // The array is stored before initData reads it. initView runs first because initData
        // writes to the buttons it finds.
        this.btnTextIds = btnTextIds;
        initView();
        initData();
    }

    /**
     * Uses the transparent base theme by default; the array-taking variant below does the same.
     */
    public BaseMenuDialog(Context context){
        this(context, R.style.Theme_base_Transparent);
    }

    public BaseMenuDialog(Context context, int[] btnTextIds){
        this(context, R.style.Theme_base_Transparent, btnTextIds);
    }

    private void initView() {
        mFirstBtn = (Button) findViewById(R.id.button_one);
        mSecondBtn = (Button) findViewById(R.id.button_two);
        mCancelBtn = (Button) findViewById(R.id.button_cancel);

        mFirstBtn.setOnClickListener(this);
        mSecondBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

    }

    private void initData() {
        // A null or empty array keeps the layout's labels. Index 0 labels the first button and
        // index 1 the second, and further entries are ignored, so a three-entry array drops its
        // third id. The cancel label is never changed here.
        if (btnTextIds != null && btnTextIds.length > 0) {
            for (int i = 0; i < btnTextIds.length; i++) {
                if (i == 0) {
                    // setText with an int treats it as a string resource id, so an id with no
                    // matching resource makes the lookup throw.
                    mFirstBtn.setText(btnTextIds[i]);
                } else if (i == 1 ){
                    mSecondBtn.setText(btnTextIds[i]);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Ids other than the three buttons are ignored.
        switch (viewId){
            case R.id.button_one:
                perFirstBtn();
                break;
            case R.id.button_two:
                perSecondBtn();
                break;
            case R.id.button_cancel:
                perCancelBtn();
                break;
            default:
                break;
        }
    }

    /**
     * 第一个按钮点击事件处理
     */
    protected abstract void perFirstBtn();

    /**
     * 第二个按钮点击事件处理
     */
    protected abstract void perSecondBtn();

    /**
     * 取消按钮点击事件处理
     */
    protected abstract void perCancelBtn();

}

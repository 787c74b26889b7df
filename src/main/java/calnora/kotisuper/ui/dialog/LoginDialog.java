/*
 * Abstract base for a dialog built on the custom_dialog layout. left_button is its only wired
 * control, and a click on it is routed to performLeftBtn, which subclasses implement. mTitle and
 * mMessage are exposed for subclasses to fill.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import calnora.kotisuper.R;

public abstract class LoginDialog extends BaseDialog implements View.OnClickListener{

    protected TextView mTitle,mMessage;
    protected EditText mEditText;



    protected Button mLefterBtn;

    protected abstract void performLeftBtn();

    public LoginDialog(Context context) {
        this(context, R.style.Theme_base_Transparent);
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.custom_dialog);

        mTitle = (TextView) findViewById(R.id.title);

        mMessage = (TextView) findViewById(R.id.text);


        mLefterBtn = (Button) findViewById(R.id.left_button);
        mLefterBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only left_button has this listener attached, so any other id falls through to the empty
        // default.
        switch (id) {
            case R.id.left_button:
                performLeftBtn();
                break;
            default:
                break;
        }
    }
}

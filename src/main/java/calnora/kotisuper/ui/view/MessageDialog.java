/*
 * A dialog that displays a single message string using the message_dialog layout and closes when
 * touched outside.
 */
package calnora.kotisuper.ui.view;

import android.content.Context;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.ui.dialog.BaseDialog;

public class MessageDialog extends BaseDialog {

	private TextView message;
	private Context mContent;
	
	/**
	 * The theme constructor runs first and sets the content view, so message is already found when
	 * its text is set here.
	 */
	public MessageDialog(Context context,String msgStr) {
		this(context,R.style.Theme_base_Transparent);
		this.setCanceledOnTouchOutside(true);
		message.setText(msgStr);
	}
	
	public MessageDialog(Context context,int theme) {
		
		super(context,theme);
		setContentView(R.layout.message_dialog);
		message = ((TextView)(findViewById(R.id.msg_tv)));


	}
	
}

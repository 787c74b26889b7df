/*
 * A two-button choice dialog whose flags show or hide the top (rf_add_button) and bottom
 * (ir_add_button) buttons. Clicks go to the abstract performTopBtn and performBottomBtn, and
 * setTopText and setBottomText relabel the buttons.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import calnora.kotisuper.R;

public abstract class Add_device_Dialog extends BaseDialog implements View.OnClickListener{
	
	protected Button rf_add_button;
	protected Button ir_add_button;

	public Add_device_Dialog(Context context, boolean isTopVisiale, boolean isBottomVisible) {
		this(context, R.style.Theme_base_Transparent, isTopVisiale, isBottomVisible);
	}
	
	public Add_device_Dialog(Context context, int theme, boolean isTopVisible, boolean isBottomVisible) {
		super(context, theme);
		setContentView(R.layout.add_device_dialog);

		rf_add_button = (Button) findViewById(R.id.rf_add_button);
		ir_add_button = (Button) findViewById(R.id.ir_add_button);
		
		ir_add_button.setOnClickListener(this);
		rf_add_button.setOnClickListener(this);
		
		// GONE hides a button and removes it from the layout. If both flags are false the dialog
		// has no buttons.
		rf_add_button.setVisibility(isTopVisible?View.VISIBLE:View.GONE);
		ir_add_button.setVisibility(isBottomVisible?View.VISIBLE:View.GONE);

	}

	@Override
	public void onClick(View view) {
		// Any other id is ignored.
		switch(view.getId()){
		case R.id.rf_add_button:
			performTopBtn();
			break;
		case R.id.ir_add_button:
			performBottomBtn();
			break;
		default:
			break;
		}
	}
	
	protected abstract void performTopBtn();
	
	protected abstract void performBottomBtn();
	
	protected void setTopText(int strId) {
		rf_add_button.setText(strId);
	}
	
	protected void setBottomText(int strId) {
		ir_add_button.setText(strId);
	}
}

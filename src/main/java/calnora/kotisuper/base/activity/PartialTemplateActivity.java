/*
 * Adds title-bar rules on top of the template activity, whose title-bar and tip-view hooks are
 * left empty. Each connection event first runs the parent's handling. It then posts a message to
 * this class's own handler, which hides the title bar's right layout for mode 13 outside a local
 * connection and shows it for any other mode.
 */
package calnora.kotisuper.base.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class PartialTemplateActivity extends TemplateActivity {

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
	}

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {

	}

	private static final int UPDATE_RIGHT_BUTTON = 0x00;

	/**
	 * Shares its name with the parent's handler field and hides it, so
	 * super.connectionStateChanged posts to the parent's handler while the message below goes to
	 * this one.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_RIGHT_BUTTON:
				if (msg.arg1 == 0) {
					// The visibility checks turn a repeated show or hide request into a no-op.
					if (mTitleBar.right_lay.getVisibility() != View.VISIBLE) {
						mTitleBar.right_lay.setEnabled(true);
						mTitleBar.right_lay.setVisibility(View.VISIBLE);
					}
				} else if (msg.arg1 == 1) {
					if (mTitleBar.right_lay.getVisibility() == View.VISIBLE) {
						mTitleBar.right_lay.setEnabled(false);
						mTitleBar.right_lay.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		super.connectionStateChanged(e);

		Message msg = new Message();
		msg.what = UPDATE_RIGHT_BUTTON;

		// hide the right button for connection mode 13 unless connected locally
		msg.arg1 = 0;
		if (e.getConnectionMode() == 13
				&& KotiSuperApllication.connectionType != Parameter.LOCAL_CONNECTION) {
			msg.arg1 = 1;
		}

		handler.sendMessage(msg);
	}

}

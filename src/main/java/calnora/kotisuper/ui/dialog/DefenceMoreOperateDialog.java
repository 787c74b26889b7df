/*
 * Shows the security menu with add, alarm-history and cancel actions; adding is delegated to the
 * subclass through openAddDefence(). The add button is disabled and gray while connectionType
 * equals REMOTE_CONNECTION. A "notify_message" broadcast with an empty notify_message extra
 * re-checks that state. The receiver is registered in the constructor, and mReceiverRegistered
 * ensures it is unregistered at most once.
 */
package calnora.kotisuper.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.defence.HiDefenceHistory;
import calnora.kotisuper.ui.activity.DefenceHistory;

import velsato.android.base.util.NullUtils;

/**
 * Subclasses supply openAddDefence(). The receiver registered in the constructor stays active
 * until the dialog is dismissed after setOnDismissListener has been called.
 */
public abstract class DefenceMoreOperateDialog extends BaseDialog  implements View.OnClickListener{
	/**
	 * Buttons that share this dialog's onClick; the add button is looked up separately because its
	 * enabled state changes.
	 */
	private  int[] mIdBtn = {
			R.id.alarm_record_btn,R.id.cal_btn
	};
	 private Button addDefenceBt;
	private Context mContext;
	/**
	 * Set after registering and cleared after unregistering, so a second dismiss does not call
	 * unregisterReceiver again.
	 */
	private boolean mReceiverRegistered;
	public DefenceMoreOperateDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.defence_more_operate_dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		initView();	
		// Registered on the context passed in, which must stay valid until the dismiss wrapper
		// unregisters it.
		mContext.registerReceiver(mUpdateUIReceiver, new IntentFilter("notify_message"));
		mReceiverRegistered = true;
	}

	public DefenceMoreOperateDialog(Context context) {
		this(context, R.style.Theme_base_Transparent);
	}
	
	private void initView() {
		for (int id : mIdBtn) {
			findViewById(id).setOnClickListener(this);
		}
		addDefenceBt = (Button) findViewById(R.id.add_defence_btn);
		addDefenceBt.setOnClickListener(this);
		enableAddDefenceBtn();
	}

	private void enableAddDefenceBtn() {
		// The state is read from the application's static connectionType each time, so a broadcast
		// can change the result.
		if (KotiSuperApllication.connectionType == Parameter.REMOTE_CONNECTION) {
			addDefenceBt.setEnabled(false);
			addDefenceBt.setTextColor(mContext.getResources().getColor(R.color.gray));
		} else {
			addDefenceBt.setEnabled(true);
			addDefenceBt.setTextColor(mContext.getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_defence_btn:
			openAddDefence();
			break;
		case R.id.alarm_record_btn:
			// Dismissed before the history activity starts, so the dialog does not stay over it.
			// Linked on the LAN, the gateway's own records (HiDefenceHistory); else the platform's.
			dismiss();
			// The history screen depends on the connection: the gateway's own records on a local
			// connection, and the other history activity otherwise.
			Intent intent = new Intent(mContext, KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION ? HiDefenceHistory.class : DefenceHistory.class);
			mContext.startActivity(intent);
			break;
		case R.id.cal_btn:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * describe：监听器，用来接收更新UI的通知
	 */
	BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("notify_message");
			// 通知信息为空时，刷新添加按钮状态
			if (NullUtils.isEmpty(message)) {
				enableAddDefenceBtn();
			}
		}
	};
	
	/**
	 * The receiver is unregistered when the dialog is dismissed, before the given listener runs.
	 */
	@Override
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//取消更新UI通知的监听器
				if (mReceiverRegistered) {
					mContext.unregisterReceiver(mUpdateUIReceiver);
					mReceiverRegistered = false;
				}
				if (listener != null) {
					listener.onDismiss(dialog);
				}
			}
		});
	}
	
	protected abstract void openAddDefence() ;

	
}

/*
 * Builds a fixed-position panel of buttons from an HContainer and turns taps on those buttons into
 * device control messages sent through the application instance. The constructor sizes the panel
 * from the container, sets its background image, then adds one DialogButton per HButton. Taps send
 * a message whose action depends on the button's power state. Certain control keys also send a
 * start request when a long press is recognised and an end request on release, paired through the
 * shared isOnLongClick flag.
 */
package calnora.kotisuper.custom.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.custom.bean.HButton;
import calnora.kotisuper.custom.bean.HContainer;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.utils.Utils;

public class DialogView extends AbsoluteLayout
{
	private static final String TAG = "DialogView";
	private static final String bgType = "BackGround";
	private static final String controlType = "ControlButton";
    private static final String senceType = "Sence";
	/**
	 * Covers the whole container size at the origin; callers get it through getParams when placing
	 * this view.
	 */
	private AbsoluteLayout.LayoutParams params;
	private HiDevice mDevice;
	private List<HButton> mList;
	private HContainer mContainer;
	private Context mContext;
	private HButton mButton;
	/**
	 * Shared by every button's long-press and touch listeners: set when a long press fires,
	 * cleared on the matching release so only one end request follows each start.
	 */
	private boolean isOnLongClick = false;
	private static final String longClickStart = "5";
	private static final String longClickEnd = "6";

	public DialogView(Context context, HContainer buttongs, HiDevice device)
	{
		super(context);
		mDevice = device;
		mContext = context;
		this.mContainer = buttongs;
		mList = mContainer.getList();
		params = new AbsoluteLayout.LayoutParams(this.mContainer.getWidth(),
				this.mContainer.getHeight(), 0, 0);
		setBackground();
		addButton();
	}

	public AbsoluteLayout.LayoutParams getParams()
	{
		return params;
	}

	/**
	 * Children are added in list order, so later entries draw over earlier ones where they
	 * overlap; each button is placed by its own layout params.
	 */
	private void addButton()
	{
	
		for (int i = 0; i < mList.size(); i++)
		{
			mButton = mList.get(i);
			DialogButton button = new DialogButton(mContext, mButton);
			// Background entries only show an image: they take no taps and get none of the
			// listeners.
			if (bgType.equals(mButton.getType()))
			{
				button.setClickable(false);
			}
			else
			{
                setButtonClickListener(button);
				setOnLongClickListener(button);
			
			}

			addView(button, button.getLayoutParams());
		}
	}

    private void setButtonClickListener(DialogButton button) {

        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(v instanceof DialogButton){
                    DialogButton button = (DialogButton) v ;

                    HButton mButton = button.getButton();
                    if(controlType.equals(mButton.getType()))// 设备类型开关
                    {
                        sendControlDeviceMsg(button);
                    }
                    else// 场景类型
                    {
                        Log.i(TAG, "small sence" + mButton.getKeyId());
                        sendControlSmallSceneMsg(mButton);
                    }

                }


            }

            private void sendControlSmallSceneMsg(HButton mButton) {
            }

            private void sendControlDeviceMsg(DialogButton button)
            {
                HButton mButton = button.getButton();

                // Defaults to the key id; only power buttons below may replace it.
                String msgAction=mButton.getKeyId();

                 // For example, an open power button whose device id is "0A12" sends "2", while
                 // one whose id starts with "09" sends "5008"; a power button neither open nor
                 // closed sends "EE" unless its id starts with "09".
                 if (button.isPowerButton())
                 {
                    if(button.isOpenState())
                	{
                		if(mButton.getDeviceId().startsWith("09")){
                			msgAction="5008";
                		}else{
                			msgAction="2";
                		}
                	}else if(!button.isCloseState()&&(!button.isOpenState())&&!mButton.getDeviceId().startsWith("09")){
                		msgAction="EE";
                	}
                 }
                 
                 Msg msg=MsgFactory.getControllDeviveMsg(mButton.getDeviceId(), mDevice.control_channel,msgAction);
                 KotiSuperApllication.getInstance().sendMsg(msg);
            }
        });
    }

    /**
     * Only control-type buttons whose key id is 03 to 06 get long-press handling; all other
     * buttons keep plain click behaviour.
     */
    public void setOnLongClickListener(final DialogButton button)
	{
		HButton mButton = button.getButton();
		if(controlType.equals(mButton.getType()))
		{
			// The key id is read as hexadecimal, so "0A" becomes 10; a non-hex key id throws
			// NumberFormatException here while the panel is being built.
			int keyId=Integer.valueOf(mButton.getKeyId(),16);
			if (keyId == 0x03
					|| keyId == 0x04
					|| keyId == 0x05
					|| keyId == 0x06)
			{
				button.setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						isOnLongClick = true;
						if (v instanceof DialogButton)
						{
							DialogButton button = (DialogButton) v;
							HButton mButton = button.getButton();
							sendControlDeviceMsg(mButton, longClickStart);
						}
						// Returning true consumes the long press, so the click listener does not
						// also fire on release.
						return true;
					}
				});
				
				button.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// Only a release that follows a recognised long press sends the end
						// request; ordinary taps pass through untouched.
						if(event.getAction()==MotionEvent.ACTION_UP&&isOnLongClick){
							if (v instanceof DialogButton)
							{
								DialogButton button = (DialogButton) v;
								HButton mButton = button.getButton();
								sendControlDeviceMsg(mButton, longClickEnd);
							}
							isOnLongClick = false;
						}
						
						// Returning false lets the button keep its normal press, click and
						// long-press handling.
						return false;
					}
				});
			}
		} 
	}

	/**
	 * Builds the request from the click type, device id, the device's control channel and the key
	 * id, then hands it to the application for sending.
	 */
	private void sendControlDeviceMsg(HButton mButton,String clickType)
	{
			Msg msg = MsgFactory.getDeviceControlReq(clickType, mButton.getDeviceId(), mDevice.control_channel, mButton.getKeyId());
			KotiSuperApllication.getInstance().sendMsg(msg);
	}

	private void setBackground() 
	{
		
		Bitmap bitmap = Utils.getBitmap(mContainer.getBackImage());
        this.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

    /**
     * Returns src unchanged when it is null or already the requested size; otherwise returns a
     * scaled copy, for example 200x100 to 100x50.
     */
    Bitmap checkAndScaleImage(Bitmap src, int dstWidth, int dstHeight)
    {
        Bitmap dst = src;
        if (dst != null)
        {
            if (dstWidth != src.getWidth() || dstHeight != src.getHeight())
            {
                dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);

                // The source bitmap is recycled once scaled, so callers must use only the returned
                // bitmap afterwards.
                src.recycle();
            }
        }
        return dst;
    }

}

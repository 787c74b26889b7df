/*
 * A custom-drawn button in the control dialog, built from an HButton description. It sets its own
 * absolute position, draws centred text over its image background and swaps images on touch. Power
 * buttons (key "1" or "5000", type not "Sence") also switch between open, close and unknown images
 * to match the device's state.
 */
package calnora.kotisuper.custom.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import calnora.kotisuper.custom.bean.HButton;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.utils.Utils;

public class DialogButton extends Button {

	private static String TAG = "DialogButton";

	public static final String POWERID = "1";
	public static final String POWERID_2 = "5000";
	private static final String PNG_CLOSS = "00.png";
	private static final String PNG = ".png";
	private static final String PNG_UNKNOW = "01.png";
	public static final int OPEN_STATE = 240;
	public static final int CLOSE_STATE = 15;
	private Context mContext;
	private HButton mButton;
	private Bitmap mImage;
	private Bitmap mImageDown;
	private Bitmap mImageClose;
	private Bitmap mImageUnknow;
	private Bitmap mImageUp;
	private AbsoluteLayout.LayoutParams mParams;
	/**
	 * Shared by all instances; onDraw resets its size and colour before each use.
	 */
	public static final Paint paint = new Paint();
	public static int TEXT_COLOR = 0XFFFFFFFF;// 字体颜色
	public static int TEXT_SIZE = 20;

	private boolean isPowerButton = false;
	private boolean isOpenState = false;
	private boolean isCloseState = false;
	private final static int AIRCONTION_CLOSE = 0X50A0;
	private final static int AIRCONTION_OPEN = 0X50AF;
	private final static int AIRCONTION_UNKNOW = 0X50A8;
	private final static String bgType = "BackGround";
	private final static String senceType = "Sence";

	/**
	 * 底部字体到按钮顶边的距离
	 */
	public static int sFontMetricsOffsetY = 0;
	/**
	 * Kept between draws, so a draw with no text or zero width reuses the last value.
	 */
	private int mTextLeftX = 0;
	static {
		paint.setTypeface(Typeface.SANS_SERIF);// 字体
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
	}

	public DialogButton(Context context, HButton button) {
		super(context);
		mContext = context;
		mButton = button;
		init();
	}

	public HButton getButton() {
		return mButton;
	}
	
	public boolean isPowerButton() {
		return isPowerButton;
	}

	public boolean isOpenState() {
		return isOpenState;
	}

	public boolean isCloseState() {
		return isCloseState;
	}

	public void init() {
		mImage = mImageUp = Utils.getBitmap(mButton.getImagePath());
		mImageDown = Utils.getBitmap(mButton.getImageDownPath());

		// A power button starts on its unknown image until refreshButtonBg applies the device
		// state.
		if ((POWERID.equals(mButton.getKeyId())|| POWERID_2.equals(mButton.getKeyId())) && !senceType.equals(mButton.getType())) {
			isPowerButton = true;
			String imagePath = mButton.getImagePath();
			// For example, "icons/light.png" gives "icons/light01.png" for unknown and
			// "icons/light00.png" for closed.
			mImage = mImageUnknow = Utils.getBitmap(getBitmapName(imagePath) + PNG_UNKNOW);
			mImageClose = Utils.getBitmap(getBitmapName(imagePath) + PNG_CLOSS);
		}
		
		setBackgroundDrawable(new BitmapDrawable(mImage));
		refreshButtonBg();
		mParams = new AbsoluteLayout.LayoutParams(mButton.getWidth(), mButton.getHeight(), mButton.getX(), mButton.getY());
	}

	private String getBitmapName(String iconName) {
		String btmName = "";
		// A path not ending in ".png" yields "", so the names become just "01.png" and "00.png".
		if (iconName.endsWith(PNG)) {
			btmName = iconName.replaceAll(PNG, "");
		}
		return btmName;
	}

	@Override
	public AbsoluteLayout.LayoutParams getLayoutParams() {
		// Built in init from the HButton's size and x/y, so an AbsoluteLayout parent places the
		// button at those coordinates.
		return mParams;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TEXT_SIZE = mButton.getTextSize();
		setTextColor(mButton.getTextColor(), paint);
		paint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int fontHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
		// Text is drawn before super.onDraw. For example, size 20 with a font height of 24 gives
		// an offset of (24-20)>>1 = 2, so on a 60-high button the baseline is ((60+20)>>1)-2 = 38.
		sFontMetricsOffsetY = (fontHeight - TEXT_SIZE) >> 1;
		if (mButton.getText() != null && mButton.getWidth() != 0) {
			int width = (int) paint.measureText(mButton.getText());
			mTextLeftX = mButton.getWidth() - width;
			// Centres horizontally: a 100-wide button with 40-wide text gives (100-40)>>1 = 30.
			mTextLeftX = mTextLeftX >> 1;
		}
		if (mButton.getText() != null && mButton.getText() != "") {
			canvas.drawText(mButton.getText(), mTextLeftX,
					((mButton.getHeight() + TEXT_SIZE) >> 1) - sFontMetricsOffsetY, paint);
		}
		super.onDraw(canvas);
	}

	private void setTextColor(String text, Paint paint) {
		// The first two characters are skipped and the rest are read as AA RR GG BB hex pairs. For
		// example, "0xFF336699" gives alpha 255, red 51, green 102 and blue 153; shorter or null
		// text falls back to white.
		if (text != null && text.length() > 9) {
			int a = Integer.parseInt(text.substring(2, 4), 16);
			int r = Integer.parseInt(text.substring(4, 6), 16);
			int g = Integer.parseInt(text.substring(6, 8), 16);
			int b = Integer.parseInt(text.substring(8, 10), 16);
			paint.setARGB(a, r, g, b);
		} else {
			paint.setColor(Color.WHITE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Background-type buttons show no pressed image; on release every button goes back to
			// mImage, its current state image.
			if (!bgType.equals(mButton.getType())) {
				setBackgroundDrawable(new BitmapDrawable(mImageDown));
			}
			break;
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new BitmapDrawable(mImage));
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void refreshButtonBg() {
		if (isPowerButton) {
			String deviceId = mButton.getDeviceId();
			// An exception while looking up or reading the device is printed, and the image is
			// left as it was.
			try {
				HiDevice device = DataManage.getDevice(deviceId);
				int state = device.state;
				refreshPowerButton(state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshButtonBg(String deviceid, int deviceState) {
		if (isPowerButton) {
			String id = mButton.getDeviceId();
			// deviceid must not be null, since equals is called on it.
			if (deviceid.equals(id)) {
				refreshPowerButton(deviceState);
			}
		}
	}

	private void refreshPowerButton(int state) {
		// Close codes show the closed image and open codes show the normal image. Either way both
		// state flags are updated together.
		if (state == CLOSE_STATE || state == AIRCONTION_CLOSE) {
			mImage = mImageClose;
			isOpenState = false;
			isCloseState = true;
		} else if (state == OPEN_STATE || state == AIRCONTION_OPEN) {
			mImage = mImageUp;
			isOpenState = true;
			isCloseState = false;
		} else {
			// For ids starting with "09", only AIRCONTION_UNKNOW switches to the unknown image;
			// any other value keeps the current image and flags.
			if (mButton.getDeviceId().startsWith("09")) {
				if (AIRCONTION_UNKNOW == state) {
					mImage = mImageUnknow;
					isOpenState = false;
					isCloseState = false;
				}
			} else {
				mImage = mImageUnknow;
				isOpenState = false;
				isCloseState = false;
			}

		}
		// Applied even when the image is unchanged, which also undoes any pressed image.
		setBackgroundDrawable(new BitmapDrawable(mImage));
	}
}

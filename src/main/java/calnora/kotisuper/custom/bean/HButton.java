/*
 * Holds one button read from a panel layout file: its normal and pressed image paths, its bounds,
 * its type, the key and device it acts on, and its label text, size and colour. It is a plain
 * holder with no logic, and an HContainer collects such buttons.
 */
package calnora.kotisuper.custom.bean;

/**
 * One button of a panel layout file: images, bounds, type ("ControlButton", "Sence",
 * "BackGround"), key and device it controls, and its label.
 */
public class HButton {

	/**
	 * The paths are kept as written in the layout file; this class neither checks nor loads them.
	 */
	private String imagePath;
	private String imageDownPath;
	/**
	 * The bounds stay in the file's integer units, and nothing here scales them.
	 */
	private int x;
	private int y;
	private int width;
	private int height;
	private String type;
	private String keyId;
	private String deviceId;
	private String deviceType;
	private String text;
	private int textSize;
	/**
	 * The colour is kept as the text from the file and is not parsed.
	 */
	private String textColor;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageDownPath() {
		return imageDownPath;
	}

	public void setImageDownPath(String imageDownPath) {
		this.imageDownPath = imageDownPath;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
}

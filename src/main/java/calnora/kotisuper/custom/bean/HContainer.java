/*
 * Plain holder for one panel of a layout file: its background image, its bounds and the HButtons
 * added to it.
 */
package calnora.kotisuper.custom.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel read from a layout file: background image, bounds and its buttons in file order.
 */
public class HContainer {

	private String backImage;
	private int x;
	private int y;
	private int width;
	private int height;
	/** Never null, so an unread panel has no buttons. */
	private List<HButton> list = new ArrayList<HButton>();

	public String getBackImage() {
		return backImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	public void setX(int x) {
		this.x = x;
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

	/**
	 * Appends, so getList keeps the order of the add calls and keeps duplicates.
	 */
	public void add(HButton button) {
		list.add(button);
	}

	/**
	 * Returns the live list, so changes made through it alter the panel.
	 */
	public List<HButton> getList() {
		return list;
	}
}

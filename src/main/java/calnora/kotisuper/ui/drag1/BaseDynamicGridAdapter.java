/*
 * Base for the grid page adapters: it holds the item list and uses positions as item ids. View
 * creation and the exchange hook are left to subclasses.
 */
package calnora.kotisuper.ui.drag1;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of one DynamicGridView page. mItems is the page's list itself (not a copy), so items
 * the screen adds to that list show after notifyDataSetChanged.
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mItems;

	@SuppressWarnings("unchecked")
	protected BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
		// Only a list that is not an ArrayList is copied; in that case later changes to the
		// caller's list do not show.
		mItems = items instanceof ArrayList ? (ArrayList<T>) items : new ArrayList<T>(items);
	}

	/**
	 * Ids follow positions, so an item's id changes when it is moved.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Called by the grid after a drop on the same page; mItems already holds the moved item at
	 * endPosition.
	 */
	public abstract void exchange(int startPosition, int endPosition);
}

/*
 * A plain GridView subclass created from code only, having no XML-attribute constructor.
 */
package calnora.kotisuper.ui.view.custom;

import android.content.Context;
import android.widget.GridView;

public class DeviceGridView extends GridView {

	public DeviceGridView(Context context) {
		super(context);
	}

}

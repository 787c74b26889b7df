/*
 * Checks that the generated R constants for the app name and the loading layout equal fixed ids,
 * then resolves those same literal ids through the Robolectric application: the string must read
 * "Koti Super" and the layout must inflate.
 */
package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build: aapt's resources keep the first commit's ids, and the app finds them by those ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void builtResourcesKeepTheFirstCommitsIds() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(0x7f060062, R.string.app_name);
		assertEquals(0x7f030047, R.layout.loading_layout);
		assertEquals("Koti Super", app.getString(0x7f060062));
		assertNotNull(LayoutInflater.from(app).inflate(0x7f030047, null));
	}
}

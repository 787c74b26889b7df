package calnora.kotisuper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the app as a device would (README's start command): opens the launcher activity, follows the app to its
 * main screen, prints the texts on that screen and writes it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KotiSuperLauncher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(KotiSuperLauncher.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.runUntil(kotisuperMain.class, 30000);
		if (main == null) {
			throw new AssertionError("the main screen did not open");
		}
		host.run(Long.getLong("kotisuper.run.millis", 3000L));
		View root = main.getWindow().getDecorView();
		System.out.println("Screen " + main.getClass().getSimpleName() + " shows: "
				+ AppHost.texts(root, new ArrayList<String>()));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/main-screen.png");
	}
}

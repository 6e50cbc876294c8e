package com.mivara.wanfantian;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host against the stand-in server. It launches the manifest's launcher activity
 * twice (a first start, then the next one), follows each screen the app opens and prints it with its visible text,
 * and writes a screenshot of the last screen to target/start.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + TestHost.server().origin());
		Application app = RuntimeEnvironment.getApplication();
		TestHost.device();
		Activity screen = null;
		for (String run : new String[]{"first start", "next start"}) {
			System.out.println("== " + run);
			screen = Robolectric.buildActivity(launcher(app), app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
			while (screen != null) {
				Activity shown = screen;
				TestHost.runUntil(() -> shown.isFinishing(), 6000);
				System.out.println(shown.getClass().getSimpleName() + ": " + TestHost.visibleText(shown));
				Activity next = TestHost.startNext();
				if (next == null) {
					break;
				}
				screen = next;
			}
		}
		TestHost.runUntil(() -> false, 3000);
		System.out.println("last screen again: " + TestHost.visibleText(screen));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launcher(Application app) throws ClassNotFoundException {
		String name = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
		return (Class<? extends Activity>) Class.forName(name);
	}
}

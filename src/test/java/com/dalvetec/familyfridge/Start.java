/*
 * Runs one launch of the app instead of checking results. start() sets the server properties
 * before Main is built, so they are in place when its setup runs. It then waits for the first
 * activity Main starts and finally renders the home screen. The screen size lives in two places
 * that must agree: the Config qualifiers in dp, and W and H in pixels.
 */
package com.dalvetec.familyfridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import fridgeserver.FridgeServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: Robolectric hosts the real Main, and this class plays the rest of the
 * host's part. It hands MainView a phone-sized surface, draws its frames on a bitmap, prints the
 * activity in front and saves the home screen as target/home.png. Without -Dfridge.server it
 * starts the stub fridge server itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	/**
	 * 720 × 1280 pixels is the 360 × 640 dp of the Config qualifiers at xhdpi, two pixels per dp.
	 */
	static final int W = 720, H = 1280;

	@Test
	public void start() throws Exception {
		startStubServer();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent front = waitForStartedActivity(main);
		System.out.println("In front: " + (front == null ? "Main" : front.getComponent().getClassName()));
		System.out.println("Home screen: " + drawHome(main, "target/home.png"));
	}

	/**
	 * Without -Dfridge.server, starts the fridge server replacement on a free port and points both
	 * settings at it.
	 */
	static void startStubServer() throws Exception {
		if (System.getProperty("fridge.server") == null) {
			// Port 0 lets the system choose a free port, which is then read back from the server's
			// address. Both properties get that same address.
			String server = "http://127.0.0.1:" + FridgeServer.start(0, "stubs/products.tsv").getAddress().getPort();
			System.setProperty("fridge.server", server);
			System.setProperty("fridge.products", server);
		}
	}

	/**
	 * Main starts the login from a worker thread; waits a little for it.
	 */
	static Intent waitForStartedActivity(Main main) throws InterruptedException {
		// Polls up to 100 times at 20 ms, about two seconds. peek leaves the intent queued so that
		// getNextStartedActivity below can take it; a null there is printed as Main.
		for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Does the surface's part for MainView: a size, frames drawn on a bitmap, and the debug text on
	 * top. Returns the path of the PNG written.
	 */
	static String drawHome(Main main, String path) throws Exception {
		MainView view = main.findViewById(R.id.main_view);
		// surfaceChanged gives MainView the 720 × 1280 size that a real surface would report.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, W, H);
		Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		// Four frames 40 ms apart are all drawn over the same bitmap, so the saved image is the
		// last one.
		for (int i = 0; i < 4; i++) {
			view.onDraw(canvas);
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
		View debug = main.findViewById(R.id.debugger);
		// The debug view is measured at most W wide with free height, laid out at the top left and
		// drawn over the frame.
		debug.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		debug.layout(0, 0, debug.getMeasuredWidth(), debug.getMeasuredHeight());
		debug.draw(canvas);
		// The path must have a parent folder, which mkdirs creates. PNG is lossless, so the
		// quality of 100 is ignored.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}
}

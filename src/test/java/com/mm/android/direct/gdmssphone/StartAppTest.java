/*
 * Runs a cold start of the app under Robolectric and checks that the splash hands over to the main
 * screen with live preview shown first. Before the splash is built, the test stores a registration
 * flag in preferences and marks Wi-Fi as connected. It then advances the main looper past the
 * splash timer and polls for the started intent. That intent builds the main activity, whose
 * rendered window is printed as text and saved as a PNG. Each helper is static and works only on
 * the views or context passed to it.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.Await;
import com.mm.android.direct.preview.LivePreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program as a user would: the splash, after its minimum time, opens the main screen,
 * whose first screen is live preview. Prints the texts the main screen shows and writes its
 * picture to target/start-main-screen.png. (README: `mvn -B test -Dtest=StartAppTest`.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
	@Test
	public void splashOpensMainScreenWithLivePreview() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The flag has to be committed before buildActivity runs, because the splash is created
		// and set up right after; the test relies on it to get the main screen, not a registration
		// screen, as the next activity.
		app.getSharedPreferences("flir_register", Context.MODE_PRIVATE).edit()
				.putBoolean("needRegister", false).commit();
		// Both the per-type lookup and the active-network query must report a connected Wi-Fi
		// before the splash starts.
		connectNetwork(app);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitForStartedActivity(splash);
		// Asserting the class name of the started intent checks the splash's choice of next screen
		// without launching that screen.
		assertEquals(CCTVMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The main activity is built from the intent the splash produced, so any extras the splash
		// put on it reach the main screen.
		CCTVMainActivity main = Robolectric.buildActivity(CCTVMainActivity.class, next).setup().get();
		// Pending fragment transactions are posted to the main looper; without this idle,
		// findFragmentById could still return null.
		ShadowLooper.shadowMainLooper().idle();
		Fragment current = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
		assertTrue("the first screen is " + current, current instanceof LivePreviewFragment);

		View decor = main.getWindow().getDecorView();
		printTexts(decor);
		File picture = writePicture(decor, new File("target", "start-main-screen.png"));
		System.out.println("picture: " + picture.getAbsolutePath());
	}

	/**
	 * Installs one connected Wi-Fi NetworkInfo on the shadow ConnectivityManager, both under
	 * TYPE_WIFI and as the active network, so either kind of query sees a connection.
	 */
	private static void connectNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/**
	 * Moves the main looper's clock past the splash's minimum time, then runs the messages that the
	 * splash's timer thread posts once its real 2 s are over.
	 */
	private static Intent waitForStartedActivity(SplashActivity splash) {
		// 2100 ms is the splash's 2 s minimum plus 100 ms of margin on the looper clock.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(2100));
		// Polls because the intent is posted from the splash's own timer thread in real time; peek
		// leaves the intent in place, and the get on the next line removes it.
		Await.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Walks the view tree depth first. isShown is false when the view or any ancestor is not
	 * visible, so a hidden subtree is skipped whole, and texts that are null or only whitespace
	 * are not printed.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("screen text: " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static File writePicture(View view, File file) throws Exception {
		// A decor view that was never laid out has zero size, and Bitmap.createBitmap rejects a
		// zero width or height, so the view is first measured and laid out exactly at the
		// display's pixel size.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int width = view.getResources().getDisplayMetrics().widthPixels;
			int height = view.getResources().getDisplayMetrics().heightPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// mkdirs creates target when it is missing; its result is not checked, so an unwritable
		// directory shows up as an exception from the stream.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closing in finally releases the file even when compress throws.
			out.close();
		}
		return file;
	}
}

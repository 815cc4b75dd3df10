/*
 * Walks the main screen's side menu and then its exit. For each child of the first two menu
 * groups, the test opens the menu with the current screen's title button, clicks the item and
 * records which fragment fills main_content_fragment, then compares the list with SCREENS in
 * order. It then recreates the activity and sends a shortcut intent that plays one channel.
 * Finally it checks that Back first closes an open menu, then asks before leaving, and that
 * confirming the exit logs the device out and clears CCTVMainActivity.instance.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Await;
import com.mm.ExitTrap;
import com.mm.android.direct.about.GDPRFragment;
import com.mm.android.direct.about.HelpListFragment;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.preview.LivePreviewFragmentTest;
import com.mm.android.direct.push.DevicePushFragment;
import com.mm.android.direct.push.PushMessageFragment;
import com.mm.uc.PlayWindow;

/** The main screen's side menu and its exit. */
@RunWith(RobolectricTestRunner.class)
public class CCTVMainActivityTest {
	/**
	 * Expected fragment classes in flat order, the children of group 0 followed by those of group
	 * 1; adding or moving a menu item changes this array.
	 */
	private static final Class<?>[] SCREENS = { LivePreviewFragment.class, PlayBackTabFragment.class,
			DeviceManagerFragment.class, LocalFileFragment.class, EMapGridtFragment.class, FavoriteListFragment.class,
			DevicePushFragment.class, PushMessageFragment.class, LocalSettingFragment.class, HelpListFragment.class,
			GDPRFragment.class };

	@Before
	public void setUp() {
		INetSDK.reload();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The menu button opens the menu, each item its screen; back asks, exiting logs out. */
	@Test
	public void sideMenuOpensEachScreenAndBackAsksThenExitLogsOut() {
		// Returns the stored channel ids; the one at index 2 is used for the shortcut below.
		List<Integer> nvr = LivePreviewFragmentTest.store("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
		CCTVMainActivity main = controller.get();
		ShadowLooper.idleMainLooper();
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.mainmenu_leftmenu);
		List<Class<?>> opened = new ArrayList<Class<?>>();
		// Only groups 0 and 1 are walked; their child counts come from the adapter, so the loop
		// follows the menu's current size.
		for (int g = 0; g < 2; g++) {
			for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(g); c++) {
				// A screen's title has either title_left_image or, failing that, title_left;
				// whichever exists opens the menu.
				View button = current(main).getView().findViewById(R.id.title_left_image);
				LivePreviewFragmentTest.click(button != null ? button : current(main).getView().findViewById(R.id.title_left));
				assertTrue(main.getResideMenuState());
				// performItemClick takes a flat list position, so the (group, child) pair is
				// packed and then converted.
				menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
				ShadowLooper.idleMainLooper();
				assertFalse(main.getResideMenuState());
				opened.add(current(main).getClass());
			}
		}
		assertArrayEquals(SCREENS, opened.toArray());
		// Called only to check that it runs without a menu fragment present.
		main.refresh(); // the side menu is a list, not a menu fragment: nothing to refresh
		// a restored main screen shows the item it showed (the last, privacy: item 11, position 7)
		main = controller.recreate().get();
		ShadowLooper.idleMainLooper();
		assertTrue(current(main) instanceof GDPRFragment);

		// a shortcut to one channel ("VIP") plays it in live preview
		controller.newIntent(new Intent().putExtra("VIP", true).putExtra("channelId", nvr.get(2))
				.putExtra("deviceName", "Warehouse NVR").putExtra("channelName", "Channel3"));
		ShadowLooper.idleMainLooper();
		final PlayWindow pw = (PlayWindow) current(main).getView().findViewById(R.id.playwindow);
		// Playback starts asynchronously, so the test polls until the first window's stream plays.
		Await.until(() -> pw.isStreamPlayed(0));
		// Kept so that the logout can be checked against this handle after the exit.
		long handle = ((DirectBaseCamera) pw.getCamera(0)).getLoginHandle();
		assertEquals(2, ((DirectBaseCamera) pw.getCamera(0)).getChannel());

		main.openResideeMenu();
		// Back with the menu open is consumed by closing the menu, and no dialog is shown.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(main.getResideMenuState());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		final AlertDialog ask = back(main);
		assertEquals(main.getString(R.string.common_msg_exit_app), shadowOf(ask).getMessage().toString());
		// The negative button dismisses the question and leaves the activity running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
		final AlertDialog exit = back(main);
		// The looper is idled inside the trap so that cleanup posted by the exit runs before the
		// trap reports.
		assertTrue(ExitTrap.exits(() -> {
			exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}));
		// Querying on the saved handle fails once the exit has logged the device out.
		assertFalse(INetSDK.QueryDevState(handle, 15, new SDKDEV_VERSION_INFO(), 5000));
		assertTrue(pw.getAllCameras().isEmpty());
		assertNull(CCTVMainActivity.instance);
		assertTrue(main.isFinishing());
	}

	/**
	 * Presses Back and returns the alert it must show; used twice, for the cancel and then the
	 * confirm.
	 */
	private static AlertDialog back(CCTVMainActivity main) {
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * The fragment currently in main_content_fragment, which the menu items replace.
	 */
	private static Fragment current(CCTVMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
	}
}

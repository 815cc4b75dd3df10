/*
 * Starts the alarm box part screen with a stored channel id and checks three things: it hosts a
 * live preview playing only that channel, the preview's back button swaps it for the part edit
 * fragment in the same container, and the play window's cameras are released.
 */
package com.mm.android.direct.alarm.box;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Await;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.preview.LivePreviewFragmentTest;
import com.mm.logic.R;
import com.mm.uc.PlayWindow;

/** The alarm box's preview. */
@RunWith(RobolectricTestRunner.class)
public class PartDetailActivityTest {
	@Before
	public void setUp() {
		// Runs before the test so it starts with a freshly reloaded SDK.
		INetSDK.reload();
	}

	/** The part's screen previews its channel in one window; back goes to the part's page. */
	@Test
	public void partPreviewPlaysItsChannelAndBackShowsThePart() {
		// Stores an eight-channel recorder; the list is indexed by channel number, so get(3) is
		// the id of channel 3, which the camera check below expects.
		List<Integer> nvr = LivePreviewFragmentTest.store("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		PartDetailActivity part = Robolectric.buildActivity(PartDetailActivity.class,
				new Intent().putExtra("channel_id", nvr.get(3))).setup().get();
		// Runs the pending fragment transaction before the container is looked up.
		ShadowLooper.idleMainLooper();
		Fragment preview = part.getSupportFragmentManager().findFragmentById(R.id.part_detail_content);
		assertTrue(preview instanceof LivePreviewFragment);
		final PlayWindow pw = (PlayWindow) preview.getView().findViewById(R.id.playwindow);
		// Playback starts asynchronously, so the test waits until window 0 reports its stream.
		Await.until(() -> pw.isStreamPlayed(0));
		assertEquals(1, pw.getPageCount());
		// The only camera is the channel that was passed in.
		assertEquals(3, ((DirectBaseCamera) pw.getCamera(0)).getChannel());

		// Back acts inside the activity, replacing the content fragment rather than leaving.
		LivePreviewFragmentTest.click(preview.getView().findViewById(R.id.title_left_image));
		assertTrue(part.getSupportFragmentManager().findFragmentById(R.id.part_detail_content) instanceof PartEditFragment);
		assertTrue(pw.getAllCameras().isEmpty());
	}
}

/*
 * Checks the help topic list in two places: as its own activity, and as the fragment that the main
 * screen's side menu opens. Both read the five titles through the adapter's row views and click a
 * row. They then inspect the started intent, whose URL extra names a bundled HTML asset. The first
 * test also starts the page screen with that intent and checks its title and the URL its WebView
 * loaded.
 */
package com.mm.android.direct.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.push.DevicePushFragmentTest;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {
	/**
	 * Asset URL of topic 2, compared against the intent extra and the WebView's last load.
	 */
	private static final String PREVIEW_PAGE = "file:///android_asset/help/html-en/preview.html";

	/**
	 * Builds the row view at the position through the adapter and reads its description text, so
	 * the test sees what a user would see rather than the backing data.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.device_item_desc))
				.getText().toString();
	}

	/** The topics from help_listitems; one opens its page in WebViewActivity. */
	@Test
	public void topicsListedAndOneOpensItsPage() throws Exception {
		HelpListActivity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Getting started", title(list, 0));

		shadowOf(list).performItemClick(2);
		// The activity starts the page for a result, so the intent is taken from the for-result
		// queue; the fragment test below uses the plain queue instead.
		Intent page = shadowOf(help).getNextStartedActivityForResult().intent;
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(PREVIEW_PAGE, page.getStringExtra("URL"));

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("Live view", ((TextView) web.findViewById(R.id.title_center)).getText().toString());
		assertEquals(PREVIEW_PAGE, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// Opening and closing the asset proves the page file is packaged; a missing file throws
		// and fails the test.
		web.getAssets().open("help/html-en/preview.html").close();
	}

	/** The side menu's help item (10) lists the same topics. */
	@Test
	public void sideMenuHelpListsTheTopicsAndOpensAPage() {
		CCTVMainActivity main = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
		// Opens side menu item 10 through the push test's helper and returns the fragment now
		// shown.
		Fragment fragment = DevicePushFragmentTest.openMenu(main, 10);
		assertTrue(fragment instanceof HelpListFragment);
		ListView list = (ListView) fragment.getView().findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		// Position 4 is the last of the five topics.
		assertEquals("Common questions", title(list, 4));

		shadowOf(list).performItemClick(4);
		// The fragment starts the page with a plain startActivity, unlike the activity.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("file:///android_asset/help/html-en/questions.html", page.getStringExtra("URL"));
	}
}

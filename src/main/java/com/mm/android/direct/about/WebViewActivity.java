package com.mm.android.direct.about;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.R;

/**
 * One page: the extra "URL" (a help page under file:///android_asset/help/) in a WebView, under
 * the title whose string id is the extra "title_center".
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		initSlideBackButton();
		int titleId = getIntent().getIntExtra("title_center", 0);
		if (titleId != 0) {
			((TextView) findViewById(R.id.title_center)).setText(titleId);
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		String url = getIntent().getStringExtra("URL");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}

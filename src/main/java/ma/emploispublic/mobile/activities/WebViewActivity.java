/*
 * Displays the document URL from the "url" extra inside a WebView through the Google Docs viewer.
 * A progress bar shows while pages load. Back steps through the WebView history before leaving the
 * screen.
 */
package ma.emploispublic.mobile.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import ma.emploispublic.mobile.R;

import timber.log.Timber;

public class WebViewActivity extends BaseActivity {

	/**
	 * Google docs viewer url
	 */
	public static final String GOOGLE_DOC_VIEWER_URL = "https://docs.google.com/viewer?url=";

	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        View view = inflateChildView(R.layout.activity_webview);

        mWebView = view.findViewById(R.id.webview);
        // The progress bar is looked up on the activity, while the WebView comes from the inflated
        // child view.
        mProgressBar = findViewById(R.id.webview_progressbar);

        setupWebView();
        loadUrl();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.title_activity_webview);
	}

	private void loadUrl() {
		String documentUrl = getIntent().getStringExtra("url");
		Timber.d("DOC URL: " + documentUrl);
		// A missing or empty "url" extra only shows a toast and leaves the WebView blank.
		if (TextUtils.isEmpty(documentUrl)) {
			Toast.makeText(this, "Broken document url", Toast.LENGTH_SHORT).show();
		} else {
			// The document URL is encoded so its own "?", "&" and "/" stay inside the viewer's url
			// parameter; "a b.pdf" becomes "a%20b.pdf".
			mWebView.loadUrl(GOOGLE_DOC_VIEWER_URL + Uri.encode(documentUrl));
		}
	}

	private void setupWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar reappears on every progress update and is hidden once progress reaches
				// 100, so each new page shows it again.
				if (mProgressBar.getVisibility() != View.VISIBLE)
					mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(progress);

				if (progress == 100)
					mProgressBar.setVisibility(View.GONE);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself instead of passing it to
				// another app.
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history; only when it is empty does the screen close.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

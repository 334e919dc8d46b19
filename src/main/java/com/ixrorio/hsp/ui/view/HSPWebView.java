package com.ixrorio.hsp.ui.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The SDK's web screen ("webview"): loads {@link #getWebUrl()} (the "weburl" parameter unless a subclass says
 * otherwise) when first shown, so after the subclass is built. Back goes back in the page history, then closes.
 */
public class HSPWebView extends ContentViewContainer {

	protected final WebView mWebView;

	private boolean mLoaded;

	public HSPWebView(HSPUiUri uri) {
		super(uri);
		// The SDK activity at this point, since screens are built only after attach sets it.
		mWebView = new WebView(ResourceUtil.getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				HSPWebView.this.onPageFinished(view, url);
			}
		});
		setView(mWebView);
	}

	protected String getWebUrl() {
		return getUri().getParameter("weburl");
	}

	/** A page finished loading. */
	protected void onPageFinished(WebView view, String url) {
	}

	@Override
	protected void onResume() {
		// Only the first resume loads. Later resumes after a pause keep the page as it is. Loading
		// here rather than in the constructor lets getWebUrl read fields of a subclass.
		if (!mLoaded) {
			mLoaded = true;
			mWebView.loadUrl(getWebUrl());
		}
	}

	@Override
	protected void onBackButtonPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			closeView();
		}
	}

	@Override
	protected void onClose() {
		mWebView.destroy();
	}
}

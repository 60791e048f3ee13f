/*
 * Shows one broadcast in an embedded web view, chosen by the internal id passed in the intent.
 * onCreate closes the screen when there is no id or no matching row. Otherwise it reads the
 * broadcast through BroadcastProvider on the current user's database, puts its localized name in
 * the toolbar, sets up the WebView, and then calls loadStreaming. The progress bar stays visible
 * until the web view client reports that the page has finished.
 */
package com.evtania.expo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.evtania.expo.providers.Broadcast;
import com.evtania.expo.providers.BroadcastProvider;
import com.evtania.expo.utils.DatabaseManager;

public class StreamingActivity extends LocalizedActivity {
    /**
     * Key of the long intent extra that holds the broadcast's internal row id.
     */
    public static final String BROADCAST_ID_BUNDLE_KEY = "broadcastId";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private Broadcast mBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        Intent intent = getIntent();
        // -1 means no broadcast. It stays -1 when the intent is null or the extra is absent, and
        // any negative id finishes the activity before the database is opened.
        long broadcastInternalId = -1;
        if (intent != null) {
            broadcastInternalId = intent.getLongExtra(BROADCAST_ID_BUNDLE_KEY, -1);
        }

        if (broadcastInternalId < 0) {
            finish();
            return;
        }

        // The database is opened per user guid. mUserProfile, mDesiredLanguage and mAuxManager are
        // inherited fields.
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        BroadcastProvider broadcastTable = new BroadcastProvider(databaseManager.getDb(), mDesiredLanguage);
        mBroadcast = broadcastTable.selectByInternal(broadcastInternalId);
        // An unknown id gives null here. Finishing at this point keeps loadStreaming from
        // dereferencing mBroadcast.
        if (mBroadcast == null) {
            finish();
            return;
        }

        // Guarded because getSupportActionBar can return null.
        if (actionBar != null) {
            actionBar.setTitle(mBroadcast.getLocalizedName(mAuxManager));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mWebView = (WebView) findViewById(R.id.webView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shown from the start and hidden in onPageFinished.
        mProgressBar.setVisibility(View.VISIBLE);

        // init web view

        mWebView.getSettings().setJavaScriptEnabled(false);

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // A wide viewport combined with overview mode fits the page width to the screen. Pinch
        // zoom is enabled, while the on-screen zoom buttons are turned off just below.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for both the loadUrl path and the inline HTML path, so the spinner
                // disappears once either one completes.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView follow tapped links itself instead of passing
                // them to another app.
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

        // Lets audio or video start without a tap, so the stream can begin as soon as it loads.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        loadStreaming();
    }

    /**
     * Takes the broadcast's localized link and turns JavaScript on right before loading it, since
     * onCreate left it off. Content then comes either from a URL or from the link text treated as
     * HTML.
     */
    private void loadStreaming() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);

            String link = mBroadcast.getLocalizedLink(mAuxManager);
            mWebView.getSettings().setJavaScriptEnabled(true);

            // With no link nothing is loaded, so onPageFinished never fires and the progress bar
            // set in onCreate stays visible.
            if (link == null) {
                return;
            }

            // A link that starts with "http" (this includes "https") is loaded as a URL. Any other
            // text is rendered as inline HTML markup, as written.
            if (link.indexOf("http") == 0) {
                mWebView.loadUrl(link);
            } else {
                mWebView.loadDataWithBaseURL(null, link, "text/html", "utf-8", null);
            }

            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the screen. Every item is reported as handled by returning true.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

/*
 * Shows the page named by the "URL" intent extra in an in-app WebView with JavaScript enabled,
 * titling the screen with AppUtility.getBaseUrl of that address. Its chrome client shows a
 * progress dialog while pages load, cancels every JavaScript alert, confirm and prompt, and moves
 * HTML5 fullscreen video into the window's decor view, restoring the window when it ends. The Open
 * menu item hands the same address to an external ACTION_VIEW intent, the up arrow acts as back,
 * and the WebView is destroyed with the activity.
 */
package com.fendato.whoreact.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;

public class WebBrowserViewActivity extends AppCompatActivity {
    /**
     * Set in onCreate; onDestroy destroys it only when non-null.
     */
    WebView browser;
    /**
     * Read once from the "URL" extra and used both for the in-app load and for the Open menu
     * item's external intent.
     */
    String sURL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser_view);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // No default is applied, so a missing extra leaves sURL null for every later use.
        sURL = getIntent().getStringExtra("URL");
        setTitle(AppUtility.getBaseUrl(sURL));

        browser = (WebView) findViewById(R.id.webview);
        browser.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = browser.getSettings();
        // With multiple windows off, links that ask for a new window load in this same WebView.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        browser.setWebViewClient(new WebViewClient());
        browser.setWebChromeClient(new MyChrome(){

            // Created lazily on the first progress event and cleared at 100%, so the next page
            // load builds a fresh dialog.
            private ProgressDialog mProgress;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The progress dialog is dismissed when loading reaches 100%

                try {

                    if (mProgress == null) {
                        mProgress = new ProgressDialog(WebBrowserViewActivity.this);
                        mProgress.show();
                    }

                    // Example: progress 40 shows "Loading 40%".
                    mProgress.setMessage("Loading " + String.valueOf(progress)  + "%");

                    if (progress == 100) {

                        mProgress.dismiss();
                        mProgress = null;
                    }
                }
                catch(WindowManager.BadTokenException e) {
                    // Raised when the activity's window can no longer show the dialog; the
                    // exception is only logged.
                    e.printStackTrace();
                }

            }

            // Cancelling the result and returning true marks the alert as handled, so no dialog
            // appears and the script sees it dismissed; confirm and prompt below do the same.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        });
        // Loading starts after both clients are attached, so the first progress events reach the
        // dialog code.
        browser.loadUrl(sURL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Passes sURL to whichever app handles ACTION_VIEW for it; startActivity throws if no
            // app can.
            case R.id.Open:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(sURL));
                startActivity(i);
                return true;
            // The toolbar up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }


    @Override
    protected void onDestroy() {
        if (browser != null) {
            browser.destroy();
        }
        super.onDestroy();
    }

    /**
     * Handles HTML5 fullscreen video by putting the page's custom view directly into the window
     * decor view and restoring system UI and orientation when it is hidden; progress and dialog
     * handling come from the anonymous subclass in onCreate.
     */
    private class MyChrome extends WebChromeClient {


        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        /**
         * Saved in onShowCustomView and restored in onHideCustomView, together with the field
         * below.
         */
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {}


        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // A poster bitmap is returned only while a custom view is showing; otherwise null.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.default_video_poster);
        }

        /**
         * Undoes onShowCustomView in reverse order, removing the view, restoring UI flags and
         * orientation, then notifying the WebView; it relies on onShowCustomView having stored the
         * callback first.
         */
        @Override
        public void onHideCustomView()
        {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one view is up hides the current one and returns without
            // showing the new view.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Window state is captured before being changed so onHideCustomView can put it back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies a fixed set of system UI visibility flags while the custom view is shown;
            // onHideCustomView restores the saved value.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    }

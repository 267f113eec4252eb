/*
 * Shows a full-screen, title-less page fetched by an HTTP POST to the "website" intent extra, with
 * the "post" extra as the body. A text placeholder is shown first, and the client swaps in the web
 * view when the first page finishes, using the m_bLoading flag. Later links load inside the same
 * view.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebActivity extends Activity 
{
	WebView m_clWebview;
	/**
	 * Stays true only until the first onPageFinished, so later page loads don't reset the content
	 * view or focus.
	 */
	boolean m_bLoading = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		m_clWebview = new WebView(this);
		
		m_clWebview.getSettings().setJavaScriptEnabled(true);	
		// Every load bypasses the cache.
		m_clWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		m_clWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            	// Returning true after loading here keeps every navigation inside this view.
            	view.loadUrl(url);
            	return true;
			}
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
            	// Swap the loading placeholder for the web view once the first page is ready
            	if (m_bLoading)
            	{
            		setContentView(m_clWebview);
            		m_clWebview.requestFocus();
            		m_bLoading = false;
            	}
            	super.onPageFinished(view, url);
            }
        });
		
		Intent intent = getIntent();
		String website = intent.getStringExtra("website");
		String post = intent.getStringExtra("post");
		
		// A missing "post" extra makes getBytes throw, so both extras are required.
		m_clWebview.postUrl(website, post.getBytes());		
		
        TextView clTextView = new TextView(this);
        clTextView.setText("加载中...");
        clTextView.setGravity(Gravity.CENTER);
        // Set after postUrl starts, so this placeholder shows until onPageFinished replaces it.
        setContentView(clTextView);
	}
}

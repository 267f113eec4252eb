/*
 * Replaces WebView.postUrl in tests, so the address and body can be checked after WebActivity
 * loads the page.
 */
package common;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

// 测试用: Robolectric的ShadowWebView不记录postUrl, 这里记下网址和数据
@Implements(WebView.class)
public class ShadowPostWebView extends ShadowWebView {
	String m_sUrl;
	byte[] m_bsPostData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		m_sUrl = url;
		m_bsPostData = postData;
	}
}

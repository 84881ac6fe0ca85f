package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tap on a link of the page in a WebView (step: link TEXT), a browser's part beside Browser: the link whose
 * text holds TEXT goes to the view's WebViewClient first, as a browser hands it a navigation, and is loaded
 * into the view when the client leaves it.
 */
final class Links {
	private static final Pattern A = Pattern.compile("(?is)<a\\b[^>]*?href\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</a>");

	static void tap(View root, String text) throws Exception {
		WebView wv = find(root);
		if (wv == null || wv.getUrl() == null) throw new IllegalStateException("no page in front");
		Matcher m = A.matcher(new String(new URL(wv.getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
		while (m.find()) {
			if (!m.group(2).replaceAll("<[^>]*>", "").replace("&amp;", "&").contains(text)) continue;
			String href = m.group(1).replace("&amp;", "&"), url = href.matches("[\\w+.-]+:.*") ? href : URI.create(wv.getUrl()).resolve(href).toString();
			WebViewClient c = shadowOf(wv).getWebViewClient();
			System.out.println("host: link " + url);
			if (c == null || !c.shouldOverrideUrlLoading(wv, url)) wv.loadUrl(url);
			return;
		}
		throw new IllegalArgumentException("no link " + text);
	}

	private static WebView find(View v) {
		if (v instanceof WebView && v.isShown()) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}

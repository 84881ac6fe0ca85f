/*
 * Acts as the browser engine behind the app's WebView on a host where the view renders nothing.
 * follow() runs each time the windows change: it picks the front WebView, notices a new loadUrl,
 * reload or back request on its Robolectric shadow, and calls navigate(). navigate() fetches the
 * page over HttpURLConnection, offers each redirect to the app's WebViewClient, and hands the body
 * to parse(). parse() fills m_Items with text lines and Field objects in page order. step() edits
 * and submits those items, texts() prints them and draw() paints them, all from the state the last
 * follow() and navigate() left behind.
 */
package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser's part for the app's WebViews, which draw nothing on this host. It follows the WebView in front:
 * fetches the page the app loads into it (loadUrl, reload, goBack), hands each navigation (a form sent by GET, a
 * redirect) to the view's own WebViewClient first (shouldOverrideUrlLoading) and loads it when the client leaves
 * it, calls onPageStarted / onPageFinished / onReceivedError as a browser would, shows the page's text and form
 * fields in the report and draws them where the WebView is. Steps: fill NAME VALUE | submit | link TEXT (taps the
 * link whose text holds TEXT).
 */
final class Browser {
	/** A form field, in page order: its form ({action, method}), name, type and value. */
	private static final class Field {
		/**
		 * The {action, method} array of the enclosing form, shared by reference among all fields
		 * of one form so submit can group them with ==; null for inputs outside any form.
		 */
		String[] form;
		String name, type, value;
	}

	private WebView m_View;
	private boolean m_bFront;
	private String m_strUrl;	// the page shown
	private String m_strHtml = "";	// and its source
	/**
	 * The shadow's reload count already handled, so only a later increase counts as a new
	 * reload().
	 */
	private int m_nReloads;
	private final List<Object> m_Items = new ArrayList<>();	// the page: text lines and fields
	/**
	 * The field of the latest fill step; submit uses its form only while it is still one of
	 * m_Items, so a reparsed page forgets it.
	 */
	private Field m_LastFilled;

	/** Finds the WebView in the windows in front and loads what the app asked it to load. */
	void follow(View... roots) {
		WebView wv = null;
		for (View r : roots) if (wv == null && r != null) wv = find(r);
		m_bFront = wv != null;
		if (wv == null) return;
		ShadowWebView sh = shadowOf(wv);
		if (wv != m_View) {
			CookieSyncManager.createInstance(wv.getContext());	// as a real WebView allows CookieSyncManager.getInstance once one exists
			m_View = wv;
			// A new view starts with no page, and its current reload count becomes the baseline so
			// earlier reloads are not replayed.
			m_strUrl = null;
			m_Items.clear();
			m_nReloads = sh.getReloadInvocations();
		}
		String req = sh.getLastLoadedUrl();
		if (req != null) {
			ReflectionHelpers.setField(sh, "lastUrl", null);	// taken: the next loadUrl is a new request
			m_strUrl = req;
			navigate(req, "GET", null, true);
		} else if (sh.getReloadInvocations() != m_nReloads || (wv.getUrl() != null && !wv.getUrl().equals(m_strUrl))) {
			m_nReloads = sh.getReloadInvocations();
			m_strUrl = wv.getUrl();
			navigate(m_strUrl, "GET", null, false);	// a reload or a step back in the history
		}
	}

	private static WebView find(View v) {
		if (v instanceof WebView && v.isShown()) return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	private WebViewClient client() {
		WebViewClient c = shadowOf(m_View).getWebViewClient();
		// With no client set, a plain WebViewClient is used, whose default callbacks leave every
		// navigation to the host.
		return c != null ? c : new WebViewClient();
	}

	/** Asks the app's client whether it takes this navigation itself. */
	private boolean overridden(String url, boolean redirect) {
		Uri u = Uri.parse(url);
		// The request mimics a top-level GET: a redirect carries no user gesture, a step's
		// navigation does. A true answer means the app took the URL and the host must not load it.
		return client().shouldOverrideUrlLoading(m_View, new WebResourceRequest() {
			public Uri getUrl() { return u; }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return redirect; }
			public boolean hasGesture() { return !redirect; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
		});
	}

	/** Loads a page, not following redirects itself: each redirect goes to the client first. */
	private void navigate(String url, String method, String body, boolean push) {
		client().onPageStarted(m_View, url, null);
		try {
			// At most ten requests per navigation, the first plus up to nine redirect hops, each
			// offered to the client before it is fetched.
			for (int n = 0; n < 10; n++) {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setInstanceFollowRedirects(false);
				c.setConnectTimeout(5000);
				c.setReadTimeout(10000);
				c.setRequestMethod(method);
				if (body != null) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
				}
				int code = c.getResponseCode();
				String loc = c.getHeaderField("Location");
				if (code / 100 == 3 && loc != null) {
					url = URI.create(url).resolve(loc).toString();
					System.out.println("host: browser: redirect to " + url);
					if (overridden(url, true)) return;
					// Every later hop is a GET without body, so a redirected POST is not sent
					// again.
					method = "GET";
					body = null;
					continue;
				}
				// Error statuses still show their body from the error stream, and a missing stream
				// gives an empty page.
				InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
				parse(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
				// The final URL after redirects becomes the base for later links and form actions.
				m_strUrl = url;
				if (push) shadowOf(m_View).pushEntryToHistory(url);
				client().onPageFinished(m_View, url);
				return;
			}
		} catch (Exception e) {
			m_Items.clear();
			m_Items.add("Cannot open " + url + " (" + e + ")");
			client().onReceivedError(m_View, url.startsWith("http") ? WebViewClient.ERROR_CONNECT : WebViewClient.ERROR_UNSUPPORTED_SCHEME, e.toString(), url);
		}
	}

	/**
	 * Group 1 names a script, style or title element, matched whole and dropped, as are comments
	 * and <!...> declarations. Groups 2–4 are the closing slash, name and attributes of any other
	 * tag, and group 5 is a run of text.
	 */
	private static final Pattern TOKEN = Pattern.compile("(?is)<(script|style|title)\\b.*?</\\1\\s*>|<!--.*?-->|<![^>]*>|<(/?)(\\w+)([^>]*)>|([^<]+)");
	/**
	 * Group 1 is a double-quoted href, group 2 the anchor's inner HTML, which may hold further
	 * tags.
	 */
	private static final Pattern LINK = Pattern.compile("(?is)<a\\b[^>]*?href\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</a>");
	/**
	 * matches() needs the whole tag name, so p ends a line but pre does not.
	 */
	private static final Pattern BLOCK = Pattern.compile("(?i)p|br|h\\d|li|ul|ol|div|form|tr|table|hr");

	/** Reads the page into text lines and form fields, in page order. */
	private void parse(String html) {
		m_strHtml = html;
		m_Items.clear();
		String[] form = null;
		StringBuilder line = new StringBuilder();
		Matcher m = TOKEN.matcher(html);
		while (m.find()) {
			// Entities are decoded and whitespace runs become one space, so text spread over
			// source lines stays one line until a block tag.
			if (m.group(5) != null) line.append(unescape(m.group(5)).replaceAll("\\s+", " "));
			if (m.group(3) == null) continue;
			String tag = m.group(3).toLowerCase(), attrs = m.group(4);
			// Opening and closing block tags both flush the line, and so does each input, so a
			// field lands after the text before it.
			if (BLOCK.matcher(tag).matches() || tag.equals("input")) {
				if (!line.toString().trim().isEmpty()) m_Items.add(line.toString().trim());
				line.setLength(0);
			}
			// An opening form tag starts a new shared array; its closing tag sets null, so later
			// inputs belong to no form.
			if (tag.equals("form")) form = m.group(2).isEmpty() ? new String[] { attr(attrs, "action"), attr(attrs, "method") } : null;
			else if (tag.equals("input")) {
				Field f = new Field();
				f.form = form;
				f.name = attr(attrs, "name");
				// A missing type counts as text, and types are lower-cased for the matches()
				// checks elsewhere.
				f.type = attr(attrs, "type").isEmpty() ? "text" : attr(attrs, "type").toLowerCase();
				f.value = attr(attrs, "value");
				m_Items.add(f);
			}
		}
		if (!line.toString().trim().isEmpty()) m_Items.add(line.toString().trim());
	}

	private static String attr(String attrs, String name) {
		// Takes double-quoted, single-quoted or bare values, e.g. type=Submit gives Submit; an
		// absent attribute gives an empty string.
		Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(attrs);
		if (!m.find()) return "";
		return unescape(m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
	}

	private static String unescape(String s) {
		// &amp; is replaced last so that &amp;lt; stays the text &lt; instead of becoming <.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/** fill NAME VALUE: types into the page's field; submit: sends the form of the field filled last (else the first form). */
	void step(String[] a) throws Exception {
		if (m_View == null || m_strUrl == null) throw new IllegalStateException("no page in front");
		if (a[0].equals("fill")) {
			// fill sets the first field with exactly that name, hidden ones included; with no
			// value word it empties the field.
			for (Object o : m_Items)
				if (o instanceof Field && ((Field) o).name.equals(a[1])) {
					((Field) o).value = a.length > 2 ? a[2] : "";
					m_LastFilled = (Field) o;
					return;
				}
			throw new IllegalArgumentException("no field " + a[1]);
		}
		if (a[0].equals("link")) {
			String text = a[1] + (a.length > 2 ? " " + a[2] : "");
			for (Matcher m = LINK.matcher(m_strHtml); m.find(); ) {
				// Only the first two words are joined into the search text. Inner tags are
				// stripped first, so text inside a <b> in the anchor still matches, and the first
				// anchor containing the text wins.
				if (!unescape(m.group(2).replaceAll("<[^>]*>", "")).contains(text)) continue;
				String href = unescape(m.group(1)), url = href.matches("[\\w+.-]+:.*") ? href : URI.create(m_strUrl).resolve(href).toString();
				System.out.println("host: link " + url);
				if (!overridden(url, false)) navigate(url, "GET", null, true);
				return;
			}
			throw new IllegalArgumentException("no link " + text);
		}
		// Any other step word submits. List membership uses identity, as Field keeps Object's
		// equals, so a field from before the last parse never matches.
		Field last = m_Items.contains(m_LastFilled) ? m_LastFilled : null;
		String[] form = last != null ? last.form : null;
		StringBuilder q = new StringBuilder();
		for (Object o : m_Items) {
			if (!(o instanceof Field) || ((Field) o).form == null) continue;
			Field f = (Field) o;
			// Without a usable filled field, the first field that has a form picks the form.
			if (form == null) form = f.form;
			// Only named non-button fields of the chosen form are sent, in page order; q=a b and
			// lang=en give q=a+b&lang=en.
			if (f.form == form && !f.name.isEmpty() && !f.type.matches("submit|button|reset|image"))
				q.append(q.length() > 0 ? "&" : "").append(URLEncoder.encode(f.name, "UTF-8")).append('=').append(URLEncoder.encode(f.value, "UTF-8"));
		}
		if (form == null) throw new IllegalStateException("no form on the page");
		String url = URI.create(m_strUrl).resolve(form[0]).toString();
		// A POST goes straight to navigate without asking the client; a GET swaps any query or
		// fragment of the action for the form's fields and is offered to the client first.
		if (form[1].equalsIgnoreCase("post")) navigate(url, "POST", q.toString(), true);
		else if (!overridden(url = url.replaceAll("[?#].*", "") + "?" + q, false)) navigate(url, "GET", null, true);
	}

	/** The page in front as text for the report: its address, text lines and fields. */
	void texts(StringBuilder sb) {
		if (!m_bFront || m_strUrl == null) return;
		sb.append("[page] ").append(m_strUrl).append("\n");
		for (Object o : m_Items) {
			// Submit and button fields print their value as the label, hidden fields are skipped,
			// and the rest show name and value.
			if (o instanceof String) sb.append("  ").append(o).append("\n");
			else if (((Field) o).type.matches("submit|button")) sb.append("  button: ").append(((Field) o).value).append("\n");
			else if (!((Field) o).type.equals("hidden")) sb.append("  field ").append(((Field) o).name).append(": ").append(((Field) o).value).append("\n");
		}
	}

	/** Draws the page (text and fields, top to bottom) where the WebView is, when it is in the window root draws. */
	void draw(Canvas canvas, View root) {
		if (m_View == null || !m_View.isShown() || m_View.getRootView() != root || m_strUrl == null) return;
		// the host's WebView is not laid out: it gets the rest of its parent below the view before it
		ViewGroup parent = (ViewGroup) m_View.getParent();
		// With no width of its own, the view borrows its parent's box, starting at the bottom of
		// the previous sibling or at the parent's top for a first child.
		View box = m_View.getWidth() > 0 ? m_View : parent;
		int[] at = new int[2];
		box.getLocationInWindow(at);
		int i = parent.indexOfChild(m_View), top = box == m_View || i == 0 ? 0 : parent.getChildAt(i - 1).getBottom();
		// Sizes are in scaled pixels: with scaledDensity 2 the 8 sp margin is 16 px and each text
		// line advances 40 px.
		float d = m_View.getResources().getDisplayMetrics().scaledDensity, w = box.getWidth(), x = 8 * d, y = 8 * d;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(14 * d);
		p.setColor(Color.BLACK);
		canvas.save();
		canvas.translate(at[0], at[1] + top);
		canvas.clipRect(0, 0, w, box.getHeight() - top);
		canvas.drawColor(Color.WHITE);
		for (Object o : m_Items) {
			if (o instanceof String) {
				for (String s = (String) o; !s.isEmpty(); y += 20 * d) {
					// breakText counts the characters fitting between the margins; at least one is
					// drawn so a too narrow box still moves through the string instead of looping.
					int n = Math.max(1, p.breakText(s, true, w - 2 * x, null));
					canvas.drawText(s, 0, n, x, y + 14 * d, p);
					s = s.substring(n);
				}
				continue;
			}
			Field f = (Field) o;
			if (f.type.equals("hidden")) continue;
			p.setStyle(Paint.Style.STROKE);
			// Buttons get a box as wide as their label plus 16 sp, other fields span the width
			// between the margins, and each field takes 30 sp of height.
			canvas.drawRect(x, y, f.type.matches("submit|button") ? x + p.measureText(f.value) + 16 * d : w - x, y + 24 * d, p);
			p.setStyle(Paint.Style.FILL);
			canvas.drawText(f.value, x + 8 * d, y + 17 * d, p);
			y += 30 * d;
		}
		canvas.restore();
	}
}

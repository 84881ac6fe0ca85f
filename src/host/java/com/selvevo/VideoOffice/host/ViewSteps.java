/*
 * Helps host steps reach views and transient UI that plain IDs miss. toast decides whether
 * Robolectric's latest toast still counts as showing, keeping which toast it saw and when in
 * static state. drawToast reads that state to paint the toast onto a screenshot. nth does a
 * depth-first walk over shown views. menu triggers the anchor, checks that a new popup opened,
 * prints its visible items and hands the pick to the popup's click listener.
 */
package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Host steps for views a plain ID does not reach: "ID.N" is the N-th shown view with that ID (0 first,
 * e.g. a button in list row N), and "menu ID ITEM" opens the view's popup menu as a finger would (a long
 * press where the view takes one, else a tap) and picks the item with that ID, as long as it is shown and
 * enabled. The menu's items are printed, and the clipboard when a pick changed it. A toast is on the
 * screen for its duration, and always in the first report after it appeared.
 */
final class ViewSteps {
	/**
	 * Last toast seen by toast(); s_nToastAt is when toast() first saw it, so the shown time
	 * counts from that first report.
	 */
	private static Toast s_Toast;
	private static long s_nToastAt;

	private ViewSteps() { }

	/** The toast on the screen, with its text; null when none. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		long now = System.currentTimeMillis();
		// A different toast object restarts the clock, so the first call after it appears always
		// returns it.
		boolean fresh = t != s_Toast;
		if (fresh) { s_Toast = t; s_nToastAt = now; }
		// 3500 ms for LENGTH_LONG, 2000 ms otherwise; e.g. a short toast first seen at t=0 is
		// still reported at t=2000 and gone at t=2001.
		if (t == null || (!fresh && now - s_nToastAt > (t.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000))) return null;
		// Uses the toast's own TextView when it has one, else the text the shadow kept for the
		// latest toast.
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Draws the toast near the bottom of the screen, as the system shows it. */
	static void drawToast(Canvas c, int w, int h) {
		// While toast() has not seen any toast, s_Toast is null and nothing is drawn; otherwise
		// toast() also applies the expiry here.
		View v = s_Toast != null && toast() != null ? s_Toast.getView() : null;
		if (v == null) return;
		// Width at most 90% of the screen; e.g. w=1080 allows up to 972 pixels.
		v.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		c.save();
		// Centred horizontally, bottom edge a tenth of the height above the bottom; e.g. h=1920
		// and a 100-pixel view give y=1628.
		c.translate((w - v.getWidth()) / 2f, h - v.getHeight() - h / 10f);
		v.draw(c);
		c.restore();
	}

	/** The back key on a dialog, through its key listener as a real key press goes. */
	static void back(Dialog d) {
		// Both key down and key up are sent, since Dialog starts tracking back on down and acts on
		// the tracked up.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The N-th shown view with the ID; n < 0: the first with it, as findViewById. */
	static View nth(View root, int id, int n) {
		if (n < 0) return root.findViewById(id);
		View[] found = new View[1];
		// One-element arrays let every recursion level share the countdown and the result.
		int[] left = { n };
		walk(root, id, left, found);
		return found[0];
	}

	private static void walk(View v, int id, int[] left, View[] found) {
		// Hidden subtrees are skipped whole, so their views do not count toward N; the walk ends
		// once a view is found.
		if (found[0] != null || !v.isShown()) return;
		// Post-decrement takes the match when the count reaches zero; e.g. n=1 skips the first
		// match and takes the second. A matching parent is counted before its children, and its
		// children are not searched.
		if (v.getId() == id && left[0]-- == 0) { found[0] = v; return; }
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), id, left, found);
	}

	static void menu(View anchor, String item) {
		// Kept so the check after the click can tell a newly opened menu from one left from
		// before.
		PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
		if (anchor.isLongClickable()) anchor.performLongClick(); else anchor.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		if (popup == null || popup == before || !shadowOf(popup).isShowing()) throw new IllegalStateException("no popup menu opened");
		Menu m = popup.getMenu();
		StringBuilder sb = new StringBuilder("[menu]");
		MenuItem pick = null;
		for (int i = 0; i < m.size(); i++) {
			MenuItem mi = m.getItem(i);
			if (!mi.isVisible()) continue;
			// getResourceEntryName throws Resources.NotFoundException for an item whose ID is not
			// a resource.
			String name = anchor.getResources().getResourceEntryName(mi.getItemId());
			sb.append(' ').append(name).append(mi.isEnabled() ? "" : "(disabled)");
			if (name.equals(item)) pick = mi;
		}
		System.out.println(sb);
		// Dismissed before throwing, so a failed pick leaves no menu open.
		if (pick == null || !pick.isEnabled()) {
			popup.dismiss();
			throw new IllegalArgumentException("no enabled item " + item + " in the menu");
		}
		ClipboardManager cb = (ClipboardManager) anchor.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Compared by identity after the pick, so any clip set by the listener counts as a change.
		ClipData clip = cb.getPrimaryClip();
		// The pick reaches only the popup's listener; without one the pick has no effect.
		if (shadowOf(popup).getOnMenuItemClickListener() != null) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(pick);
		popup.dismiss();
		if (cb.getPrimaryClip() != clip) System.out.println("clipboard: " + cb.getPrimaryClip().getItemAt(0).getText());
	}
}

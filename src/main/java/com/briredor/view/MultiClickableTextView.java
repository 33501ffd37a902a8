/*
 * Builds one run of text from appended segments, each optionally tied to a click listener, and
 * maps touches back to the segment under the finger. addText records each segment's character
 * range in the Dimension list before appending the text. onTouchEvent turns the touch point into a
 * character offset through the layout, restyles the matching segment and, on release, calls its
 * listener. replaceText rebuilds everything from the recorded ranges, so the list and the shown
 * text must stay in step; clear resets both.
 */
package com.briredor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class MultiClickableTextView extends TextView {

	@SuppressWarnings("MagicNumber")
	private static final CharSequence SPACE = "  ";

	/**
	 * Text ranges with their on-click listeners.
	 */
	private List<Dimension> dimen;

	public MultiClickableTextView(final Context context) {
		super(context);
		init();
	}

	public MultiClickableTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiClickableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initializes all necessary values.
	 */
	private void init() {
		dimen = new ArrayList<MultiClickableTextView.Dimension>();
		setText("");
	}

	/**
	 * Removes all added texts from this view.
	 */
	public void clear() {
		setText("");
		dimen.clear();
	}

	/**
	 * Adds a new text into the text-view.
	 */
	public void addText(final CharSequence text) {
		addText(text, null);
	}

	/**
	 * Adds a new text, with a click-listener associated with, into the text-view.
	 */
	public void addText(final CharSequence text, final View.OnClickListener listener) {
		// padding applied between texts
		final boolean shouldPad = !dimen.isEmpty();
		// Ranges are computed before appending. For example, after "Terms" (range 0..5), adding
		// "Privacy" starts at 5 + 2 padding = 7 and ends at 7 + 7 = 14, and "  Privacy" is
		// appended. The range length is the trimmed length, so leading or trailing whitespace in a
		// segment is not counted.
		int startPos = getText().length();
		if (shouldPad) {
			startPos += SPACE.length();
		}
		final int endPos = startPos + TextUtils.getTrimmedLength(text);
		dimen.add(new Dimension(startPos, endPos, listener));
		append(shouldPad ? TextUtils.concat(SPACE, text) : text);
	}

	public void replaceOnClickListener(final int index, final View.OnClickListener listener) {
		// An index at or past the segment count is ignored. The new listener takes effect on the
		// next touch, with no redraw.
		if (dimen != null && dimen.size() > index) {
			final Dimension dimension = dimen.get(index);
			dimension.listener = listener;
		}
	}

	/**
	 * Replaces the text at a given position, maintaining the view's persisted click-listeners.
	 */
	public void replaceText(final int position, final CharSequence text) {
		// Store all text's and on click listeners so they can be readded
		final CharSequence existingText = getText();

		// Copies each segment's text from its recorded range and swaps in the new text at
		// position; an out-of-range position changes nothing. Then it clears everything and
		// re-adds the segments with their old listeners, so later ranges shift to fit the new
		// length.
		final CharSequence[] oldText = new CharSequence[dimen.size()];
		final View.OnClickListener[] oldListeners = new View.OnClickListener[dimen.size()];
		for (int i = 0; i < dimen.size(); i++) {
			final Dimension d = dimen.get(i);
			oldText[i] = existingText.subSequence(d.start, d.end);
			oldListeners[i] = d.listener;
		}
		if (oldText.length > position) {
			oldText[position] = text;
		}
		clear();
		for (int i = 0; i < oldText.length; i++) {
			addText(oldText[i], oldListeners[i]);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Always returns true, so the view consumes every touch. Down paints the hit segment red.
		// Up paints it #635959 and fires its click. Any other action repaints it #635959 without a
		// click. All three also make it bold.
		final Layout layout = getLayout();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			eventText("#635959", layout, x, y, true);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			eventText("#FF0000", layout, x, y, false);
		} else {
			eventText("#635959", layout, x, y, false);
		}
		return true;
	}

	/**
	 * The end check is inclusive, so the offset just past a segment's last character still hits
	 * that segment. The first matching range wins. A match without a listener ends the search with
	 * no restyle. Each restyle wraps the current text in a new SpannableString and sets it back.
	 */
	private void eventText(final String theColor, final Layout layout, final int x, final int y, final boolean isClick) {
		if (layout != null) {
			final int line = layout.getLineForVertical(y);
			final int offset = layout.getOffsetForHorizontal(line, x);
			for (int i = 0; i < dimen.size(); i++) {
				final Dimension d = dimen.get(i);
				if (offset >= d.start && offset <= d.end) {
					if (d.listener != null) {
						if (isClick) {
							d.listener.onClick(MultiClickableTextView.this);
						}
						final Spannable ss = new SpannableString(getText());
						ss.setSpan(new ForegroundColorSpan(Color.parseColor(theColor)), d.start, d.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new StyleSpan(Typeface.BOLD), d.start, d.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						setText(ss);
					}
					break;
				}
			}

		}
	}

	/**
	 * Holds the text positions that a single view has.
	 */
	private static final class Dimension {
		private final int start;
		private final int end;
		private View.OnClickListener listener;

		private Dimension(final int paramStart, final int paramEnd, final View.OnClickListener paramListener) {
			super();
			start = paramStart;
			end = paramEnd;
			listener = paramListener;
		}

	}
}

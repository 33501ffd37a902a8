package com.briredor.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Small helpers for filling views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Shows the text, or hides the view (GONE) when the text is null or empty.
     */
    public static void setTextViewGoneIfEmpty(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }
}

// Stand-in for com.google.android.gms.common.SignInButton (Google Play services): a button with one
// text child, and only the members the app calls.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout {

    public static final int SIZE_WIDE = 1;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button button = new Button(context);
        button.setText("Sign in with Google");
        button.setClickable(false);
        button.setFocusable(false);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setStyle(int buttonSize, int colorScheme) {
    }
}

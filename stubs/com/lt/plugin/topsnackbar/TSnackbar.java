package com.lt.plugin.topsnackbar;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the top message-bar library, which no registry serves: only what SnackbarWrapper
 * calls. It shows a text bar at the top of the view's window area for its duration (the Snackbar
 * LENGTH_ constants, or milliseconds); the setters keep the names the callers use.
 */
public class TSnackbar {
    private final ViewGroup parent;
    private final TextView bar;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new TextView(parent.getContext());
        bar.setText(text);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setPadding(24, 24, 24, 24);
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        View content = view.getRootView().findViewById(android.R.id.content);
        ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) view.getRootView();
        return new TSnackbar(parent, text, duration);
    }

    /** Background colour. */
    public TSnackbar ᵎ(int color) {
        bar.setBackgroundColor(color);
        return this;
    }

    /** Text colour. */
    public TSnackbar ⁱ(int color) {
        bar.setTextColor(color);
        return this;
    }

    /** Max lines. */
    public TSnackbar ﹳ(int maxLines) {
        bar.setMaxLines(maxLines);
        return this;
    }

    public void show() {
        if (bar.getParent() == null) {
            parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        handler.removeCallbacksAndMessages(null);
        // -2 is indefinite, -1 short, 0 long
        if (duration != -2) {
            handler.postDelayed(this::dismiss, duration == -1 ? 1500 : duration == 0 ? 2750 : duration);
        }
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        parent.removeView(bar);
    }

    public boolean isShown() {
        return bar.getParent() != null;
    }
}

/*
 * Presents one API over two snackbar kinds: a TSnackbar for type 1, or a Material Snackbar with
 * slide animation for any other type. Exactly one of the two fields is non-null, fixed at
 * construction, and every method tests topSnackbar to choose which one to call. Setters return the
 * wrapper so calls chain, for example make(1, view, text, duration).setMaxLines(2).show().
 */
package com.lt.plugin;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lt.plugin.topsnackbar.TSnackbar;

public class SnackbarWrapper {
    private final TSnackbar topSnackbar;
    private final Snackbar snackbar;

    private SnackbarWrapper(int snackbarType, @NonNull View view, @NonNull CharSequence text, int duration) {
        // Type 1 shows the snackbar at the top of the view
        if (snackbarType == 1) {
            topSnackbar = TSnackbar.make(view, text, duration);
            snackbar = null;
        } else {
            topSnackbar = null;
            snackbar = Snackbar.make(view, text, duration).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);
        }
        // Text starts white for both kinds; a later setTextColor call overrides it.
        setTextColor(Color.WHITE);
    }

    /**
     * Any type other than 1, such as 0 or 2, yields the bottom Material Snackbar.
     */
    public static SnackbarWrapper make(int snackbarType, @NonNull View view, @NonNull CharSequence text, int duration) {
        return new SnackbarWrapper(snackbarType, view, text, duration);
    }

    public SnackbarWrapper setBackgroundColor(int backgroundColor) {
        if (topSnackbar != null) {
            topSnackbar.ᵎ(backgroundColor);
        } else {
            // Reached only when topSnackbar is null, so the constructor has set snackbar.
            snackbar.setBackgroundTint(backgroundColor);
        }
        return this;
    }


    public void dismiss() {
        if (topSnackbar != null) {
            topSnackbar.dismiss();
        } else {
            snackbar.dismiss();
        }
    }

    public boolean isShown() {
        // Asks whichever snackbar exists; the wrapper keeps no shown state of its own.
        return topSnackbar != null ? topSnackbar.isShown() : snackbar.isShown();
    }

    public SnackbarWrapper show() {
        if (topSnackbar != null) {
            topSnackbar.show();
        } else {
            snackbar.show();
        }
        return this;
    }

    public SnackbarWrapper setTextColor(int color) {
        if (topSnackbar != null) {
            topSnackbar.ⁱ(color);
        } else {
            snackbar.setTextColor(color);
        }
        return this;
    }

    public SnackbarWrapper setMaxLines(int maxLines) {
        if (topSnackbar != null) {
            topSnackbar.ﹳ(maxLines);
        } else {
            snackbar.setTextMaxLines(maxLines);
        }
        return this;
    }
}

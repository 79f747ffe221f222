/*
 * Builds a FrameLayout overlay under an activity's root layout in two steps. First, createOverlay
 * finds or inflates the container, works out its placement and returns an OverlayHolder without
 * attaching anything. Then the holder's setContent swaps in the content view and attaches the
 * container, and removeOverlay detaches it again. With the remove option set, createOverlay
 * instead removes the view under the id and returns a holder that holds only the id.
 */
package com.lt.plugin;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * <p>提供加载自定义view至Activity根布局下的方法</p>
 */
public class OverlayHelper {
    public static OverlayHolder createOverlay(ActivityBase context, int viewId, OverlayOptions args) {
        ViewGroup parentGroup = context.getRootLayout();
        if (parentGroup == null)
            return null;
        OverlayHolder holder = new OverlayHolder();
        // A negative viewId asks for a generated id; zero or above is used as given.
        holder.viewId = viewId >= 0 ? viewId : PluginResponder.generateViewId();
        if (args.remove) {
            View view = parentGroup.findViewById(holder.viewId);
            if (view != null)
                parentGroup.removeView(view);
            return holder;
        }
        FrameLayout.LayoutParams lp;
        // A view already under this id must be a FrameLayout with FrameLayout params, since both
        // are cast.
        FrameLayout layout = parentGroup.findViewById(holder.viewId);
        if (layout == null) {
            layout = (FrameLayout) View.inflate(context, R.layout.overlay_container, null);
            layout.setId(holder.viewId);
            layout.setBackgroundColor(Color.WHITE);
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            // A reused container is detached so setContent can attach it again with the changed
            // params.
            parentGroup.removeView(layout);
            lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        }
        // For top 10 the overlay is centered horizontally with a 10 dp top margin. For top -1 and
        // bottom 20 it sits at the bottom with a 20 dp bottom margin and no top margin.
        if (args.top >= 0)
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        else {
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = AppLauncher.dpToPx(context, Math.max(args.bottom, 0));
        }
        lp.topMargin = AppLauncher.dpToPx(context, Math.max(args.top, 0));
        holder.parentGroup = parentGroup;
        holder.overlayContainer = layout;
        holder.layoutParams = lp;
        return holder;
    }

    public static class OverlayOptions implements IPluginModel {
        public int top;
        public int bottom;
        public boolean remove;
    }

    public static class OverlayHolder {
        private int viewId;
        private ViewGroup parentGroup;
        private ViewGroup overlayContainer;
        private FrameLayout.LayoutParams layoutParams;

        public int getViewId() {
            return viewId;
        }

        /**
         * Dropping the container reference means later setContent calls attach nothing.
         */
        public void removeOverlay() {
            if (parentGroup != null && overlayContainer != null) {
                parentGroup.removeView(overlayContainer);
                this.overlayContainer = null;
            }
        }

        public void setContent(View contentView) {
            if (overlayContainer != null) {
                if (contentView != null) {
                    overlayContainer.removeAllViews();
                    overlayContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
            if (parentGroup != null) {
                // The container carries viewId, so finding it means it is already attached and
                // must not be added twice.
                View view = parentGroup.findViewById(viewId);
                if (view == null) {
                    if (overlayContainer != null) {
                        if (layoutParams != null)
                            parentGroup.addView(overlayContainer, layoutParams);
                    }
                }
            }
        }
    }

}

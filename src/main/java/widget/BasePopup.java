/*
 * A PopupWindow that takes the width and height of its content. The caller supplies the content
 * view and shows the popup.
 */
package widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window that wraps its content.
 */
public class BasePopup extends PopupWindow {
    public BasePopup(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

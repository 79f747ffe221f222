package params;

import com.lt.plugin.OverlayHelper;

/**
 * Arguments of a banner call: the overlay's place (top, bottom, remove) and the slot's code id,
 * user and size in pixels.
 */
public class BannerParams extends OverlayHelper.OverlayOptions {
    public String codeId;
    public String userId;
    public int width;
    public int height;
}

package v2;

import com.lt.plugin.IPluginModel;

/**
 * The options of AmapLoc.getCurrentPosition, read from its JSON by field name.
 */
public class LocationOptions implements IPluginModel {
    /** Repeated fixes in the background, with its notification, until stop. */
    public boolean watch;
    /** Seconds between watched fixes. */
    public int watchInterval;
    /** 2 device sensors, 3 battery saving, else high accuracy. */
    public int locationMode;
    /** Seconds, 1 to 60. */
    public int timeOut;
    public boolean notAddress;
    /** Each result is also POSTed here as JSON; relative to the page's URL unless http(s). */
    public String postToUrl;
    public String notifyTitle;
    public String notifyContent;
}

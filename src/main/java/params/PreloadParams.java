package params;

import com.lt.plugin.IPluginModel;

/**
 * Arguments of a preload call: the reward and full-screen requests with their code id lists, how
 * many load at once and the seconds between requests.
 */
public class PreloadParams implements IPluginModel {
    public AdParams reward;
    public AdParams fullScreen;
    public int parallelNum;
    public int requestInterval;
}

package params;

import com.lt.plugin.IPluginModel;

/**
 * Arguments of a splash call: the slot's code id and the load timeout in milliseconds.
 */
public class SplashParams implements IPluginModel {
    public String codeId;
    public int timeout;
}

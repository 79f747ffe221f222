package params;

import com.lt.plugin.IPluginModel;

import java.util.List;

/**
 * Arguments of an ad call: the slot's code id (or, to preload, a list of them), the user and the
 * custom data handed on, the reward and the orientation ("HORIZONTAL" or vertical).
 */
public class AdParams implements IPluginModel {
    public String codeId;
    public List<String> codeIdList;
    public String userId;
    public String customData;
    public String rewardName;
    public int rewardAmount;
    public String orientation;
}

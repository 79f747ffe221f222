package params;

import android.os.Bundle;

/**
 * Reads the reward details that arrive with a reward: name, amount, proposal, and the server's
 * error message and code; a null Bundle reads as empty.
 */
public class RewardExtra {
    private final Bundle extra;

    public RewardExtra(Bundle extra) {
        this.extra = extra != null ? extra : Bundle.EMPTY;
    }

    public String getRewardName() {
        return extra.getString("rewardName");
    }

    public int getRewardAmount() {
        return extra.getInt("rewardAmount");
    }

    public float getRewardPropose() {
        return extra.getFloat("rewardPropose");
    }

    public String getServerErrorMsg() {
        return extra.getString("serverErrorMsg");
    }

    public int getServerErrorCode() {
        return extra.getInt("serverErrorCode");
    }
}

package com.lt.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Splash screen that loads one ad into its container. It leaves when the ad fails and stays while
 * the ad is shown, until the subclass finishes it as the ad closes.
 */
public abstract class SplashActivityBase extends ActivityBase {

    /**
     * Opens the splash; with option true it is fullscreen, over the status bar.
     */
    public static void launch(ActivityBase activity, Class<? extends SplashActivityBase> cls, boolean option, int timeoutMs, String codeId) {
        activity.startActivity(new Intent(activity, cls)
                .putExtra("k_option", option)
                .putExtra("k_timeout", timeoutMs)
                .putExtra("k_codeId", codeId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("k_option", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_splash_ttgm);
        loadSplash(findViewById(R.id.ttgm_splash_container), intent.getStringExtra("k_codeId"), intent.getIntExtra("k_timeout", 5000));
    }

    protected abstract void loadSplash(ViewGroup container, String codeId, int timeoutMs);

    /**
     * False (the ad failed) leaves the splash; true (the ad is shown) keeps it until the ad closes.
     */
    protected void onSplashResult(boolean shown) {
        if (!shown) {
            finish();
        }
    }
}

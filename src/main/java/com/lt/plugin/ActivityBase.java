package com.lt.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's activity that every plugin call receives. It asks for runtime permissions on behalf
 * of the plugins and answers each request through its callback.
 */
public class ActivityBase extends Activity {
    private final SparseArray<ResultCallback<Boolean, Boolean>> permissionCallbacks = new SparseArray<>();
    private int nextRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A notification may open the app with a broadcast to send, such as the one that stops
        // AudioPlayerService. It is sent on the first create only, not again after a rotation.
        Intent intent = getIntent();
        String action = intent.getStringExtra("k_LaunchedBroadCast_Action");
        if (action != null && savedInstanceState == null) {
            sendBroadcast(new Intent(action).setPackage(getPackageName())
                    .putExtra(intent.getStringExtra("k_LaunchedBroadCast_Key"), intent.getStringExtra("k_LaunchedBroadCast_Value")));
        }
    }

    /**
     * The content root, where overlays are placed.
     */
    public FrameLayout getRootLayout() {
        return findViewById(android.R.id.content);
    }

    /**
     * The page's WebView; this activity shows none.
     */
    public WebView getWebView() {
        return null;
    }

    /**
     * Answers (granted, alreadyGranted): at once when every permission is held, else after the
     * user has answered the system's request.
     */
    public void requestPermissions(ResultCallback<Boolean, Boolean> callback, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true, true);
            return;
        }
        int requestCode = nextRequestCode++;
        permissionCallbacks.put(requestCode, callback);
        requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResultCallback<Boolean, Boolean> callback = permissionCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        permissionCallbacks.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted, false);
    }
}

/*
 * Runs plugin calls from a text script inside a Robolectric test, so the plugins run with no
 * device. main passes the script path on and runs Session through JUnit. Session grants the
 * manifest's permissions, opens the shared activity and reads each line as class, method and JSON.
 * Each call goes through invoke, and then runLooper advances the main looper so that late answers
 * are printed before the next line runs.
 */
package com.lt.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.ActivityPredicate;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.PluginCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Example host under Robolectric: it does the host app's part. It opens an ActivityBase, grants the
 * permissions that the manifest asks for, creates each plugin once when first named, reads calls
 * "class method {json}" from the file given (or standard input), invokes them, lets the main
 * looper run and prints every answer and event that reaches the callbacks. Robolectric plays
 * Android: the services and activities that were started are created and started here.
 */
public class ExampleHost {
    public static void main(String[] args) {
        // Set before JUnitCore starts, because RobolectricTestRunner reads it when it loads the
        // Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            // JUnit creates Session itself and passes it no arguments, so the script path reaches
            // run through a system property.
            System.setProperty("example.calls", args[0]);
        }
        // The test failures go to standard error, and the exit code is 0 only when run succeeded.
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        /**
         * Holds one instance per class name, so later lines reuse the same plugin and see whatever
         * state earlier calls left in it.
         */
        private final Map<String, Object> plugins = new HashMap<>();
        private ActivityBase activity;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Granting every requested permission up front means ActivityBase.requestPermissions
            // answers (true, true) at once and never waits on a system dialog.
            String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
            activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
            String file = System.getProperty("example.calls");
            BufferedReader reader = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
            for (String line; (line = reader.readLine()) != null; ) {
                // The split limit of 3 keeps any spaces inside the JSON, so "a.B play {\"x\": 1}"
                // gives ["a.B", "play", "{\"x\": 1}"]. A blank line gives one empty token and is
                // skipped.
                String[] call = line.trim().split("\\s+", 3);
                if (call.length < 2 || call[0].startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                // A call with no JSON gets "{}". Text that is not JSON throws, which ends the run
                // as a test failure.
                invoke(call[0], call[1], new JSONObject(call.length > 2 ? call[2] : "{}"));
                runLooper();
            }
        }

        private void invoke(String className, String method, JSONObject args) throws Exception {
            Object plugin = plugins.get(className);
            if (plugin == null) {
                // The plugin needs a public no-argument constructor, and any reflection failure
                // propagates. initApplication and canHandle run only here, on first use.
                plugin = Class.forName(className).getConstructor().newInstance();
                plugins.put(className, plugin);
                if (plugin instanceof IPluginApplicationInit) {
                    ((IPluginApplicationInit) plugin).initApplication(activity.getApplication());
                }
                if (plugin instanceof ActivityPredicate) {
                    // The answer is only printed, and the call is made whatever it says.
                    System.out.println("  canHandle: " + ((ActivityPredicate) plugin).canHandle(activity));
                }
            }
            String name = plugin.getClass().getSimpleName() + "." + method;
            // The target must be a public method taking exactly (JSONObject, ActivityBase,
            // PluginCallback), otherwise NoSuchMethodException is thrown. An exception thrown
            // inside the plugin arrives wrapped in InvocationTargetException.
            plugin.getClass().getMethod(method, JSONObject.class, ActivityBase.class, PluginCallback.class)
                    .invoke(plugin, args, activity, new PluginCallback() {
                        @Override
                        public void onResult(int errorCode, String result, boolean keep) {
                            // Every answer prints, including the repeated events of a callback
                            // answered with keep true.
                            System.out.println("  " + name + " -> " + errorCode + " " + result + " " + keep);
                        }
                    });
        }

        /** A second of the main looper, in steps that leave room for replies from other threads. */
        private void runLooper() throws Exception {
            ShadowApplication shadowApp = shadowOf(activity.getApplication());
            for (int i = 0; i < 20; i++) {
                // This advances the fake clock by 50 ms and runs what falls due, so twenty rounds
                // cover 1000 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // Robolectric only records startService calls, so each one is taken from the queue
                // and built, created and started here. A service started during startCommand is
                // picked up by the same loop.
                for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
                    Class<? extends android.app.Service> service = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(android.app.Service.class);
                    Robolectric.buildService(service, intent).create().startCommand(0, 1);
                }
                for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
                    System.out.println("  started activity " + intent);
                    // An intent with no component, such as an implicit view intent, is only
                    // printed.
                    if (intent.getComponent() == null) {
                        continue;
                    }
                    Class<? extends android.app.Activity> started = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(android.app.Activity.class);
                    Robolectric.buildActivity(started, intent).setup();
                }
                // This is a real-time pause that gives background threads a chance to post their
                // replies before the next round.
                Thread.sleep(10);
            }
        }
    }
}

package com.selvevo.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.selvevo.mobile.firebase.VoboFirebaseMessagingService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Runs the program in Robolectric as Android would: the backend replacement on loopback with the
 * app's setting pointing at it, the launcher entry, and every activity the app starts, while the
 * main looper and its clock move on.
 */
public class AppRun extends ExternalResource {

    public BackendServer backend;
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Override
    protected void before() {
        backend = BackendServer.start(0, Paths.get("stubs/backend/seed.json"));
        System.setProperty(AppController.BACKEND_BASE_URL, backend.baseUrl());
        // a fresh install: Robolectric renews preferences and files per test, but the app keeps
        // its open database in a static helper
        ((AppController) RuntimeEnvironment.getApplication()).getDbAccess().clearData();
    }

    @Override
    protected void after() {
        System.clearProperty(AppController.BACKEND_BASE_URL);
        backend.stop();
    }

    /** Taps the launcher entry: the enabled launcher alias's target activity. */
    public Activity launch(Intent extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        ActivityInfo entry = entries.get(0).activityInfo;
        launcher.setClassName(entry.packageName, entry.name);
        if (extras != null) {
            launcher.putExtras(extras);
        }
        return start(launcher);
    }

    /** Starts the activity an intent names (an alias stands for its target), as the system does. */
    public Activity start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers a push message to the app's messaging service on a worker thread, as Firebase does. */
    public VoboFirebaseMessagingService push(Map<String, String> data) {
        VoboFirebaseMessagingService service = Robolectric.setupService(VoboFirebaseMessagingService.class);
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
        Thread delivery = new Thread(() -> service.onMessageReceived(message));
        delivery.start();
        waitFor("the push message to be handled", () -> !delivery.isAlive());
        return service;
    }

    /** What any thread of the app throws uncaught while the action runs. */
    public static List<Throwable> crashesDuring(Runnable action) {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            action.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /** One step of the device: due main-looper work, 100 ms of its clock, activities started. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null || next.getAction() == null) {
                start(next);
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Steps until the condition holds; fails after 30 s of real time. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** The newest activity that is not finishing. */
    public Activity current() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Writes what the current activity's window shows to a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

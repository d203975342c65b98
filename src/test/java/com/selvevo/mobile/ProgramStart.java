package com.selvevo.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start command (README): runs the program from its launcher against the backend replacement
 * until its first screen, optionally opens a link (-Dstart.link=URL) and delivers a push message
 * (-Dstart.push="key=value;key=value"), then writes a picture of the screen it reached.
 * Not part of the test run: surefire excludes it unless named with -Dtest=ProgramStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class ProgramStart {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void start() throws Exception {
        System.out.println("Backend: " + app.backend.baseUrl());
        app.launch(null);
        app.waitFor("the first screen", () -> StartTest.firstScreen(app) != null);

        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            app.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        }
        String push = System.getProperty("start.push", "");
        if (!push.isEmpty()) {
            Map<String, String> data = new LinkedHashMap<>();
            for (String pair : push.split(";")) {
                int eq = pair.indexOf('=');
                data.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
            app.push(data);
        }
        for (int i = 0; i < 30; i++) {
            app.step();
        }

        Activity activity = app.current();
        Fragment fragment = StartTest.firstScreen(app);
        File picture = app.screenshot(new File("target/screen.png"));
        System.out.println("Screen: " + activity.getClass().getName()
                + (fragment != null ? " showing " + fragment.getClass().getName() : ""));
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}

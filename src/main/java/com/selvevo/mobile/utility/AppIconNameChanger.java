package com.selvevo.mobile.utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the launcher entry between the app's activity-aliases. Names are full component class
 * names (for example "com.unionactive.unionreach.default_logo"), as SplashActivity and
 * Commons.changeAppIconOrReturnToDefault pass them, and packageName is the package they belong to.
 * setNow enables the active one and then disables each of the others. DONT_KILL_APP keeps the
 * process alive, since both callers go on to start SplashActivity themselves.
 */
public class AppIconNameChanger {

    private static final String TAG = "AppIconNameChanger";

    private final Activity activity;
    private final String activeName;
    private final List<String> disableNames;
    private final String packageName;

    private AppIconNameChanger(Builder builder) {
        this.activity = builder.activity;
        this.activeName = builder.activeName;
        this.disableNames = builder.disableNames;
        this.packageName = builder.packageName;
    }

    public void setNow() {
        PackageManager packageManager = activity.getPackageManager();

        Log.d(TAG, "enabling " + activeName);
        packageManager.setComponentEnabledSetting(
                new ComponentName(packageName, activeName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        for (String name : disableNames) {
            Log.d(TAG, "disabling " + name);
            packageManager.setComponentEnabledSetting(
                    new ComponentName(packageName, name),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String activeName;
        private List<String> disableNames = new ArrayList<>();
        private String packageName;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder activeName(String activeName) {
            this.activeName = activeName;
            return this;
        }

        public Builder disableNames(List<String> disableNames) {
            this.disableNames = disableNames;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AppIconNameChanger build() {
            return new AppIconNameChanger(this);
        }
    }
}

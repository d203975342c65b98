/*
 * Starts VoboFirebaseMessagingService from this service's onCreate, but only when the activity
 * manager does not already list it as running. On Android O and later it uses a foreground start,
 * and a plain start before that. This service binds to nothing and asks not to be recreated after
 * being killed.
 */
package com.selvevo.mobile.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.selvevo.mobile.firebase.VoboFirebaseMessagingService;

public class VoboPushService extends Service {
  @Override
  public void onCreate() {
    super.onCreate();

    if (!isMyServiceRunning(VoboFirebaseMessagingService.class, this)) {
      System.out.println("STARTING VOBO SERVICE");
      Intent firebaseService = new Intent(this, VoboFirebaseMessagingService.class);

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        startService(firebaseService);
      } else {
        ContextCompat.startForegroundService(this, firebaseService);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Do not let the system recreate this service if it gets killed.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Walks the running-services list and returns true on the first entry whose class name equals
   * the given class's fully qualified name, or false when none matches.
   */
  private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }
}

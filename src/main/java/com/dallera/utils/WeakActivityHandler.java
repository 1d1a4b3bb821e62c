/*
 * A Handler that holds its activity only through a WeakReference, so queued messages do not keep
 * the activity reachable.
 */
package com.dallera.utils;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakActivityHandler extends Handler {

  public WeakReference<Activity> activityRef;

  public WeakActivityHandler(Activity activity) {
    super();
    activityRef = new WeakReference<>(activity);
  }

}

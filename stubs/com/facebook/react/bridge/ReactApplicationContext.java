// Stand-in for React Native's ReactApplicationContext (the host program).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
  private Activity currentActivity;

  public ReactApplicationContext(Context context) { super(context.getApplicationContext()); }

  public void addActivityEventListener(ActivityEventListener listener) { activityEventListeners.add(listener); }

  public Activity getCurrentActivity() { return currentActivity; }

  /**
   * Only records the activity here; React Native's also notifies its lifecycle listeners.
   */
  public void onHostResume(Activity activity) { currentActivity = activity; }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}

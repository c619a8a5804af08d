// Stand-in for the video player SDK's orientation helper: only the two lookups the project calls.
package com.longtailvideo.jwplayer.e;

import android.app.Activity;
import android.content.res.Configuration;

public final class b {

  // The screen's orientation as Configuration gives it.
  public static int a(Activity activity) {
    return activity.getResources().getConfiguration().orientation;
  }

  // 1 for landscape, 0 for portrait (and anything else).
  public static int a(int orientation) {
    return orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
  }
}

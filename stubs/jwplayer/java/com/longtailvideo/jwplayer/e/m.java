// Stand-in for the video player SDK's app-info helper: only the version name lookup.
package com.longtailvideo.jwplayer.e;

import android.content.Context;
import android.content.pm.PackageManager;

public final class m {

  // The app's version name, or "Unknown" when the package lookup fails.
  public static String a(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "Unknown";
    }
  }
}

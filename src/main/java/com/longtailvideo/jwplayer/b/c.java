/*
 * Collects a snapshot of host app and device details into a new a_2: the app label, package name,
 * the value of m.a, the secure Android ID, Build.MODEL, whether captions and touch exploration are
 * on, and a comma-joined list of media codec names. Each call queries the package manager, the
 * system services and the codec list again; nothing is cached.
 */
package com.longtailvideo.jwplayer.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.CaptioningManager;

import com.longtailvideo.jwplayer.e.m;

public final class c {

  public static a_2 a(Context context) {

    PackageManager packageManager = context.getPackageManager();
    // If the package lookup fails, only the stack trace is printed; applicationInfo stays null and
    // the label falls back to "Unknown".
    ApplicationInfo applicationInfo = null;
    try {
      applicationInfo =
          packageManager.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    String hostApp =
        (applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo).toString()
            : "Unknown";

    String package_name = context.getPackageName();
    String app_version = m.a(context);
    String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    String manufacturer = Build.MODEL;
    boolean captions = false;
    // The captioning service is only queried from KitKat on, so older devices report captions as
    // false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      final CaptioningManager captioningManager =
          (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
      captions = captioningManager.isEnabled();
    }
    // Whether touch exploration is enabled is what gets reported as the talkback flag.
    boolean talkback =
        ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled();

    String codecs = a();

    return new a_2(hostApp, package_name, app_version, device_id, manufacturer, captions,
        talkback, codecs);
  }

  private static String a() {
    String codecs;
    // Before Lollipop, codecs are listed through the static index API. From Lollipop on, the
    // instance API with ALL_CODECS is used, which includes every codec, not only those for regular
    // playback.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      int count = MediaCodecList.getCodecCount();
      MediaCodecInfo codecInfo[] = new MediaCodecInfo[count];
      for (int i = 0; i < count; i++) {
        codecInfo[i] = MediaCodecList.getCodecInfoAt(i);
      }
      codecs = a(codecInfo);
    } else {
      MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
      MediaCodecInfo codecInfo[] = mediaCodecList.getCodecInfos();
      codecs = a(codecInfo);
    }
    return codecs;
  }

  // Comma-separated list of the codec names
  private static String a(MediaCodecInfo[] codecInfo) {
    String codecs = "";
    for (int i = 0; i < codecInfo.length; i++) {
      MediaCodecInfo inf = codecInfo[i];
      // Every name except the last is followed by a comma, so three codecs give "a,b,c" and an
      // empty array gives an empty string.
      if (i != (codecInfo.length - 1)) {
        codecs += (inf.getName() + ",");
      } else {
        codecs += inf.getName();
      }
    }
    return codecs;
  }
}

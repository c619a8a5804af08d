// Stand-in for the video player SDK's device-info holder: only keeps the eight values b.c gives it.
package com.longtailvideo.jwplayer.b;

public final class a_2 {
  public final String hostApp;
  public final String package_name;
  public final String app_version;
  public final String device_id;
  public final String manufacturer;
  public final boolean captions;
  public final boolean talkback;
  public final String codecs;

  public a_2(String hostApp, String package_name, String app_version, String device_id,
      String manufacturer, boolean captions, boolean talkback, String codecs) {
    this.hostApp = hostApp;
    this.package_name = package_name;
    this.app_version = app_version;
    this.device_id = device_id;
    this.manufacturer = manufacturer;
    this.captions = captions;
    this.talkback = talkback;
    this.codecs = codecs;
  }
}

package com.longtailvideo.jwplayer.b;

import android.os.Handler;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

// Holds a list of queued events and a reference to a web view
public final class f {
  public WebView a;
  /**
   * Writers lock on this instance before adding to the list.
   */
  public List<e> b;
  private Handler handler;

  public f(Handler handler) {
    b = new ArrayList<>();
    this.handler = handler;
  }
}

// Stand-in for the video player SDK's web-view bridge: runs scripts in the web view it is given.
package com.longtailvideo.jwplayer.core;

import android.webkit.WebView;

public final class e_2 {

  // Timer callbacks for the "se" measurement
  public interface a_2 {
    void a();

    void f();
  }

  private final WebView webView;

  public e_2(WebView webView) {
    this.webView = webView;
  }

  // Runs the script in the web view.
  public final void a(String script) {
    webView.loadUrl("javascript:" + script);
  }
}

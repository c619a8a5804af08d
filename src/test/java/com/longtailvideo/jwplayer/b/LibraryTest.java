/*
 * Robolectric tests for the player library's measurement timers, device info, web-view messages,
 * ad tag sequencing and ad JSON parsing, each checking output against literal expected values. The
 * timing tests depend on Robolectric's simulated clock, which SystemClock.sleep advances instead
 * of blocking, so every measured span equals the time slept. Web-view output is captured in one of
 * two ways: from the shadow's last loaded URL, or from an overridden loadUrl. AdTagSequence is
 * driven through anonymous AdTagLoader instances that record each requested tag and each reset in
 * a list, so call order can be asserted.
 */
package com.longtailvideo.jwplayer.b;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.core.e_2;
import com.longtailvideo.jwplayer.d.AdTagLoader;
import com.longtailvideo.jwplayer.d.AdTagSequence;
import com.longtailvideo.jwplayer.e.AdJson;
import com.longtailvideo.jwplayer.e.JsonConvertible;
import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The player-library pieces; readmeExample is the README's library example, run as written. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

  @Test
  public void readmeExample() throws Exception {
    f session = new f(new Handler(Looper.getMainLooper()));
    b timers = new b(new g(session));
    // Under Robolectric, SystemClock.sleep moves the simulated clock forward at once, so these
    // spans come out as exactly 120 ms and 80 ms.
    timers.b(); SystemClock.sleep(120); timers.c();  // pre-ad timer: 120 ms
    timers.d(); SystemClock.sleep(80); timers.e();   // post-ad timer: 80 ms, then "ss" is queued
    assertEquals(1, session.b.size());
    assertEquals("ss", session.b.get(0).a());
    // The expected "200" is the two spans added together: 120 + 80.
    assertEquals("200", session.b.get(0).c.get("sff"));

    JSONObject ad = new JSONObject("{\"client\":\"googima\",\"adposition\":\"mid\",\"offset\":\"12.5\"}");
    assertEquals(AdSource.IMA, AdJson.parseAdSource(ad));
    assertEquals(AdPosition.MID, AdJson.parseAdPosition(ad));
    // An offset of "12.5" seconds is expected back as 12500 milliseconds, "googima" as IMA and
    // "mid" as MID.
    assertEquals(12500, AdJson.parseTimeMillis(ad.getString("offset")));

    List<String> requested = new ArrayList<>();
    AdTagSequence ads = new AdTagSequence(new AdTagLoader() {
      String tag;
      @Override public void setAdTag(String t, String x, String y) { tag = t; }
      @Override public void requestAds() { requested.add(tag); }
      @Override public void reset() {}
    }, "https://ads.example/1.xml", "https://ads.example/2.xml");
    ads.onAdComplete();                              // first ad done: the second tag is requested
    // The first tag is expected in the list before any completion, so a single onAdComplete call
    // is enough to see both tags.
    assertEquals(asList("https://ads.example/1.xml", "https://ads.example/2.xml"), requested);

    WebView webView = new WebView(RuntimeEnvironment.getApplication());
    j messages = new j();
    messages.a = new e_2(webView);
    messages.a(1);                                   // landscape
    // The "javascript:" scheme is added by e_2.a, which loads the script through the web view's
    // loadUrl.
    assertEquals("javascript:playerInstance.trigger('mobile-sdk-lt', {\"o\":1});",
        shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void timers() {
    f s = new f(null);
    b t = new b(new g(s));
    t.b(); SystemClock.sleep(10); t.c(); t.d(); t.e();
    t.d(); SystemClock.sleep(50); t.e();             // TTFF recorded: nothing more until b()
    // The expected text has no entry for the 50 ms span, and the second "ss" carries sff=30,
    // counted from this new b() call only.
    t.b(); SystemClock.sleep(30); t.c(); t.d(); t.e();
    t.a(); SystemClock.sleep(40); t.f();
    // Back-to-back calls add nothing, so the expected values are 10 + 0, 30 + 0, and 40 for the
    // a()/f() pair.
    assertEquals("ss sff=10 ss sff=30 se sst=40", text(s));
    s.a = new WebView(RuntimeEnvironment.getApplication());
    t.a(); t.f();                                    // a web view is attached: nothing is queued
    assertEquals(3, s.b.size());
  }

  /**
   * Builds one space-separated string from every queued entry, with braces stripped from its c, so
   * an entry printing as ss and {sff=10} becomes "ss sff=10".
   */
  static String text(f s) {
    String out = "";
    for (e ev : s.b) {
      out += (out.isEmpty() ? "" : " ") + ev.a() + " " + ev.c.toString().replaceAll("[{}]", "");
    }
    return out;
  }

  @Test
  public void deviceInfo() {
    Context app = RuntimeEnvironment.getApplication();
    // The expected codec text lists the names comma-joined, in the order they were added here:
    // c.x,c.y.
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c.x").build());
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c.y").build());
    // Touch exploration is switched on so that the expected talkback value is true; captions are
    // left off and expected false.
    shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
        .setTouchExplorationEnabled(true);
    a_2 info = c.a(app);
    assertEquals("Clouds TV com.alvevik.cloudstvrwanda 1.0 c.x,c.y false true", info.hostApp + " "
        + info.package_name + " " + info.app_version + " " + info.codecs + " " + info.captions + " " + info.talkback);
  }

  @Test
  public void messages() {
    List<String> sent = new ArrayList<>();
    j m = new j();
    m.a(true);                                       // no e_2 yet: dropped
    RuntimeEnvironment.setQualifiers("+land");
    Activity act = Robolectric.setupActivity(Activity.class);
    // The overridden loadUrl strips the trigger prefix, so each recorded entry is only the payload
    // and its closing "});".
    m.a = new e_2(new WebView(act) {
      @Override public void loadUrl(String url) { sent.add(url.replace("javascript:playerInstance.trigger('mobile-sdk-lt', ", "")); }
    });
    h o = new h(act, m);
    // The expected messages follow the +land and +port qualifiers, not the angles passed. 80 and
    // 100 under +land yield a single {"o":1}, and 0 under +port yields {"o":0}.
    o.d.onOrientationChanged(80);
    o.d.onOrientationChanged(100);                   // same screen orientation: nothing new
    RuntimeEnvironment.setQualifiers("+port");
    o.d.onOrientationChanged(0);
    m.a(true);
    m.b(2);
    // Only the accepted values reach the web view: a(true) is sent as cs 1 and b(2) as cx 2. a(2)
    // and b(4) must throw instead.
    assertThrows(IllegalArgumentException.class, () -> m.a(2));
    assertThrows(IllegalArgumentException.class, () -> m.b(4));
    assertEquals(asList("{\"o\":1});", "{\"o\":0});", "{\"cs\":1});", "{\"cx\":2});"), sent);
  }

  @Test
  public void adTagSequence() {
    List<String> log = new ArrayList<>();
    AdTagLoader loader = new AdTagLoader() {
      String tag;
      @Override public void setAdTag(String t, String x, String y) { tag = t; }
      @Override public void requestAds() { log.add(tag); }
      @Override public void reset() { log.add("reset"); }
    };
    AdTagSequence s = new AdTagSequence(loader, "1", "2", "3");
    String last = "";
    for (int i = 0; i < 3; i++) {
      last += s.isLastAd() + " ";
      s.onAdComplete();
    }
    assertEquals("false false true ", last);
    // The expected log shows tag 1 requested at construction. Each completion then adds a reset
    // followed by the next tag, and the third completion adds only a reset.
    assertEquals(asList("1", "reset", "2", "reset", "3", "reset"), log);
    s = new AdTagSequence(loader, "4", "5");
    assertFalse(s.isLastAd());
    s.skipRemaining();
    assertTrue(s.isLastAd());
    // After skipRemaining, completion only resets, so tag 5 is never requested and the log gains
    // just "4" and "reset".
    s.onAdComplete();
    assertEquals(asList("1", "reset", "2", "reset", "3", "reset", "4", "reset"), log);
  }

  @Test
  public void adJson() throws Exception {
    assertNull(AdJson.toJsonArray(null));
    JSONObject x = new JSONObject("{\"k\":1}");
    assertEquals("[{\"k\":1},{}]", AdJson.toJsonArray(asList((JsonConvertible) () -> x, () -> new JSONObject())).toString());
    JSONObject none = new JSONObject();
    // A JSON object with neither key falls back to VAST and PRE.
    assertEquals(AdSource.VAST, AdJson.parseAdSource(none));
    assertEquals(AdPosition.PRE, AdJson.parseAdPosition(none));
    // Client matching is case-sensitive: "googima" is accepted above, but "Googima" must throw.
    assertThrows(IllegalArgumentException.class, () -> AdJson.parseAdSource(new JSONObject("{\"client\":\"Googima\"}")));
  }
}

// Stand-in for the video player SDK's JSON interface: only toJson().
package com.longtailvideo.jwplayer.e;

import org.json.JSONObject;

public interface JsonConvertible {
  JSONObject toJson();
}

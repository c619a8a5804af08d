// Stand-in for the video player SDK's advertising config: an empty base type.
package com.longtailvideo.jwplayer.media.ads;

public abstract class AdvertisingBase {
}

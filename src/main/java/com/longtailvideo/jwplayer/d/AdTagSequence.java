/*
 * Feeds an AdTagLoader a fixed list of ad tags one at a time. The constructor loads the first tag
 * at once. Each onAdComplete resets the loader, advances the shared index and loads the next tag
 * while any remain. skipRemaining moves the index past the end so no further tag loads.
 */
package com.longtailvideo.jwplayer.d;

import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Used for sequentially loading ad tags sets via {@link AdTagLoader}.
 */
public final class AdTagSequence implements AdController {
    private AdTagLoader loader;
    private String[] tags;
    /**
     * Position of the current tag; it can pass tags.length after skipRemaining or repeated
     * completions.
     */
    private int index = 0;

    private void loadTag(int index) {
        loader.setAdTag(tags[index], "", "");
        loader.requestAds();
    }

    public AdTagSequence(AdTagLoader loader, String... tags) {
        this.loader = loader;
        this.tags = tags;
        loadTag(index);
    }

    @Override
    public final void reset() {}

    @Override
    public final void setStartTimes(List<Float> startTimes) {}

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isLastAd() {
        // True from the final tag onward: with three tags, index 2 or more.
        return index > tags.length - 2;
    }

    @Override
    public final boolean isAdPaused() {
        return false;
    }

    @Override
    public final boolean isAdBuffering() {
        return false;
    }

    @Override
    public final boolean isAdSkipped() {
        return false;
    }

    @Override
    public final void onAdComplete() {
        loader.reset();
        index += 1;
        if (index < tags.length) {
            loadTag(index);
        }
    }

    @Override
    public final void skipRemaining() {
        index = tags.length;
    }

    @Override
    public final void setAdvertising(AdvertisingBase advertisingConfig, List<PlaylistItem> playlist) {}
}

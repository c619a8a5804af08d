package com.longtailvideo.jwplayer.b;

/**
 * Implementations receive the screen orientation each time it changes.
 */
public abstract class i {
  // Called with the new screen orientation
  public abstract void a(int newOrientation);
}

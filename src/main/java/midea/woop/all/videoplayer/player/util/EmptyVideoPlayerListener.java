/*
 * Implements every VideoPlayerListener callback as an empty method, so a caller can pass this
 * wherever a listener is required, or subclass it and override only the events it cares about.
 */
package midea.woop.all.videoplayer.player.util;

import midea.woop.all.videoplayer.player.VideoPlayer;
import midea.woop.all.videoplayer.player.VideoPlayerListener;

public class EmptyVideoPlayerListener implements VideoPlayerListener {

  @Override
  public void onAudioOnlyChanged(VideoPlayer player, boolean enabled) {

  }

  /**
   * This is the only callback without a player argument, so an override cannot tell from the call
   * which player the percentage belongs to.
   */
  @Override
  public void onBufferUpdate(int percent) {

  }

  @Override
  public void onPaused(VideoPlayer player) {

  }

  @Override
  public void onRotationLockChanged(VideoPlayer player, boolean locked) {

  }



  @Override
  public void onCompletion(VideoPlayer player) {

  }

  @Override
  public void onStarted(VideoPlayer player) {

  }

  @Override
  public void onZoomChanged(VideoPlayer player, boolean zoomed) {

  }

  @Override
  public void onFloatChanged(VideoPlayer player, boolean floating) {

  }

  @Override
  public void onPrepared(VideoPlayer player) {

  }

  /**
   * Errors are dropped here; a subclass must override this to see them.
   */
  @Override
  public void onError(VideoPlayer player, Exception error) {

  }

  @Override
  public void onPreparing(VideoPlayer player) {

  }

  @Override
  public void onNext(VideoPlayer player) {

  }

  @Override
  public void onViewportChanged(VideoPlayer player, float pivotX, float pivotY, float width, float height, float videoWidth) {

  }

  @Override
  public void onPauseClicked(VideoPlayer player, boolean paused) {

  }

  @Override
  public void onControlsVisibilityChanged(VideoPlayer player, boolean controlsVisible) {

  }

  @Override
  public void onPrevious(VideoPlayer player) {

  }
}

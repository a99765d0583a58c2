package midea.woop.all.videoplayer.player.util;

import midea.woop.all.videoplayer.player.VideoPlayer;
import midea.woop.all.videoplayer.player.VideoPlayerListener;

/**
 * No-op implementation of every VideoPlayerListener callback, so subclasses override only the
 * events they need. Any method added to the interface also needs an empty body here, or this class
 * stops compiling.
 */
public class EmptyVideoPlayerListener implements VideoPlayerListener {

  @Override
  public void onBufferingChanged(VideoPlayer player, boolean loading) {

  }

  @Override
  public void onBufferUpdate(int percent) {

  }

  @Override
  public void onCompletion(VideoPlayer player) {

  }

  @Override
  public void onControlsVisibilityChanged(VideoPlayer player, boolean controlsVisible) {

  }



  @Override
  public void onStart(VideoPlayer player) {

  }

  @Override
  public void onStop(VideoPlayer player) {

  }

  @Override
  public void onPlayingChanged(VideoPlayer player, boolean mute) {

  }

  @Override
  public void onMuteChanged(VideoPlayer player, boolean mute) {

  }

  @Override
  public void onRelease(VideoPlayer player) {

  }

  @Override
  public void onError(VideoPlayer player, Exception error) {

  }

  @Override
  public void onPrepared(VideoPlayer player) {

  }

  @Override
  public void onSeekComplete(VideoPlayer player) {

  }

  @Override
  public void onViewportChanged(VideoPlayer player, float scaleX, float scaleY, float scale, float offsetX, float offsetY) {

  }

  @Override
  public void onFullscreenChanged(VideoPlayer player, boolean fullscreen) {

  }

  @Override
  public void onLockChanged(VideoPlayer player, boolean lockEnabled) {

  }

  @Override
  public void onReset(VideoPlayer player) {

  }
}

package midea.woop.all.videoplayer.player;

/**
 * Callbacks that report a VideoPlayer's state changes. Implementations must define every method;
 * extend EmptyVideoPlayerListener to override only the needed events. onBufferUpdate is the only
 * callback without a player argument, so a listener shared by several players cannot tell which
 * one reported the percentage.
 */
public interface VideoPlayerListener {
  /**
   * Called when the loading realtime status changes
   */
  void onBufferingChanged(VideoPlayer player, boolean loading);

  /**
   * Called when player end is reached
   */
  void onCompletion(VideoPlayer player);

  /**
   * Called when controls has been toggled
   */

  void onControlsVisibilityChanged(VideoPlayer player, boolean controlsVisible);

  /**
   * Called when the player was started
   */

  void onStart(VideoPlayer player);


  /**
   * Called when the player was stopped
   */

  void onStop(VideoPlayer player);

  /**
   * Called when the player is released
   */
  void onRelease(VideoPlayer player);


  /**
   * Called with the current buffering percentage
   */
  void onBufferUpdate(int percent);

  /**
   * Called when an error occurred while trying to read the video source
   */
  void onError(VideoPlayer player, Exception error);


  /**
   * Called when the playing status has changed
   */
  void onPlayingChanged(VideoPlayer player, boolean mute);


  /**
   * Called when the mute status has changed
   */
  void onMuteChanged(VideoPlayer player, boolean mute);


  /**
   * Called when the video was prepared
   */
  void onPrepared(VideoPlayer player);

  /**
   * Called when the seek was complete
   */
  void onSeekComplete(VideoPlayer player);

  /**
   * Called when something changed the viewport size to a new scale/offsetX/offsetY
   */
  void onViewportChanged(VideoPlayer player, float scaleX, float scaleY, float scale, float offsetX, float offsetY);


  /**
   * Called when something changed the fullscreen state
   */
  void onFullscreenChanged(VideoPlayer player, boolean fullscreen);

  /**
   * Called when something changed the interface lock state
   */
  void onLockChanged(VideoPlayer player, boolean lockEnabled);

  /**
   * Called when the player has been reset to the default state
   */
  void onReset(VideoPlayer player);
}

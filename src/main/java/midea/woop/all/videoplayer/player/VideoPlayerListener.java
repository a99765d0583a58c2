package midea.woop.all.videoplayer.player;

/**
 * Callbacks that report a VideoPlayer's state changes. Implementations must define every method;
 * extend EmptyVideoPlayerListener to override only the needed events. onBufferUpdate is the only
 * callback without a player argument, so a listener shared by several players cannot tell which
 * one reported the percentage.
 */
public interface VideoPlayerListener {
  /**
   * Called when the audio only button was tapped
   */
  void onAudioOnlyChanged(VideoPlayer player, boolean enabled);

  /**
   * Called when the player was paused
   */
  void onPaused(VideoPlayer player);

  /**
   * Called when the rotation lock was turned on or off
   */

  void onRotationLockChanged(VideoPlayer player, boolean locked);

  /**
   * Called when player end is reached
   */

  void onCompletion(VideoPlayer player);


  /**
   * Called when the player was started
   */

  void onStarted(VideoPlayer player);

  /**
   * Called when the video was prepared
   */
  void onPrepared(VideoPlayer player);


  /**
   * Called with the current buffering percentage
   */
  void onBufferUpdate(int percent);

  /**
   * Called when an error occurred while trying to read the video source
   */
  void onError(VideoPlayer player, Exception error);


  /**
   * Called when a pinch zoom or pan has ended (true) or the video was fitted anew (false)
   */
  void onZoomChanged(VideoPlayer player, boolean zoomed);


  /**
   * Called when the float button was tapped
   */
  void onFloatChanged(VideoPlayer player, boolean floating);


  /**
   * Called when the video starts preparing
   */
  void onPreparing(VideoPlayer player);

  /**
   * Called when the next button was tapped
   */
  void onNext(VideoPlayer player);

  /**
   * Called when the video was fitted to a width x height surface, with the zoom pivot and the
   * video's width
   */
  void onViewportChanged(VideoPlayer player, float pivotX, float pivotY, float width, float height, float videoWidth);


  /**
   * Called when the pause button was tapped
   */
  void onPauseClicked(VideoPlayer player, boolean paused);

  /**
   * Called when the controls were shown or hidden
   */
  void onControlsVisibilityChanged(VideoPlayer player, boolean controlsVisible);

  /**
   * Called when the previous button was tapped
   */
  void onPrevious(VideoPlayer player);
}

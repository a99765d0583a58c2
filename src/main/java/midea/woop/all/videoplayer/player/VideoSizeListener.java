package midea.woop.all.videoplayer.player;

/**
 * Package-private, so only classes in this package can implement it.
 */
interface VideoSizeListener {
  /**
   * Called when the video size has changed
   */
  void onSizeChanged(int width, int height);
}

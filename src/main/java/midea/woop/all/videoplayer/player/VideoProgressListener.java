package midea.woop.all.videoplayer.player;

/**
 * Package-private, so only classes in this package can implement it.
 */
interface VideoProgressListener {
  /**
   * Called with the playback position and the duration, in milliseconds, as playback goes on
   */
  void onProgressUpdate(int position, int duration);
}

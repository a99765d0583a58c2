/*
 * Shows timed caption text over a video by polling the MediaPlayer's position. Attaching to a
 * window schedules run after 300 ms. run then reposts itself every 50 ms until detaching removes
 * it, and each pass shows the cue active at the player's current position.
 */
package midea.woop.all.videoplayer.player.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Map;
import java.util.TreeMap;

public class CaptionsView extends AppCompatTextView implements Runnable {
  private TreeMap<Long, Cue> cues;
  private MediaPlayer player;

  public CaptionsView(Context ctx, AttributeSet as) {
    super(ctx, as);

  }

  public void setCaptionsViewLoadListener(CaptionsLoadListener listener) {

  }

  /**
   * Walks cues in ascending start-time order and stops at the first that starts after currentTime.
   * The last started cue not yet ended wins, so cues at 1000 (ending 3000) and 2000 (ending 2500)
   * give the second at 2200 and the first at 2700. It returns "" when none is active.
   */
  private String getCueText(long currentTime) {
    String text = "";
    for (Map.Entry<Long, Cue> entry : cues.entrySet()) {
      if (currentTime < entry.getKey()) {
        break;
      } else if (currentTime < entry.getValue().endTime) {
        text = entry.getValue().text;
      }
    }
    return text;
  }

  public void setPlayer(MediaPlayer player) {
    this.player = player;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    postDelayed(this, 300);
    setShadowLayer(6, 6, 6, Color.BLACK);

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(this);
  }

  @Override
  public void run() {
    if (player != null && cues != null) {
      setText(Html.fromHtml("" + getCueText(player.getCurrentPosition())));
    }
    postDelayed(this, 50);
  }


  static class Cue {
    long endTime;
    String text;
  }

  public interface CaptionsLoadListener {
  }


}

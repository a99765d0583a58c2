package midea.woop.all.videoplayer.player.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerUtils {

  /**
   * Formats the time in milliseconds as hh:mm:ss, or mm:ss when under an hour.
   *
   * @param timeMillis   Time in milliseconds to format
   * @param showNegative Whether to prefix the result with "-"
   * @return Formatted time
   */
  public static String formatTime(long timeMillis, boolean showNegative) {
    // Each value is the whole duration in that unit, not a remainder, so the lower fields subtract
    // the next larger unit. A negative timeMillis yields negative fields; pass the magnitude and
    // use showNegative for the sign.
    final long hours = TimeUnit.MILLISECONDS.toHours(timeMillis);
    final long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis);
    final long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis);

    if (hours > 0) {
      // 3,725,000 ms gives 1 h, 62 min and 3725 s, printed as 01:02:05.
      return String.format(Locale.getDefault(), "%s%02d:%02d:%02d",
              showNegative ? "-" : "", hours, minutes - TimeUnit.HOURS.toMinutes(hours),
              seconds - TimeUnit.MINUTES.toSeconds(minutes));
    }
    // 65,000 ms gives 01:05; minutes stay below 60 on this branch.
    return String.format(Locale.getDefault(), "%s%02d:%02d",
            showNegative ? "-" : "", minutes, seconds - TimeUnit.MINUTES.toSeconds(minutes));
  }

  /**
   * Resolves a drawable from the current theme
   *
   * @param ctx     Context
   * @param attr    Attr of the drawable
   * @return        Drawable or null if drawable with given attr not found
   */
  public static Drawable getThemeDrawable(Context ctx, int attr) {
    return resolveThemeDrawable(ctx, attr, null);
  }

  private static Drawable resolveThemeDrawable(Context ctx, int attr, Drawable fallbackDrawable)
  {
    TypedArray ta = ctx.getTheme().obtainStyledAttributes(new int[] { attr });
    Drawable d;
    try
    {
      // If reading the attribute throws, the array is still recycled before null is returned.
      d = ta.getDrawable(0);
    }
    catch (Throwable ignore)
    {
      ta.recycle();
      return null;
    }
    if (d == null && fallbackDrawable != null)
      d = fallbackDrawable;
    try
    {
      ta.recycle();
    }
    catch (Throwable ignore)
    {
      // Retry once; a second failure propagates
      ta.recycle();
    }
    return d;
  }
}

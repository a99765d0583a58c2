package midea.woop.all.videoplayer;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Draws and measures its text in the given Typeface, whatever the family name says.
 */
public class TypefaceSpan extends android.text.style.TypefaceSpan {

    private final Typeface typeface;

    public TypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    /**
     * Drawing and measuring both take the typeface, so text is laid out at the widths it is drawn
     * with.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}

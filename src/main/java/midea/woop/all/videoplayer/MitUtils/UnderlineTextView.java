package midea.woop.all.videoplayer.MitUtils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows its text underlined, like a link.
 */
public class UnderlineTextView extends AppCompatTextView {

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The OR keeps whatever paint flags are already set and adds only the underline.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}

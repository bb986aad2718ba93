package android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obtetro.app.utils.TypefaceUtils;

/**
 * A TextView that draws its text with the app's icon font.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceUtils.setTypeface(this);
    }
}

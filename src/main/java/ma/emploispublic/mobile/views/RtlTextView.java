/*
 * Swaps the left and right compound drawables whenever the app locale is RTL, reading the locale
 * anew on each call, with no check of platform RTL support.
 */
package ma.emploispublic.mobile.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ma.emploispublic.mobile.common.LocaleHelper;

public class RtlTextView extends AppCompatTextView  {

    public RtlTextView(Context context) {
        super(context);
    }

    public RtlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {

        boolean isRtl = LocaleHelper.getInstance().isRtl();
        if(isRtl) {
            // For example, an icon passed as left is drawn on the right.
            super.setCompoundDrawables(right, top, left, bottom);
        }else {
            super.setCompoundDrawables(left, top, right, bottom);
        }
    }
}

/*
 * Swaps the left and right compound drawables when the app locale is RTL but Utils reports no
 * drawable RTL support; otherwise the drawables pass through unchanged. On API 17 only, init also
 * copies the configuration's layout direction onto the view.
 */
package ma.emploispublic.mobile.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.common.LocaleHelper;

public class MyCheckedTextView extends AppCompatCheckedTextView {

    public MyCheckedTextView(Context context) {
        super(context);
        init();
    }

    public MyCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Android 4.2 only: apply the configuration's layout direction
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Both checks run on every call, so drawables set after a locale change follow the new
        // direction.
        boolean supportsDrawableRTL = Utils.isRTLSupported();
        boolean isRtl = LocaleHelper.getInstance().isRtl();

        if(!supportsDrawableRTL && isRtl) {
            // For example, a checkmark passed as right is drawn on the left.
            super.setCompoundDrawables(right, top, left, bottom);
        }else {
            super.setCompoundDrawables(left, top, right, bottom);
        }
    }
}

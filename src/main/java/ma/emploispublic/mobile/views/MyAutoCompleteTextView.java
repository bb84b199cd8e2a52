/*
 * Turns an auto-complete field into a tap-to-open picker. init removes the key listener, puts a
 * down arrow at the trailing edge with a blank spacer of equal size opposite it, and registers the
 * view as its own touch listener. Lifting a finger calls openDropDown, which toggles the
 * suggestion list using the popupShown flag that setText resets. The intrinsic-bounds drawable
 * setter is ignored, so the drawables set by init stay.
 */
package ma.emploispublic.mobile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.adapters.BaseSearchAdapter;
import ma.emploispublic.mobile.common.LocaleHelper;

public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView implements View.OnTouchListener {

    private Drawable arrowDrawable;
    private boolean isRtl = false;
    private boolean popupShown;

    public MyAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets filtering run for any text length, including empty text.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            openDropDown();
            // Consuming the up event keeps the widget's own cursor and selection handling from
            // running; other actions go to onTouchEvent.
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    @SuppressWarnings("rawtypes")
    protected void openDropDown() {
        // popupShown is this view's own toggle flag; it is cleared here and by setText. A list
        // closed by a tap outside or the back key counts as closed.
        if (popupShown && isPopupShowing()) {
            dismissDropDown();
            popupShown = false;
        } else {
            // Only these two adapter kinds open the list. With any other adapter, or none, a tap
            // does nothing and popupShown stays false.
            if (getAdapter() instanceof BaseSearchAdapter) {
                ((BaseSearchAdapter) getAdapter()).resetData();
                showDropDown();
                requestFocus();
                popupShown = true;
            }else if(getAdapter() instanceof ArrayAdapter){
                showDropDown();
                requestFocus();
                popupShown = true;
            }
        }
    }

    private void init() {
        isRtl = LocaleHelper.getInstance().isRtl();
        int inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
        arrowDrawable = new InsetDrawable(drawable, inset);
        // Bounds include the inset on each side: a 24px icon with a 30px inset (10dp at density 3)
        // gives an 84px square.
        arrowDrawable.setBounds(0, 0, drawable.getIntrinsicWidth() + inset * 2, drawable.getIntrinsicHeight() + inset * 2);
        // empty placeholder on the opposite side so the text stays centered
        TextDrawable textDrawable = TextDrawable.builder().beginConfig().width(arrowDrawable.getIntrinsicWidth()).height(arrowDrawable.getIntrinsicHeight()).endConfig().buildRect("", Color.TRANSPARENT);
        textDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());

        if (isRtl) {
            // In RTL the arrow takes the left slot and the spacer the right, mirroring the LTR
            // layout below.
            super.setCompoundDrawables(arrowDrawable, null, textDrawable, null);
        } else {
            super.setCompoundDrawables(textDrawable, null, arrowDrawable, null);
        }
        setSingleLine();
        setOnTouchListener(this);

        // disable keyboard
        setKeyListener(null);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Any text set, such as a chosen item, makes the next tap open the list instead of trying
        // to close it.
        popupShown = false;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // do nothing
    }
}

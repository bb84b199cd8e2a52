/*
 * Picker variant of MyAutoCompleteTextView whose list opens only on a tap. The parent's
 * constructor runs its own init first. This init then replaces the parent's touch listener with
 * one that feeds events to a gesture detector and calls openDropDown when the detector reports a
 * single tap up.
 */
package ma.emploispublic.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public class MySpinnerView extends MyAutoCompleteTextView {

    private GestureDetectorCompat gesture;

    public MySpinnerView(Context context) {
        super(context);
        init();
    }

    public MySpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setKeyListener(null);
        gesture = new GestureDetectorCompat(getContext(), new SingleTapConfirm());
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only onSingleTapUp returns true, so the list toggles when a finger lifts after a
                // tap, not when a press starts a scroll; onSingleTapConfirmed is delivered later and
                // never reaches this result.
                if (gesture.onTouchEvent(event)) {
                    openDropDown();
                    return true;
                } else {
                    // Unclaimed events fall through to the view's normal touch handling.
                    return false;
                }
            }
        });
    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Not claiming the down event makes the detector return false for it, so the view
            // still receives the press.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }
    }
}

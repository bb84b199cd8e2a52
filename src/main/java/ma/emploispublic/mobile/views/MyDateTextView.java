/*
 * Date field in dd/MM/yyyy form that keeps its text and mDate in step: onTextChanged reparses the
 * text on every change, giving null when it doesn't parse. A tap opens a DatePickerDialog seeded
 * from mDate or today. onDateSet writes the chosen day back as text, which passes through
 * onTextChanged again. When text input is allowed, only touches on the trailing arrow open the
 * picker.
 */
package ma.emploispublic.mobile.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.common.LocaleHelper;

public class MyDateTextView extends EditText implements View.OnTouchListener, DatePickerDialog.OnDateSetListener {

    private Drawable arrowDrawable;
    private boolean isRtl = false;
    private DateFormat mDateFormat;
    private Date mDate;

    /**
     * False makes every touch open the picker; true leaves touches outside the arrow to normal
     * editing.
     */
    private boolean mAllowTextInput = false;

    public MyDateTextView(Context context) {
        super(context);
        init();
    }

    public MyDateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyDateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Hit test on the arrow region, whose width is bounds.right. In LTR, with width 400, no
        // padding and bounds.right 58, it accepts x > 342; in RTL it accepts x < 58.
        boolean allowTouch = isRtl ? motionEvent.getX() < (getPaddingLeft() + arrowDrawable.getBounds().right) : motionEvent.getX() > (getWidth() - getPaddingRight() - arrowDrawable.getBounds().right);
        if (mAllowTextInput && !allowTouch) {
            return false;
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            Calendar calendar = Calendar.getInstance();
            // Empty or unparsable text leaves mDate null, so the dialog starts at the current
            // date.
            if (mDate != null) {
                calendar.setTime(mDate);
            }
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(view.getContext(), this, year, month, day).show();
        }
        // Every event on this path is consumed, so the EditText never handles these touches
        // itself.
        return true;
    }


    private void init() {
        // onTextChanged can run from the superclass constructor before this line, while
        // mDateFormat is still null, and parseDate returns null then. The next line parses any
        // initial text once the format exists.
        mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        mDate = parseDate(getText().toString());

        isRtl = LocaleHelper.getInstance().isRtl();
        int inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
        arrowDrawable = new InsetDrawable(drawable, inset);
        arrowDrawable.setBounds(0, 0, drawable.getIntrinsicWidth() + inset * 2, drawable.getIntrinsicHeight() + inset * 2);
        if (isRtl) {
            super.setCompoundDrawables(arrowDrawable, null, null, null);
        } else {
            super.setCompoundDrawables(null, null, arrowDrawable, null);
        }
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        setOnTouchListener(this);
    }

    /**
     * Fills the slot opposite the arrow (left in LTR, right in RTL) and keeps the other three
     * drawables. The direction is read at call time, not taken from the value cached by init.
     */
    public void setLeftTextDrawable(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        final Drawable[] drawablesPrev = getCompoundDrawables();
        if (LocaleHelper.getInstance().isRtl()) {
            super.setCompoundDrawables(drawablesPrev[0], drawablesPrev[1], drawable, drawablesPrev[3]);
        } else {
            super.setCompoundDrawables(drawable, drawablesPrev[1], drawablesPrev[2], drawablesPrev[3]);
        }
    }

    public Date getDate() {
        return mDate;
    }

    public boolean isAllowTextInput() {
        return mAllowTextInput;
    }

    public void setAllowTextInput(boolean allowTextInput) {
        this.mAllowTextInput = allowTextInput;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mDate = calendar.getTime();
        // setText triggers onTextChanged, which replaces mDate with the value parsed from the
        // formatted text: that day at midnight in the default time zone.
        setText(formatDate());
        setSelection(getText().length());
    }

    private String formatDate() {
        return mDateFormat.format(mDate);
    }

    private Date parseDate(String text) {
        if (mDateFormat == null) {
            return null;
        }
        try {
            // Empty or partial text such as "12/05" throws ParseException and yields null.
            return mDateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text == null) {
            mDate = null;
        } else {
            mDate = parseDate(text.toString());
        }
    }
}

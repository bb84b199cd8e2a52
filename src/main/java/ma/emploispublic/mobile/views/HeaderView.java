/*
 * Draws a thin gray horizontal rule at mid-height on each side of the text, leaving a gap around
 * it. Every constructor calls init, which builds the paint and gap size once in pixels. onDraw
 * draws the text first, then measures it and computes the line lengths on each draw.
 */
package ma.emploispublic.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import ma.emploispublic.mobile.R;

public class HeaderView extends TextView {

    private Paint mPaint;
    private Rect textBound = new Rect();
    private float mTextPadding;

    public HeaderView(Context context) {
        super(context);
        init();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.gray));
        // 0.5dp converted to pixels, so the rule keeps the same physical thickness on every screen
        // density.
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(lineWidth);
        // Total gap, split across both sides of the text: about 10dp each when the text is
        // centered.
        mTextPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // measure the text bounding box
        TextPaint textPaint = getPaint();
        String text = getText().toString();
        textPaint.getTextBounds(text, 0, text.length(), textBound);


        // get dimensions of view
        int height = getHeight();
        int width = getWidth();


        // draw a horizontal line on each side of the text
        float lineWidth = width - (float) textBound.width() - mTextPadding;
        float y = (float) height / 2;
        canvas.drawLine(0, y, lineWidth / 2, y, mPaint);
        canvas.drawLine(width - lineWidth / 2, y, width, y, mPaint);

    }
}

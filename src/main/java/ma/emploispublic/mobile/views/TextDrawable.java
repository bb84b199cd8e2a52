/*
 * Draws a filled rectangle through ShapeDrawable and then paints a text centred on its bounds. The
 * Builder collects the size, text colour, font and font size, and buildRect passes it, with the
 * text and fill colour, to the private constructor. The constructor copies these values once, so
 * changing the builder afterwards leaves drawables already built unchanged.
 */
package ma.emploispublic.mobile.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A rectangle of one colour with a text centred in it, built through
 * builder().beginConfig()...endConfig().buildRect(text, color).
 */
public class TextDrawable extends ShapeDrawable {

    /**
     * Kept apart from the shape's own paint (getPaint()), which holds the fill colour;
     * anti-aliasing smooths the glyph edges.
     */
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final int mWidth;
    private final int mHeight;

    private TextDrawable(Builder builder, String text, int color) {
        super(new RectShape());
        getPaint().setColor(color);
        mText = text;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // With no font, or with a font size of zero or less, the text paint keeps its default
        // typeface and size.
        if (builder.mFont != null) mTextPaint.setTypeface(builder.mFont);
        if (builder.mFontSize > 0) mTextPaint.setTextSize(builder.mFontSize);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Ascent is negative and descent is positive, so subtracting their average puts the middle
        // of the glyphs on the vertical centre. For example, with centre 50, ascent -30 and
        // descent 10, the baseline is 50 - (-20)/2 = 60.
        float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // CENTER alignment, set in the constructor, makes x the horizontal middle of the text.
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    /**
     * Sizes are in pixels; -1 leaves the width or height to the bounds.
     */
    public static class Builder {
        private int mWidth = -1;
        private int mHeight = -1;
        /**
         * -1 means unset. The constructor applies only sizes above zero, so 0 and any negative
         * value also keep the paint's default.
         */
        private int mFontSize = -1;
        private int mTextColor = Color.WHITE;
        private Typeface mFont;

        /**
         * beginConfig and endConfig return this builder unchanged; they only mark the setters off
         * in a call chain.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder fontSize(int size) {
            mFontSize = size;
            return this;
        }

        public Builder textColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder useFont(Typeface font) {
            mFont = font;
            return this;
        }

        /**
         * Each call creates a new drawable, so one configured builder can produce many drawables
         * with different texts and colours.
         */
        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}

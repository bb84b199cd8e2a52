/*
 * Loads Roboto Regular once from the assets into a singleton and applies it to single TextViews or
 * to every TextView in a view tree. init(assets) must run before any font is applied, because the
 * typeface field stays null until then.
 */
package ma.emploispublic.mobile.common;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {

    private static FontManager sInstance;

    public static FontManager getInstance() {
        if (FontManager.sInstance == null) {
            FontManager.sInstance = new FontManager();
        }
        return FontManager.sInstance;
    }

    private Typeface mTFRobotoRegular;

    /**
     * Walks the tree depth-first: child ViewGroups are recursed into, every TextView subclass such
     * as Button or EditText gets the font, and other views are skipped.
     */
    public static void applyFont(final ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFont((ViewGroup) child); // recursive call
            } else if (child instanceof TextView) {
                FontManager.getInstance().setRobotoNormalFont((TextView) child);
            }
        }
    }

    public Typeface getTFRobotoRegular() {
        return this.mTFRobotoRegular;
    }

    public void init(final AssetManager assets) {
        // Setup font
        this.mTFRobotoRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
    }

    public void setRobotoNormalFont(final TextView textView) {
        if (textView != null) {
            final Typeface tf = textView.getTypeface();
            // The current style, such as bold or italic, is passed along so it is kept. A view
            // with no typeface gets NORMAL.
            textView.setTypeface(this.mTFRobotoRegular, (tf == null) ? Typeface.NORMAL : tf.getStyle());
        }
    }
}

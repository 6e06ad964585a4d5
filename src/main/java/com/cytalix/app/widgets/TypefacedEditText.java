/*
 * EditText that, outside the layout editor, translates its XML hint through the client and applies
 * a font asset chosen by the first attribute of the TypefacedTextView styleable.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cytalix.app.R;
import com.cytalix.app.components.CytaLixClient;

public class TypefacedEditText extends EditText {

    public TypefacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor both steps are skipped, so the preview keeps the plain hint and the
        // default typeface.
        if(!isInEditMode()) {
            try {
                // If translation throws, the exception is ignored and the untranslated hint stays.
                CharSequence hint = getHint();
                hint = CytaLixClient.getInstance(getContext()).translate(hint);
                setHint(hint);
            } catch (Exception ignored) {
            }

            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            // Index 0 of the styleable, defaulting to 1; values 1 to 6 pick a weight or style, for
            // example 4 selects the medium face, and any other value falls back to the regular
            // face.
            int typefaceDsx = attributes.getInt(0, 1);
            attributes.recycle();

            String typefaceName = null;
            switch (typefaceDsx) {
                case 1:
                    typefaceName = "Roboto-Regular.ttf";
                    break;
                case 2:
                    typefaceName = "Roboto-Thin.ttf";
                    break;
                case 3:
                    typefaceName = "Roboto-Light.ttf";
                    break;
                case 4:
                    typefaceName = "Roboto-Medium.ttf";
                    break;
                case 5:
                    typefaceName = "Roboto-Bold.ttf";
                    break;
                case 6:
                    typefaceName = "Roboto-Italic.ttf";
                    break;
            }
            if (typefaceName == null) {
                typefaceName = "Roboto-Regular.ttf";
            }

            if (typefaceName != null) {
                // A new Typeface is created from assets for every instance built.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), typefaceName);
                setTypeface(tf);
            }
        }
    }
}

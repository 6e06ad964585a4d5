/*
 * TextView that, outside the layout editor, translates every text set on it and its XML hint
 * through the client, and applies a font asset chosen by a styleable attribute.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.CytaLixClient;

/**
 * Text view with a default Roboto font
 */
public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the editor, the hint, the typeface and the text set later all stay as given.
        if(!isInEditMode()) {
            try {
                // If translating the hint throws, the exception is ignored and the original hint
                // is kept.
                CharSequence hint = getHint();
                hint = CytaLixClient.getInstance(getContext()).translate(hint);
                setHint(hint);
            } catch (Exception ignored) {
            }

            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            // Same mapping as the edit text widget, plus value 7 for an .otf asset; a missing or
            // unknown value falls back to the regular face.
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
                case 7:
                    typefaceName = "AGaramondPro-Regular.otf";
                    break;
            }
            if (typefaceName == null) {
                typefaceName = "Roboto-Regular.ttf";
            }

            if (typefaceName != null) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), typefaceName);
                setTypeface(tf);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if(isInEditMode()) {
            super.setText(text, type);
        } else {
            super.setText(CytaLixClient.getInstance(getContext()).translate(text), type);
        }
    }
}

/*
 * A RelativeLayout that ignores the offered height and measures itself to a height derived from
 * its width.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FieldRelativeLayout extends RelativeLayout
{

	public FieldRelativeLayout(Context context)
	{
		super(context);
	}
	
	public FieldRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FieldRelativeLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int wid = MeasureSpec.getSize(widthMeasureSpec);
		
		// For example a width of 349 gives 362.0, rounded and passed as an EXACTLY height; the
		// width spec passes through unchanged, so a zero width gives zero height.
		double height = wid * 362.0 / 349.0;
		
		int hMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.round(height), MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, hMeasureSpec);
	}

}

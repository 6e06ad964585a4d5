/*
 * A RelativeLayout whose height is always computed from its width at a fixed ratio, whatever
 * height the parent offers.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BenchRelativeLayout extends RelativeLayout
{

	public BenchRelativeLayout(Context context)
	{
		super(context);
	}
	
	public BenchRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BenchRelativeLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int wid = MeasureSpec.getSize(widthMeasureSpec);
		
		// For example a width of 388 gives 100.0, which is rounded and passed on as an EXACTLY
		// height of 100, replacing the parent's height spec.
		double height = wid / 3.88;
		
		int hMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.round(height), MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, hMeasureSpec);
	}

}

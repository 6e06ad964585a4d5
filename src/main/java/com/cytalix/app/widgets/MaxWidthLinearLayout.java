/*
 * A RelativeLayout that caps the size its parent offers with an optional maximum width and height
 * read from layout attributes, then measures normally within those caps.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cytalix.app.R;

public class MaxWidthLinearLayout extends RelativeLayout
{
	int mMaxWidth;
	int mMaxHeight;
	
	public MaxWidthLinearLayout(Context context)
	{
		super(context);
	}
	
	public MaxWidthLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	    
	    TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
	    
	    // Index 0 is read as the maximum width and index 1 as the maximum height, each 0 (no cap)
	    // when absent, as it also is when built from code.
	    mMaxWidth = styledAttrs.getDimensionPixelSize(0, 0);
	    mMaxHeight = styledAttrs.getDimensionPixelSize(1, 0);
	    styledAttrs.recycle();
	}

	public MaxWidthLinearLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
	    
	    mMaxWidth = styledAttrs.getDimensionPixelSize(0, 0);
	    mMaxHeight = styledAttrs.getDimensionPixelSize(1, 0);
	    styledAttrs.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int wMeasureSpec = widthMeasureSpec;
		int hMeasureSpec = heightMeasureSpec;
		
		// Only a spec size above the cap is replaced, by EXACTLY the cap; a cap of 600 turns an
		// offered 800 into exactly 600, while 500 keeps its mode.
		if (mMaxWidth > 0)
		{
			int wid = MeasureSpec.getSize(widthMeasureSpec);
			
			if (wid > mMaxWidth)
			{
				wMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
			}
		}
		
		if (mMaxHeight > 0)
		{
			int heiht = MeasureSpec.getSize(heightMeasureSpec);
			
			if (heiht > mMaxHeight)
			{
				hMeasureSpec = MeasureSpec.makeMeasureSpec(	mMaxHeight, MeasureSpec.EXACTLY);
			}
		}
		
		super.onMeasure(wMeasureSpec, hMeasureSpec);
	}

}

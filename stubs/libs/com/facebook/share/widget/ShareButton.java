/*
 * Stand-in for the Facebook SDK's share button. Facebook's share dialog can't be had here: a
 * click hands the content to the system's share sheet instead, then to the app's own listener.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {
	private ShareLinkContent mShareContent;

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Share");
		}
	}

	public void setShareContent(ShareLinkContent shareContent) {
		mShareContent = shareContent;
	}

	@Override
	public boolean performClick() {
		if (mShareContent != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, mShareContent.getContentTitle());
			intent.putExtra(Intent.EXTRA_TEXT, mShareContent.getContentDescription() + " " + mShareContent.getContentUrl());
			getContext().startActivity(Intent.createChooser(intent, null));
		}
		return super.performClick();
	}
}

/*
 * Base theme whose helpers find the container and icon views inside an inflated notification
 * layout and set the icon bitmap, while HoloGrey and HoloLight only choose which layout a ViewStub
 * inflates.
 */
package com.taobao.trip.share.ui.shareclipboard.theme;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvelix.commonui.widget.ZenvelixImageView;
import com.taobao.trip.share.R;

public class ThemeClass
{
	public ViewGroup findLinearLayout(LinearLayout linearLayout)
	{
		return (ViewGroup)linearLayout.findViewById(R.id.linearLayout);
	}

	public ZenvelixImageView findNotificationIcon(LinearLayout linearLayout)
	{
		return (ZenvelixImageView)linearLayout.findViewById(R.id.notification_icon);
	}

	public void setIconBitmap(ZenvelixImageView imageView, Bitmap icon)
	{
		imageView.setImageBitmap(icon);
	}
}

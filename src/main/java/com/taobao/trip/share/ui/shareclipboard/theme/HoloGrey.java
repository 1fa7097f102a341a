/*
 * Theme that points a given ViewStub at the grey inner notification layout before inflation.
 */
package com.taobao.trip.share.ui.shareclipboard.theme;

import android.view.ViewStub;

import com.taobao.trip.share.R;

public class HoloGrey extends ThemeClass
{
	public HoloGrey(ViewStub viewstub)
	{
		viewstub.setLayoutResource(R.layout.notification_inner_holo_grey);
	}

	public HoloGrey()
	{
	}
}

/*
 * Theme that points a given ViewStub at the light inner notification layout before inflation.
 */
package com.taobao.trip.share.ui.shareclipboard.theme;

import android.view.ViewStub;

import com.taobao.trip.share.R;

public class HoloLight extends ThemeClass
{
	public HoloLight(ViewStub viewstub)
	{
		viewstub.setLayoutResource(R.layout.notification_inner_holo_light);
	}

	public HoloLight()
	{
	}
}

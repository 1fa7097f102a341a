/*
 * Activity type with no members of its own, inheriting everything from TripBaseActivity.
 */
package com.taobao.trip.share.ui;

import com.taobao.trip.common.app.TripBaseActivity;

public class ShareLongFigureActivity extends TripBaseActivity{
}

// Stand-in for the user-track library's control type, as passed to TripUserTrack's click tracking.
package com.taobao.statistic;

public enum CT {
    Button
}

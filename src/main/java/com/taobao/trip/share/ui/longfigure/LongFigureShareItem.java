/*
 * A share-target entry that pairs a platform name with a drawable resource id, used as the
 * adapter's row data; it has no setters.
 */
package com.taobao.trip.share.ui.longfigure;

import java.io.Serializable;

public class LongFigureShareItem implements Serializable {

    private static final long serialVersionUID = 4523803850428130502L;

    private String appName;
    private int icon;

    public LongFigureShareItem(String appName, int icon) {
        this.appName = appName;
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LongFigureShareItem that = (LongFigureShareItem) o;

        if (icon != that.icon) return false;
        return appName != null ? appName.equals(that.appName) : that.appName == null;

    }

    @Override
    public int hashCode() {
        int result = appName != null ? appName.hashCode() : 0;
        result = 31 * result + icon;
        return result;
    }
}

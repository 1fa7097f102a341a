// Stand-in for the host app's page switch description: the page name and arguments TripBaseActivity shows.
package com.taobao.trip.common.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PageSwitchBean implements Parcelable {

    private final String pageName;
    private final Bundle bundle;
    private final TripBaseFragment.Anim anim;
    private final boolean addToBackStack;
    private final boolean newActivity;

    public PageSwitchBean(String pageName, Bundle bundle, TripBaseFragment.Anim anim, boolean addToBackStack, boolean newActivity) {
        this.pageName = pageName;
        this.bundle = bundle;
        this.anim = anim;
        this.addToBackStack = addToBackStack;
        this.newActivity = newActivity;
    }

    public String getPageName() {
        return pageName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageName);
        dest.writeBundle(bundle);
        dest.writeString(anim == null ? null : anim.name());
        dest.writeInt(addToBackStack ? 1 : 0);
        dest.writeInt(newActivity ? 1 : 0);
    }

    public static final Creator<PageSwitchBean> CREATOR = new Creator<PageSwitchBean>() {
        @Override
        public PageSwitchBean createFromParcel(Parcel in) {
            String pageName = in.readString();
            Bundle bundle = in.readBundle(PageSwitchBean.class.getClassLoader());
            String anim = in.readString();
            return new PageSwitchBean(pageName, bundle, anim == null ? null : TripBaseFragment.Anim.valueOf(anim),
                    in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public PageSwitchBean[] newArray(int size) {
            return new PageSwitchBean[size];
        }
    };
}

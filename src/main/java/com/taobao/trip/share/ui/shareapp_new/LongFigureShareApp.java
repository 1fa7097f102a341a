/*
 * Provides the long-image share channel. fetchShareData reads the "long_image" entry from
 * shareParams and copies the fields of its listed sub-objects into a private Bundle. It also adds
 * a note built from the masked user nick and the user's avatar link. prepareShare then opens the
 * "share_long_figure" page with that Bundle, so the page shows whatever the last fetch left in it.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.login.LoginManager;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.utils.ShareUtils;

import java.util.ArrayList;

/**
 * 长图分享
 */

public class LongFigureShareApp extends NewShareApp {
    /**
     * Created once per instance and never cleared, so a key written by an earlier fetchShareData
     * stays until a later one overwrites it.
     */
    private Bundle bundle = new Bundle();

    @Override
    public int getIconRes() {
        return R.drawable.share_long_figure;
    }

    @Override
    public String getTitle() {
        return "长图分享";
    }

    @Override
    public String getChannelKey() {
        // The same key is used to look up this channel's JSON in shareParams and to test extra
        // data in isSupport.
        return "long_image";
    }

    @Override
    public String getDisplayName() {
        return "LongImage";
    }

    @Override
    public void fetchShareData() {
        if (shareParams != null && shareParams.containsKey(getChannelKey())) {
            JSONObject shareJsonObject = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            if (shareJsonObject == null) {
                return;
            }
            // "type" lists names of sub-objects in the same entry. Every listed name that is also
            // a key is copied into the same Bundle keys, so the last match wins: with type
            // ["a","b"] and both present, the Bundle ends up holding the fields of "b".
            JSONArray types = shareJsonObject.getJSONArray("type");
            for (int j = 0; types != null && j < types.size(); ++j) {
                String type = types.getString(j);
                if (!TextUtils.isEmpty(type) && shareJsonObject.containsKey(type)) {
                    JSONObject param = shareJsonObject.getJSONObject(type);
                    bundle.putString("type", type);
                    // A field missing from the sub-object is stored as null, since getJsonString
                    // returns null for absent keys.
                    bundle.putString("title", getJsonString(param, "title"));
                    bundle.putString("highlight", getJsonString(param, "highlight"));
                    bundle.putString("h5_url", getJsonString(param, "h5_url"));
                    bundle.putString("native_url", getJsonString(param, "native_url"));
                    bundle.putStringArrayList("images", getStringList(param, "images"));
                    // An empty or null middleUrl falls back to getDefaultMiddleUrl.
                    if (!TextUtils.isEmpty(middleUrl)) {
                        bundle.putString("middle_url", middleUrl);
                    } else {
                        bundle.putString("middle_url", getDefaultMiddleUrl());
                    }
                }

            }
        }
        // Note and avatar are written even when shareParams is null or has no long-image entry.
        bundle.putString("note", buildNote());
        bundle.putString("avatar", LoginManager.getInstance().getHeadPicLink());

    }

    private String buildNote() {
        // Empty nick gives an empty note. If maskString returns "abc", the note is "abc
        // 分享给你一个旅行好货".
        String nick = ShareUtils.maskString(LoginManager.getInstance().getUserNick());
        String note;
        if (TextUtils.isEmpty(nick)) {
            note = "";
        } else {
            note = nick + " " + "分享给你一个旅行好货";
        }
        return note;
    }

    /**
     * Returns null when the key is empty, params is null or the key is absent. Otherwise it
     * returns a list that skips empty entries, so ["a","","b"] gives [a, b], and an absent array
     * gives an empty list.
     */
    private ArrayList<String> getStringList(JSONObject params, String key) {
        ArrayList<String> list = null;
        if (!TextUtils.isEmpty(key) && params != null && params.containsKey(key)) {
            list = new ArrayList<String>();
            JSONArray arrays = params.getJSONArray(key);
            for (int i = 0; arrays != null && i < arrays.size(); ++i) {
                String unit = arrays.getString(i);
                if (!TextUtils.isEmpty(unit)) {
                    list.add(unit);
                }
            }
        }
        return list;
    }

    private String getJsonString(JSONObject params, String key) {
        // Yields null for an empty key, a null params object or a missing key, rather than
        // throwing.
        return (!TextUtils.isEmpty(key) && params != null && params.containsKey(key)) ? params.getString(key) : null;
    }


    @Override
    public void prepareShare() {
        // The page opens with the bundle as last filled, so fetchShareData has to run before
        // this.
        super.prepareShare();
        // Marks this share as an image share before the page opens.
        shareType = "image";
        PageHelper.getInstance().openPage(true, context, "share_long_figure", bundle, TripBaseFragment.Anim.none, true);
    }

    @Override
    protected String getTrackPrefix() {
        return "long_image";
    }

    @Override
    public boolean isSupport(Bundle extraData) {
        // Null extra data is unsupported, and so is any extra data without the "long_image" key.
        return extraData != null && extraData.containsKey(getChannelKey());
    }
}

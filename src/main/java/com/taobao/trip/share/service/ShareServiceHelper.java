/*
 * Builds the list of share targets for a share request and keeps the latest list so a target can
 * later be looked up by channel key. getShareApps runs the build. The build loads the share
 * config, sorts the caller's requested channels into main and sub channels, and falls back to
 * configured and then factory default channels. It creates an app per channel, gives each the
 * request bundle and joins the two groups with main channels first. The single shared instance
 * owns one list that each build clears and refills, so findShareApp only sees the result of the
 * latest getShareApps call.
 */
package com.taobao.trip.share.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.base.ShareAppFactory;
import com.taobao.trip.share.base.TripShareConfigCenter;
import com.taobao.trip.share.ui.shareapp_new.NewShareApp;

import java.util.ArrayList;
import java.util.List;

public class ShareServiceHelper {

    /**
     * Result of the latest build; it is cleared and refilled, not replaced, so a list returned
     * earlier is the same object and changes on the next build.
     */
    private List<NewShareApp> shareApps;
    private static ShareServiceHelper instance;

    private ShareServiceHelper() {

    }

    public static ShareServiceHelper getInstance() {
        if (instance == null) {
            instance = new ShareServiceHelper();
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when any step of the build fails; the failure is only
     * logged.
     */
    public List<NewShareApp> getShareApps(Bundle shareBundle) {
        List<NewShareApp> shareApps = null;
        try {
            shareApps = buildShareApps(shareBundle);
        } catch (Exception e) {
            TLog.e("Share", e);
        }
        return shareApps;
    }

    private List<NewShareApp> buildShareApps(Bundle shareBundle) {
        // Loaded first so the isChannel, isSubChannel and getChannels calls below see the current
        // config.
        TripShareConfigCenter.getInstance().loadConfig();
        // Lite mode applies when there is no bundle or its content string is missing or empty; it
        // only decides which factory defaults are used.
        boolean isLite = shareBundle == null || !shareBundle.containsKey("content") || TextUtils.isEmpty(shareBundle.getString("content"));
        List<String> channels = new ArrayList<String>();
        List<String> subChannels = new ArrayList<String>();

        List<String> sourceChannels = getChannels(shareBundle);
        if (sourceChannels != null && !sourceChannels.isEmpty()) {
            int size = sourceChannels.size();
            // Example: requested [a, b, c], where the config knows a as a channel and b as a
            // sub-channel, gives channels [a] and subChannels [b]; c is dropped.
            for (int i = 0; i < size; i++) {
                String channel = sourceChannels.get(i);
                if (TripShareConfigCenter.getInstance().isChannel(channel)) {
                    channels.add(channel);
                } else if (TripShareConfigCenter.getInstance().isSubChannel(channel)) {
                    subChannels.add(channel);
                }
            }
        }

        // A request naming only sub-channels or unknown ones leaves this empty, so the configured
        // channel list is used instead.
        if (channels.isEmpty()) {
            channels = TripShareConfigCenter.getInstance().getChannels();
        }

        channels = channels == null || channels.isEmpty() ? ShareAppFactory.getDefaultShareChannels(isLite) : channels;

        List<NewShareApp> tempChannelShareApps = createShareApps(channels, shareBundle);

        if (subChannels.isEmpty()) {
            subChannels = TripShareConfigCenter.getInstance().getSubChannels();
        }
        subChannels = subChannels == null || subChannels.isEmpty() ? ShareAppFactory.getExtraShareChannels(isLite) : subChannels;
        List<NewShareApp> tempSubChannelShareApps = createShareApps(subChannels, shareBundle);

        // Both groups get the bundle's arguments before they are joined into the shared list.
        prepareShareApps(tempChannelShareApps, shareBundle);
        prepareShareApps(tempSubChannelShareApps, shareBundle);

        if (shareApps != null) {
            shareApps.clear();
        } else {
            shareApps = new ArrayList<NewShareApp>();
        }
        // Main-channel apps come before sub-channel apps; a null group adds nothing.
        mergeShareApps(shareApps, tempChannelShareApps);
        mergeShareApps(shareApps, tempSubChannelShareApps);
        return shareApps;
    }

    /**
     * Linear search by channel key over the last built list, first match wins; null when nothing
     * was built yet, the key is empty or no app matches.
     */
    public NewShareApp findShareApp(String shareChannel) {
        if (shareApps == null || TextUtils.isEmpty(shareChannel)) {
            return null;
        }
        int size = shareApps.size();
        for (int i = 0; i < size; i++) {
            NewShareApp shareApp = shareApps.get(i);
            if (shareApp != null && TextUtils.equals(shareApp.getChannelKey(), shareChannel)) {
                return shareApp;
            }
        }
        return null;
    }

    private void mergeShareApps(List<NewShareApp> targetApps, List<NewShareApp> mergeApps) {
        try {
            if (targetApps != null && mergeApps != null) {
                targetApps.addAll(mergeApps);
            }
        } catch (Exception e) {
            TLog.e("Share", e);
        }
    }

    /**
     * Returns null, not an empty list, for a null or empty channel list; apps the factory returns
     * as null are skipped.
     */
    private List<NewShareApp> createShareApps(List<String> channels, Bundle shareBundle) {
        List<NewShareApp> newShareApps = null;
        if (channels != null && !channels.isEmpty()) {
            newShareApps = new ArrayList<NewShareApp>();
            int size = channels.size();
            for (int i = 0; i < size; i++) {
                NewShareApp shareApp = ShareAppFactory.createShareApp(channels.get(i), shareBundle);
                if (shareApp != null) {
                    newShareApps.add(shareApp);
                }
            }
        }
        return newShareApps;
    }

    /**
     * Null when the bundle is absent, lacks the key, or reading it fails.
     */
    private List<String> getChannels(Bundle shareBundle) {
        List<String> bundleChannels = null;
        try {
            if (shareBundle != null && shareBundle.containsKey("channels")) {
                bundleChannels = shareBundle.getStringArrayList("channels");
            }
        } catch (Exception e) {
            TLog.e("Share", e);
        }
        return bundleChannels;
    }

    private void prepareShareApps(List<NewShareApp> shareApps, Bundle shareBundle) {
        if (shareApps != null) {
            for (NewShareApp shareApp : shareApps) {
                if (shareApp != null) {
                    shareApp.loadArguments(shareBundle);
                }
            }
        }
    }
}

package com.taobao.trip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.ui.ShareHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void panelOpensThroughTheRegistryWithTheDefaultChannels() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "West Lake");
        bundle.putString("content", "Boat ride");
        bundle.putString("h5_url", "https://example.com/westlake");
        bundle.putString("tip_message", "Share and get a gift");
        PageHelper.getInstance().openPage(true, Host.app(), "shareV2", bundle, TripBaseFragment.Anim.none, true);
        Host.settle();

        Activity top = Host.top();
        assertTrue(((TripBaseActivity) top).getActiveFragment() instanceof ShareHomeFragment);
        List<String> texts = Host.texts(top.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Share and get a gift"));
    }
}

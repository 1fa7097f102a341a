// Stand-in for the host app's page activity: shows the page its "PageSwitchBean" extra names (bundle registry or host page).
package com.taobao.trip.common.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.taobao.trip.common.api.BundleInstaller;
import com.taobao.trip.common.app.router.RunningPageStack;
import com.taobao.trip.common.util.TLog;

import org.json.JSONObject;

public class TripBaseActivity extends Activity {

    public static final String PAGE_SWITCH_BEAN = "PageSwitchBean";
    private String pageName;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageSwitchBean bean = getIntent().getParcelableExtra(PAGE_SWITCH_BEAN);
        if (bean == null) {
            return;
        }
        pageName = bean.getPageName();
        if (savedInstanceState != null) {
            return;
        }
        try {
            JSONObject page = BundleInstaller.getInstance().findPage(pageName);
            Fragment fragment = page != null ? (Fragment) Class.forName(page.getString("fragment")).newInstance()
                    : HostPageFragment.NAMES.contains(pageName) ? new HostPageFragment() : null;
            if (fragment == null) {
                TLog.e("TripBaseActivity", "unknown page " + pageName);
                finish();
                return;
            }
            fragment.setArguments(bean.getBundle() == null ? new Bundle() : bean.getBundle());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, pageName).commit();
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            TLog.e("TripBaseActivity", e);
            finish();
        }
    }

    /** The registry name of the page shown here. */
    public String getPageName() {
        return pageName;
    }

    public TripBaseFragment getActiveFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        return fragment instanceof TripBaseFragment ? (TripBaseFragment) fragment : null;
    }

    public static TripBaseActivity getTopActivity() {
        Activity top = RunningPageStack.getTopActivity();
        return top instanceof TripBaseActivity ? (TripBaseActivity) top : null;
    }

    @Override
    public void onBackPressed() {
        TripBaseFragment fragment = getActiveFragment();
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TripBaseFragment fragment = getActiveFragment();
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(TripBaseActivity.this);
                }
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void toast(final String message, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TripBaseActivity.this, message, duration).show();
            }
        });
    }
}

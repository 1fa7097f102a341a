/*
 * A single shared controller runs a tao-password lookup in two stages. First, a background
 * AsyncTask asks the configured checkers whether the text matches. Then, back on the main thread,
 * it starts a TaoPasswordGetRequest for the matched type. The two fields hold whichever stage is
 * in flight so cancelRequest can stop it, and request cancels any earlier lookup before starting a
 * new one. The listener hears onCheckStart, then onCheckFinish and the query's own events, or
 * onRequestFinish(null) when no checker matched or confirmation holds the query back.
 */
package com.taobao.taopassword.get;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.taopassword.check.ITPChecker;
import com.taobao.taopassword.config.TPGetConfig;
import com.taobao.taopassword.data.CheckResult;
import com.taobao.taopassword.data.TaoPasswordItem;
import com.taobao.taopassword.init.TaoPasswordInit;
import com.taobao.taopassword.listener.TaoPasswordLifeCircleListener;
import com.taobao.taopassword.request.TaoPasswordRequest;

import java.util.ArrayList;

public class TaoPasswordController {
    /**
     * Set only in handleResult once a check has matched; cancelRequest cancels it and clears it.
     */
    private TaoPasswordRequest pendingRequest;
    /**
     * The latest check task, cleared only by cancelRequest.
     */
    private AsyncTask<Void, Void, CheckResult> pendingCheck;

    /**
     * 获取TaoPasswordController实例
     * 是单例
     */
    public static TaoPasswordController getInstance() {
        // The holder class is initialised on the first call, so the instance is built lazily and
        // exactly once under Java's class-initialisation rules.
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static TaoPasswordController instance = new TaoPasswordController();
    }

    private TaoPasswordController() {

    }

    /**
     * 发起淘口令请求
     *
     * @param context
     *            Context
     * @param taopassword
     *            TaoPasswordItem
     * @param tplistener
     *            TaoPasswordLifeCircleListener
     * @param ttid
     *            (不是必传)
     * @throws Exception
     */
    public void request(Context context, TaoPasswordItem taopassword, TaoPasswordLifeCircleListener tplistener,
            String ttid) throws Exception {
        if (tplistener == null) {
            throw new Exception("listener can not be null!");
        }
        // An empty ttid falls back to the value already stored in TaoPasswordInit; a non-empty one
        // replaces the stored value for later queries as well.
        if (TextUtils.isEmpty(ttid)) {
            if (TextUtils.isEmpty(TaoPasswordInit.getTTID())) {
                throw new Exception("ttid is null.");
            }
        } else {
            TaoPasswordInit.setTTID(ttid);
        }

        // Null or empty text does nothing: no callback is made and any earlier lookup keeps
        // running.
        if (!TextUtils.isEmpty(taopassword.text)) {
            // Cancelling first means the previous query's listener gets onRequestCancel: at once
            // for a sent query, once its check ends for a check still running in the background.
            cancelRequest();
            checkAndRequest(context, taopassword, tplistener);
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void checkAndRequest(final Context context, final TaoPasswordItem taopassword,
            final TaoPasswordLifeCircleListener listener) {
        if (listener != null) {
            // Read once on the calling thread, so both the checkers and handleResult see the same
            // value for this query.
            final boolean needConfirm = TPGetConfig.isNeedConfirm();
            AsyncTask<Void, Void, CheckResult> task = new AsyncTask<Void, Void, CheckResult>() {

                @Override
                protected void onPreExecute() {
                    listener.onCheckStart();
                }

                @Override
                protected CheckResult doInBackground(Void... params) {
                    ArrayList<ITPChecker> checkers = TPGetConfig.getCheckers();
                    CheckResult result;
                    // Checkers are tried in list order and the first non-null matched result wins.
                    // A checker that throws is logged and skipped so the next one still runs. With
                    // no match, or an empty list, the task yields null.
                    for (int i = 0; i < checkers.size(); i++) {
                        try {
                            result = checkers.get(i).check(context, taopassword, needConfirm);
                            if (result != null && result.matched) {
                                return result;
                            }
                        } catch (Throwable t) {
                            Log.e("TaoPasswordController", "check error：" + t.getMessage());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(CheckResult result) {
                    handleResult(result);
                }

                @Override
                protected void onCancelled() {
                    // After cancel(false) this runs instead of onPostExecute, so a cancelled check
                    // never starts a query.
                    listener.onRequestCancel();
                }

                // Example: the checker returns needConfirm true while the config says false; the
                // listener gets onCheckFinish(type) and then onRequestFinish(null), and no query
                // is sent.
                protected void handleResult(CheckResult result) {
                    if (result == null) {
                        listener.onRequestFinish(null);
                    } else {
                        listener.onCheckFinish(result.type);
                        if (!result.needConfirm || needConfirm) { // 不需要确认
                            pendingRequest = new TaoPasswordGetRequest();
                            pendingRequest.request(context, new TaoPasswordGetRequest.RequestContent(taopassword.text,
                                    result.type, result.needConfirm), listener);
                        } else {
                            listener.onRequestFinish(null);
                        }
                    }
                }
            };

            pendingCheck = task;
            task.execute();
        }
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        // cancel(false) does not interrupt a running checker; the loop finishes but its result is
        // dropped.
        if (pendingCheck != null) {
            pendingCheck.cancel(false);
            pendingCheck = null;
        }
        if (pendingRequest != null) {
            // Cancelling the query itself makes it report onRequestCancel to its listener.
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

}

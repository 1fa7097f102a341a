// Stand-in for the host app's message bus: runs the actor named by the message (bundle registry, network, content service) and calls back on the main thread.
package com.taobao.trip.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.api.annotation.Actor;
import com.taobao.trip.common.api.annotation.Service;
import com.taobao.trip.common.network.DefaultMTopAyncActor;
import com.taobao.trip.common.network.impl.MTopNetTaskMessage;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;

import java.util.HashMap;
import java.util.Map;

import server.AppServer;

public class FusionBus {

    public static final int ERROR_NO_ACTOR = -1;
    public static final int ERROR_ACTOR = -2;
    private static final FusionBus sInstance = new FusionBus();
    private final Map<String, FusionActor> actors = new HashMap<String, FusionActor>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FusionBus getInstance(Context context) {
        return sInstance;
    }

    /**
     * Runs the actor on the calling thread; when it returns, the callback gets onFinish, or onFailed
     * if an error was set: directly when called on the main thread, else posted to it.
     */
    public void sendMessage(final FusionMessage msg) {
        try {
            FusionActor actor = findActor(msg);
            if (actor == null) {
                msg.setError(ERROR_NO_ACTOR, "no actor " + msg.getService() + "/" + msg.getActor());
            } else {
                actor.processFusionMessage(msg);
            }
        } catch (Throwable e) {
            TLog.e("FusionBus", e);
            msg.setError(ERROR_ACTOR, String.valueOf(e));
        }
        final FusionCallBack callBack = msg.getFusionCallBack();
        if (callBack == null) {
            return;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                if (msg.isFailed()) {
                    callBack.onFailed(msg);
                } else {
                    callBack.onFinish(msg);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mainHandler.post(notify);
        }
    }

    private synchronized FusionActor findActor(FusionMessage msg) throws Exception {
        if (msg instanceof MTopNetTaskMessage) {
            return init(new DefaultMTopAyncActor());
        }
        if ("tmsService".equals(msg.getService())) {
            return new ContentActor();
        }
        String key = msg.getService() + "/" + msg.getActor();
        FusionActor actor = actors.get(key);
        if (actor != null) {
            return actor;
        }
        org.json.JSONObject entry = BundleInstaller.getInstance().findService(msg.getService());
        if (entry == null) {
            return null;
        }
        Class<?> clazz = Class.forName(entry.getString("class"));
        Class<?> actorClass = null;
        if (FusionActor.class.isAssignableFrom(clazz)) {
            if (entry.optString("actor").equals(msg.getActor())) {
                actorClass = clazz;
            }
        } else {
            FusionService service = (FusionService) clazz.newInstance();
            service.init(StaticContext.context());
            for (Actor item : clazz.getAnnotation(Service.class).actorList()) {
                if (item.name().equals(msg.getActor())) {
                    actorClass = item.value();
                }
            }
        }
        if (actorClass != null) {
            actor = init((FusionActor) actorClass.newInstance());
            actors.put(key, actor);
        }
        return actor;
    }

    private static FusionActor init(FusionActor actor) {
        actor.init(StaticContext.context());
        return actor;
    }

    /** The host's content service: asks the server for the content the params name; answers its JSON text. */
    private static class ContentActor extends FusionActor {
        @Override
        public boolean processFusionMessage(FusionMessage msg) {
            JSONObject data = AppServer.call(msg.getService(), JSON.parseObject(msg.getParamsForJsonString()));
            if (data == null) {
                msg.setError(ERROR_ACTOR, "no content");
            } else {
                msg.setResponseData(data.toJSONString());
            }
            return false;
        }
    }
}

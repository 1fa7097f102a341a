// Stands in for the app server's share password APIs: generating a password for shared content, and looking a password up.
package server;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.login.LoginManager;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class PasswordApis {
    public static final String GENERATE_API = "mtop.sharepassword.generate";
    public static final String QUERY_API = "mtop.taobao.sharepassword.querypassword";

    /** The content fields a generation stores and a lookup answers. */
    private static final String[] CONTENT_KEYS = {"bizId", "templateId", "sourceType", "url", "content", "title", "picUrl"};
    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final int KEY_LENGTH = 11;

    /** Password key -> the content it was generated for. */
    private static final Map<String, JSONObject> store = new LinkedHashMap<String, JSONObject>();
    private static final SecureRandom random = new SecureRandom();

    public static void register() {
        AppServer.register(GENERATE_API, new AppServer.Api() {
            @Override
            public JSONObject call(JSONObject params) {
                return generate(params);
            }
        });
        AppServer.register(QUERY_API, new AppServer.Api() {
            @Override
            public JSONObject call(JSONObject params) {
                return query(params);
            }
        });
    }

    public static synchronized void reset() {
        store.clear();
    }

    /**
     * Stores the content, with the signed-in user as its owner, under a new key and answers the content
     * with the key and the password text (the key between two ￥ marks).
     */
    private static synchronized JSONObject generate(JSONObject params) {
        if (TextUtils.isEmpty(params.getString("url")) || TextUtils.isEmpty(params.getString("title"))) {
            throw new IllegalArgumentException("title and url are required");
        }
        JSONObject content = new JSONObject();
        for (String key : CONTENT_KEYS) {
            if (params.getString(key) != null) {
                content.put(key, params.getString(key));
            }
        }
        if (LoginManager.getInstance().hasLogin()) {
            content.put("taopwdOwnerId", LoginManager.getInstance().getUserId());
        }
        String passwordKey;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < KEY_LENGTH; i++) {
                builder.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            }
            passwordKey = builder.toString();
        } while (store.containsKey(passwordKey));
        store.put(passwordKey, content);
        JSONObject data = new JSONObject(content);
        data.put("passwordKey", passwordKey);
        data.put("password", "￥" + passwordKey + "￥");
        return data;
    }

    /**
     * Finds the stored password whose key, or whose URL, is in the sent text and answers its content.
     */
    private static synchronized JSONObject query(JSONObject params) {
        String text = params.getString("passwordContent");
        if (!TextUtils.isEmpty(text)) {
            for (Map.Entry<String, JSONObject> entry : store.entrySet()) {
                String url = entry.getValue().getString("url");
                if (text.contains(entry.getKey()) || (!TextUtils.isEmpty(url) && text.contains(url))) {
                    return new JSONObject(entry.getValue());
                }
            }
        }
        throw new IllegalArgumentException("unknown password");
    }
}

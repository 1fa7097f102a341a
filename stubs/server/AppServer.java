// Stands in for the app's server: an in-process replacement keyed by API name; each answer is computed from what was sent and stored.
package server;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.login.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    public interface Api {
        JSONObject call(JSONObject params);
    }

    public static final String SHORT_URL_API = "mtop.trip.common.getShortUrl";
    public static final String SHARE_CODE_API = "mtop.zenvelix.tripshare.getShareCode";
    public static final String RECOVER_SHARE_CODE_API = "mtop.zenvelix.tripshare.recoverShareCode";
    public static final String GIFT_SHARE_API = "mtop.tripwmisc.sharegift.share";
    public static final String GIFT_OPEN_API = "mtop.tripwmisc.sharegift.shareOpr";
    public static final String GIFT_SHOW_API = "mtop.tripwmisc.sharegift.shareShow";
    public static final String FINGERPRINT_API = "mtop.zenvelix.tripshare.fingerprint.newAppReport";
    public static final String CONTENT_API = "tmsService";
    /** Short links live on this local host name; resolveShortUrl turns them back into the long URL. */
    public static final String SHORT_URL_PREFIX = "http://s.localhost/";

    private static final Map<String, Api> apis = new HashMap<String, Api>();
    /** Short code -> long URL. */
    private static final Map<String, String> shortUrls = new LinkedHashMap<String, String>();
    /** Share code -> {"url", "userId"}. */
    private static final Map<String, JSONObject> shareCodes = new LinkedHashMap<String, JSONObject>();
    /** Page (URL without query) -> banner config of its gift activity. */
    private static final Map<String, JSONObject> giftActivities = new HashMap<String, JSONObject>();
    /** Page -> {"shares": [user ids], "opens": [{"shareUser", "user"}]}. */
    private static final Map<String, JSONObject> giftRecords = new HashMap<String, JSONObject>();
    /** Share-link visits of devices without the app: {"pixel_ratio", "resolution", "url"}. */
    private static final List<JSONObject> linkVisits = new ArrayList<JSONObject>();
    /** Fingerprint reports received, in order. */
    private static final List<JSONObject> fingerprintReports = new ArrayList<JSONObject>();
    /** Content name -> content. */
    private static final Map<String, JSONObject> contents = new HashMap<String, JSONObject>();

    static {
        register(SHORT_URL_API, new Api() {
            @Override
            public JSONObject call(JSONObject params) {
                String url = required(params, "url");
                return result(SHORT_URL_PREFIX + code(shortUrls, url, url));
            }
        });
        register(SHARE_CODE_API, new Api() {
            @Override
            public JSONObject call(JSONObject params) {
                JSONObject share = new JSONObject();
                share.put("url", required(params, "url"));
                share.put("userId", currentUser());
                return result(code(shareCodes, share, share.toJSONString()));
            }
        });
        register(RECOVER_SHARE_CODE_API, new Api() {
            @Override
            public JSONObject call(JSONObject params) {
                JSONObject share = shareCodes.get(required(params, "shareCode"));
                if (share == null) {
                    throw new IllegalArgumentException("unknown share code");
                }
                JSONObject data = result(share.getString("url"));
                data.put("userId", share.getString("userId"));
                return data;
            }
        });
        register(GIFT_SHARE_API, new Api() {
            @Override
            public JSONObject call(JSONObject params) {
                JSONObject record = giftRecord(required(params, "url"));
                record.getJSONArray("shares").add(currentUser());
                return record;
            }
        });
        register(GIFT_OPEN_API, new Api() {
            @Override
            public JSONObject call(JSONObject params) {
                JSONObject record = giftRecord(required(params, "url"));
                JSONObject open = new JSONObject();
                open.put("shareUser", params.getString("shareUser"));
                open.put("user", currentUser());
                record.getJSONArray("opens").add(open);
                return record;
            }
        });
        register(GIFT_SHOW_API, new Api() {
            @Override
            public JSONObject call(JSONObject params) {
                return giftShow(required(params, "url"));
            }
        });
        register(FINGERPRINT_API, new Api() {
            @Override
            public JSONObject call(JSONObject params) {
                return fingerprint(params);
            }
        });
        register(CONTENT_API, new Api() {
            @Override
            public JSONObject call(JSONObject params) {
                JSONObject data = new JSONObject();
                JSONArray names = params.getJSONArray("bn");
                for (int i = 0; names != null && i < names.size(); i++) {
                    if (contents.containsKey(names.getString(i))) {
                        data.putAll(contents.get(names.getString(i)));
                    }
                }
                if (data.isEmpty()) {
                    throw new IllegalArgumentException("no content for " + names);
                }
                return data;
            }
        });
        PasswordApis.register();
    }

    public static synchronized void register(String apiName, Api api) {
        apis.put(apiName, api);
    }

    /** The response's data for the API, or null for an unknown API; a refused request throws. */
    public static synchronized JSONObject call(String apiName, JSONObject params) {
        Api api = apis.get(apiName);
        return api == null ? null : api.call(params == null ? new JSONObject() : params);
    }

    /** For tests: forgets everything stored. */
    public static synchronized void reset() {
        shortUrls.clear();
        shareCodes.clear();
        giftActivities.clear();
        giftRecords.clear();
        linkVisits.clear();
        fingerprintReports.clear();
        contents.clear();
        PasswordApis.reset();
    }

    /** For tests: stores content (JSON text) that the content service answers for name. */
    public static synchronized void putContent(String name, String json) {
        contents.put(name, JSONObject.parseObject(json));
    }

    /**
     * For tests: stores the gift activity of a page (title, subTitle, text, iconUrl, backgroundUrl,
     * targetUrl); "{shares}" and "{opens}" in its texts become the current user's counts.
     */
    public static synchronized void putGiftActivity(String url, JSONObject bannerConfig) {
        giftActivities.put(page(url), bannerConfig);
    }

    /** For tests: what the gift share create/open requests recorded for a page. */
    public static synchronized JSONObject getGiftRecord(String url) {
        return giftRecord(url);
    }

    /** For tests: a device without the app opened a share link to url (the web page reports this). */
    public static synchronized void recordLinkVisit(String pixelRatio, String resolution, String url) {
        JSONObject visit = new JSONObject();
        visit.put("pixel_ratio", pixelRatio);
        visit.put("resolution", resolution);
        visit.put("url", url);
        linkVisits.add(visit);
    }

    /** For tests: the fingerprint reports received (installType, lastOpenDate, pixel_ratio, resolution). */
    public static synchronized List<JSONObject> getFingerprintReports() {
        return new ArrayList<JSONObject>(fingerprintReports);
    }

    /** The long URL behind a short link, or null. */
    public static synchronized String resolveShortUrl(String shortUrl) {
        return shortUrl != null && shortUrl.startsWith(SHORT_URL_PREFIX)
                ? shortUrls.get(shortUrl.substring(SHORT_URL_PREFIX.length())) : null;
    }

    private static String required(JSONObject params, String key) {
        String value = params.getString(key);
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(key + " is required");
        }
        return value;
    }

    private static JSONObject result(String result) {
        JSONObject data = new JSONObject();
        data.put("result", result);
        return data;
    }

    private static String currentUser() {
        LoginManager login = LoginManager.getInstance();
        return login.hasLogin() ? login.getUserId() : null;
    }

    /** The code already standing for value, else a new one derived from key that no other value holds. */
    private static <V> String code(Map<String, V> store, V value, String key) {
        for (Map.Entry<String, V> entry : store.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        String code;
        int salt = 0;
        do {
            code = Long.toString((key + "#" + salt++).hashCode() & 0xffffffffL, 36);
        } while (store.containsKey(code));
        store.put(code, value);
        return code;
    }

    /** A gift activity is kept per page: the URL without its query or fragment. */
    private static String page(String url) {
        return url.replaceFirst("[?#].*$", "");
    }

    private static JSONObject giftRecord(String url) {
        JSONObject record = giftRecords.get(page(url));
        if (record == null) {
            record = new JSONObject();
            record.put("shares", new JSONArray());
            record.put("opens", new JSONArray());
            giftRecords.put(page(url), record);
        }
        return record;
    }

    /**
     * The banner of the page's gift activity, its texts filled with how often the current user shared
     * the page and how often those shares were opened; shareSuccess "false" when the page has none.
     */
    private static JSONObject giftShow(String url) {
        JSONObject data = new JSONObject();
        JSONObject activity = giftActivities.get(page(url));
        data.put("shareSuccess", String.valueOf(activity != null));
        if (activity != null) {
            String user = currentUser();
            JSONObject record = giftRecord(url);
            int shares = 0;
            for (Object sharer : record.getJSONArray("shares")) {
                shares += TextUtils.equals((String) sharer, user) ? 1 : 0;
            }
            int opens = 0;
            for (Object open : record.getJSONArray("opens")) {
                opens += TextUtils.equals(((JSONObject) open).getString("shareUser"), user) ? 1 : 0;
            }
            JSONObject config = new JSONObject();
            for (Map.Entry<String, Object> entry : activity.entrySet()) {
                config.put(entry.getKey(), String.valueOf(entry.getValue())
                        .replace("{shares}", String.valueOf(shares)).replace("{opens}", String.valueOf(opens)));
            }
            data.put("shareOprShowConfig", config);
        }
        return data;
    }

    /**
     * Matches the reporting device (pixel ratio and resolution) against share-link visits; the latest
     * match is used up and answered as native_url, or h5_url when it is a web address.
     */
    private static JSONObject fingerprint(JSONObject params) {
        fingerprintReports.add(params);
        JSONObject data = new JSONObject();
        for (int i = linkVisits.size() - 1; i >= 0; i--) {
            JSONObject visit = linkVisits.get(i);
            if (TextUtils.equals(visit.getString("pixel_ratio"), params.getString("pixel_ratio"))
                    && TextUtils.equals(visit.getString("resolution"), params.getString("resolution"))) {
                linkVisits.remove(i);
                String url = visit.getString("url");
                data.put(url.startsWith("http") ? "h5_url" : "native_url", url);
                break;
            }
        }
        return data;
    }
}

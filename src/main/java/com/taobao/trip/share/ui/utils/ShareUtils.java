/*
 * Collects helpers for the share flow. They tag H5 and native page links with a share id and a
 * fixed ttid parameter, turn them into wake-up URLs, request short URLs and share codes over MTop,
 * convert between Bundle and fastjson objects, and load, compress, save and publish bitmaps.
 * buildShareUrl is the main composer: it runs appendTtid and appendShareId on the H5 link and
 * appendShareIdToPage on the native page link, then passes the parsed actor and params to
 * CommonShareHelper. Everything is static except getUrl, which reads from the JSON object given to
 * the constructor. Many helpers log failures and return null or an empty string instead of
 * throwing.
 */
package com.taobao.trip.share.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.entity.RequestImpl;
import anetwork.channel.http.HttpNetwork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.app.FusionProtocolManager;
import com.taobao.trip.common.app.UIHelper;
import com.taobao.trip.common.network.DefaultMTopAyncActor;
import com.taobao.trip.common.network.impl.MTopNetTaskMessage;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.commonservice.netdata.GetShortUrlData;
import com.taobao.trip.share.netrequest.GetShareCode;
import com.taobao.trip.share.ui.shareclipboard.ConfigHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import mtopsdk.mtop.domain.MethodEnum;

public class ShareUtils {
    /**
     * Source object for getUrl; it is held as given and must not be null when getUrl runs.
     */
    private JSONObject data;

    public ShareUtils(JSONObject jSONObject) {
        this.data = jSONObject;
    }

    public String getUrl(String key) {
        String url = this.data.getString(key);
        return (url == null || !url.startsWith("//")) ? url : "http:" + url;
    }

    /**
     * Adds a ttid query parameter with a fixed value to url. An empty input, a parse failure or an
     * empty rebuilt string each leave the input as the result; appendQueryParameter adds the pair
     * even if the URL already carries a ttid.
     */
    public static String appendTtid(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                builder.appendQueryParameter("ttid", "demosharesend.0000");
                String withTtid = builder.toString();
                if (!TextUtils.isEmpty(withTtid)) {
                    url = withTtid;
                }
            } catch (Exception e) {
                TLog.e("Share", e);
            }
        }
        return url;
    }

    /**
     * Returns null if compression throws. With recycle set the bitmap is recycled and must not be used
     * by the caller afterwards.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            // Recycling runs after compress has written every byte into the stream, so the array
            // built next is unaffected.
            if (recycle) {
                bitmap.recycle();
            }
            bytes = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            TLog.e("Share", t);
        }
        return bytes;
    }

    public static String normalizeUrl(String url) {
        if (url != null) {
            url = url.trim();
        }
        return (url == null || !url.startsWith("//")) ? url : "http:" + url;
    }

    /**
     * A String value is parsed as JSON text; any other value is serialized by fastjson and parsed
     * back, which turns a Map or bean into a JSONObject. bundle must not be null.
     */
    public static JSONObject getJsonFromBundle(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value instanceof String ? JSON.parseObject(value.toString()) : JSON.parseObject(JSON.toJSONString(value));
    }

    /**
     * Flattens bundle into a JSON object whose values are the entries' toString() results. An
     * entry holding a HashMap is instead stored as the JSON text of that map, with its values cast
     * to String. An exception is logged and ends the loop, and the keys added so far are still
     * returned.
     */
    public static String bundleToJsonString(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                json.put(key, bundle.get(key).toString());
                Serializable serializable = bundle.getSerializable(key);
                if (serializable instanceof HashMap) {
                    JSONObject mapJson = new JSONObject();
                    HashMap map = (HashMap) serializable;
                    for (String mapKey : (Set<String>) map.keySet()) {
                        mapJson.put(mapKey, (String) map.get(mapKey));
                    }
                    json.put(key, mapJson.toJSONString());
                }
            }
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
        return json.toJSONString();
    }

    /**
     * Decodes a bitmap from one of three sources: a string starting with "/" is read as a local
     * file path, a file: URL is opened as a stream from its path, and anything else is fetched
     * with a GET request. Each failure, including a malformed URL, a non-200 status or running out
     * of memory, is logged and yields null.
     */
    public static Bitmap loadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                if (imageUrl.startsWith("/")) {
                    bitmap = BitmapFactory.decodeFile(imageUrl);
                } else {
                    URL url = new URL(imageUrl);
                    if (url.getProtocol().equals("file")) {
                        String path = url.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            FileInputStream fileInputStream = new FileInputStream(file);
                            try {
                                bitmap = BitmapFactory.decodeStream(fileInputStream);
                            } finally {
                                // The finally block closes the stream even when decoding throws; a
                                // failure to close is an IOException and is caught below.
                                fileInputStream.close();
                            }
                        }
                    } else {
                        Context context = StaticContext.context();
                        Network network = new HttpNetwork(context);
                        Request request = new RequestImpl(imageUrl);
                        // Redirects are followed and cookies are off; the connect and read
                        // timeouts of 5 and 6 seconds bound how long the calling thread waits.
                        request.setFollowRedirects(true);
                        request.setConnectTimeout(5000);
                        request.setReadTimeout(6000);
                        request.setMethod(MethodEnum.GET.getMethod());
                        request.setCookieEnabled(false);
                        Response response = network.syncSend(request, context);
                        // Only a 200 response is decoded; any other status leaves bitmap null.
                        if (response.getStatusCode() == 200) {
                            byte[] bytedata = response.getBytedata();
                            bitmap = BitmapFactory.decodeByteArray(bytedata, 0, bytedata.length);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.w("StackTrace", e);
        } catch (OutOfMemoryError e) {
            Log.w("StackTrace", e);
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
        return bitmap;
    }

    /**
     * Combines an H5 link and a native page link into one share URL. The H5 link gets ttid and
     * then shareId, so its query ends in "&ttid=...&shareId=...". The native link gets shareId put
     * into its params JSON and is parsed into an actor and a params JSON string. With an H5 link
     * the result is the only-wake-up URL, where actor and params may be null; without one, a
     * non-empty actor gives the wake-up-and-download URL, and with neither the result is "".
     */
    public static String buildShareUrl(String h5Url, String nativeUrl, String shareId) {
        String actor;
        String params = null;
        if (!TextUtils.isEmpty(h5Url)) {
            h5Url = appendTtid(h5Url);
        }
        if (!TextUtils.isEmpty(nativeUrl)) {
            // With an empty shareId, appendShareIdToPage hands back nativeUrl unchanged; for a
            // link not starting with "page" it returns null, which is passed on to parseURL.
            FusionMessage message = FusionProtocolManager.parseURL(appendShareIdToPage(nativeUrl, shareId));
            if (message != null) {
                actor = message.getActor();
                params = message.getParamsForJsonString();
            } else {
                actor = null;
            }
        } else {
            actor = null;
        }
        if (!TextUtils.isEmpty(h5Url)) {
            // appendShareId returns null when h5Url is not an http link, and that null is what
            // gets wrapped here.
            return CommonShareHelper.getInstance().buildOnlyWakeupUrl(appendShareId(h5Url, shareId), actor, params);
        }
        return !TextUtils.isEmpty(actor) ? CommonShareHelper.getInstance().buildWakeupAndDownloadUrl(actor, params) : "";
    }

    /**
     * Dispatches on the trimmed prefix: "http" links take shareId as a query parameter and "page"
     * links take it inside their params JSON. Any other scheme, an empty url or an empty shareId
     * gives null.
     */
    public static String buildShareLink(String url, String shareId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(shareId)) {
            return null;
        }
        String trim = url.trim();
        return trim.startsWith("http") ? appendShareId(trim, shareId) : trim.startsWith("page") ? appendShareIdToPage(trim, shareId) : null;
    }

    /**
     * Adds shareId before ttid, the reverse of the order in buildShareUrl. When appendShareId
     * returns null for a non-http link, appendTtid passes that null through.
     */
    public static String appendShareParams(String url, String shareId) {
        return !TextUtils.isEmpty(url) ? appendTtid(appendShareId(url, shareId)) : url;
    }

    public static String appendShareId(String url, String shareId) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(shareId)) {
            return url;
        }
        String trim = url.trim();
        if (!trim.startsWith("http")) {
            return null;
        }
        Uri uri = Uri.parse(trim);
        if (uri == null) {
            return null;
        }
        Uri.Builder builder = uri.buildUpon();
        if (builder == null) {
            return null;
        }
        builder.appendQueryParameter("shareId", shareId);
        return builder.toString();
    }

    public static String appendShareIdToPage(String url, String shareId) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(shareId)) {
            return url;
        }
        String trim = url.trim();
        if (!trim.startsWith("page")) {
            return null;
        }
        Uri uri = Uri.parse(trim);
        if (uri == null) {
            return null;
        }
        String params = uri.getQueryParameter("params");
        // params must hold a JSON object; text that fastjson cannot parse as one throws out of
        // this method.
        JSONObject paramsJson = !TextUtils.isEmpty(params) ? JSON.parseObject(params) : new JSONObject();
        paramsJson.put("shareId", shareId);
        String paramsText = paramsJson.toJSONString();
        // The query is cleared and rebuilt in the original name order so that params can be
        // swapped in place. Each name is re-added with only its first value, which is what
        // getQueryParameter returns.
        Uri.Builder builder = Uri.parse(trim).buildUpon().clearQuery();
        Set<String> names = uri.getQueryParameterNames();
        // A link without any query gets params as its only parameter.
        if (names == null || names.size() == 0) {
            builder.appendQueryParameter("params", paramsText);
        } else {
            for (String name : names) {
                if (name.equals("params")) {
                    builder.appendQueryParameter(name, paramsText);
                } else {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Requests a short form of url through the MTop actor and returns it, or "" when url is empty
     * or the response or its result is missing. The response is read as soon as
     * processFusionMessage returns, so this depends on that call filling the message before it
     * returns; getShareCode works the same way.
     */
    public static String shortenUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            GetShortUrlData.Request request = new GetShortUrlData.Request();
            request.setUrl(url);
            MTopNetTaskMessage mTopNetTaskMessage = new MTopNetTaskMessage(request, GetShortUrlData.Response.class);
            DefaultMTopAyncActor defaultMTopAyncActor = new DefaultMTopAyncActor();
            defaultMTopAyncActor.init(context);
            defaultMTopAyncActor.processFusionMessage(mTopNetTaskMessage);
            GetShortUrlData.Response response = (GetShortUrlData.Response) mTopNetTaskMessage.getResponseData();
            if (response != null && response.getData() != null) {
                String result = response.getData().getResult();
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        }
        return "";
    }

    /**
     * Same request pattern as shortenUrl, using the share-code request and response types; ""
     * stands for any missing result.
     */
    public static String getShareCode(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            GetShareCode.Request request = new GetShareCode.Request();
            request.setUrl(url);
            MTopNetTaskMessage mTopNetTaskMessage = new MTopNetTaskMessage(request, GetShareCode.Response.class);
            DefaultMTopAyncActor defaultMTopAyncActor = new DefaultMTopAyncActor();
            defaultMTopAyncActor.init(context);
            defaultMTopAyncActor.processFusionMessage(mTopNetTaskMessage);
            GetShareCode.Response response = (GetShareCode.Response) mTopNetTaskMessage.getResponseData();
            if (response != null && response.getData() != null) {
                String result = response.getData().getResult();
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        }
        return "";
    }

    /**
     * Builds a Bundle from the top-level fields of a JSON object, choosing the put method by each
     * value's runtime type in the order shown, where the first match wins. fastjson's JSONObject
     * and JSONArray are Serializable, so nested objects and arrays are stored with
     * putSerializable. A parse result that is null or empty yields an empty Bundle.
     */
    public static Bundle jsonToBundle(String json) {
        Bundle bundle = new Bundle();
        Map map = JSON.parseObject(json);
        if (!(map == null || map.isEmpty())) {
            for (String key : (Set<String>) map.keySet()) {
                Object value = map.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Byte) {
                    bundle.putByte(key, (Byte) value);
                } else if (value instanceof Serializable) {
                    bundle.putSerializable(key, (Serializable) value);
                } else if (value instanceof Parcelable) {
                    bundle.putParcelable(key, (Parcelable) value);
                } else {
                    bundle.putString(key, value.toString());
                }
            }
        }
        return bundle;
    }

    /**
     * Writes bitmap as a PNG into the app's external cache directory, creating the directory if
     * needed, under a name made unique by the millisecond clock, and returns the absolute path. A
     * null bitmap gives null. PNG is lossless, so the quality argument 100 has no effect.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        String path = null;
        if (bitmap != null) {
            File dir = new File(context.getExternalCacheDir() + "/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir.getAbsolutePath() + "/trip_pic_tmp" + System.currentTimeMillis() + ".png");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                Log.w("StackTrace", e);
            } catch (IOException e) {
                Log.w("StackTrace", e);
            } finally {
                // The finally block closes the stream when compress or flush throws; after a
                // normal close, this second close has no further effect.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Log.w("StackTrace", e);
                    }
                }
            }
            // The path is returned even when writing failed.
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * Produces JPEG bytes of bitmap scaled to 80 pixels wide, or null for a null bitmap or a
     * failed compression.
     */
    public static byte[] compressThumbnail(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int scaledHeight = 0;
            if (width > 0) {
                // Height that keeps the aspect ratio at a width of 80.
                scaledHeight = (height * 80) / width;
            }
            Bitmap scaled = null;
            // A width of 0 or a very flat image skips scaling and compresses the full-size bitmap;
            // e.g. 1000x5 gives 5*80/1000 = 0.
            if (scaledHeight <= 0) {
                bytes = compressBitmap(bitmap, true);
            } else {
                // Scales to a width of 80, e.g. 400x300 becomes 80x60. Only a scaled copy is
                // recycled here (a bitmap already 80 wide comes back as itself); on the fallback
                // paths the caller's bitmap itself is recycled.
                scaled = Bitmap.createScaledBitmap(bitmap, 80, scaledHeight, true);
                if (scaled == null) {
                    bytes = compressBitmap(bitmap, true);
                } else {
                    bytes = compressBitmap(scaled, scaled != bitmap);
                }
            }
        }
        return bytes;
    }

    /**
     * Puts text on the system clipboard through the older android.text ClipboardManager. Any
     * Throwable, such as one from a null service, is logged instead of thrown.
     */
    public static void copyToClipboard(Context context, String text) {
        try {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        } catch (Throwable t) {
            TLog.w("StackTrace", t);
        }
    }

    /**
     * Returns the content URI string that MediaStore gives for the inserted image, with an empty
     * description. It returns null for a null context or bitmap, an empty title, or any exception.
     */
    public static String insertImageToGallery(Context context, Bitmap bitmap, String title) {
        if (context == null || bitmap == null || TextUtils.isEmpty(title)) {
            return null;
        }
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, "");
        } catch (Exception e) {
            Log.w("StackTrace", e);
            return null;
        }
    }

    /**
     * Builds a name of the form "share_" plus the current local time to the millisecond, following
     * the pattern below; two calls within the same millisecond give the same name.
     */
    public static String createShareName() {
        return "share_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS").format(new Date());
    }

    /**
     * Builds a router wake-up URL from JSON fields type, url, page_name and params. For
     * "wakeup_and_download" the action is page_name, plus "&data=" and the URL-encoded params when
     * present. For "only_wakeup" the action is page_name with the same data suffix, or the encoded
     * url when page_name is empty (params are then ignored), and the encoded url is also added as
     * the url parameter. Any other or missing type gives null, as does empty input.
     */
    public static String buildWakeupUrl(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return null;
        }
        JSONObject json = JSON.parseObject(jsonText);
        String type = json.getString("type");
        String url = json.getString("url");
        if (!TextUtils.isEmpty(url)) {
            // URLEncoder.encode without a charset argument uses the platform default encoding.
            url = URLEncoder.encode(url);
        }
        if ("wakeup_and_download".equals(type)) {
            String action = json.getString("page_name");
            String params = json.getString("params");
            if (!TextUtils.isEmpty(params)) {
                action = String.format("%s&data=%s", action, URLEncoder.encode(params));
            }
            return String.format("https://h5.trip-app.example/trip/router/app.html?action=%s&evokeType=1", action);
        } else if (!"only_wakeup".equals(type)) {
            return null;
        } else {
            String action = json.getString("page_name");
            String params = json.getString("params");
            if (TextUtils.isEmpty(action)) {
                action = url;
            } else if (!TextUtils.isEmpty(params)) {
                action = String.format("%s&data=%s", action, URLEncoder.encode(params));
            }
            return String.format("https://h5.trip-app.example/trip/router/app.html?action=%s&url=%s&onlysb=1", action, url);
        }
    }

    /**
     * The toast is posted through a Handler bound to the calling thread's Looper, so this must be
     * called on a thread that has one. A null context or an empty message does nothing; the
     * duration argument 1 is passed to UIHelper as is.
     */
    public static void showToast(final Context context, final String message) {
        if (!(context == null || TextUtils.isEmpty(message))) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    UIHelper.toast(context.getApplicationContext(), message, 1);
                }
            });
        }
    }

    /**
     * Removes every match of the two-character pattern from title and content. It then fills
     * title, content, url and code, in that order, into a fixed template followed by
     * ConfigHelper.getTitle(). A null argument prints as "null".
     */
    public static String formatShareText(String title, String content, String url, String code) {
        if (!TextUtils.isEmpty(title)) {
            title = title.replaceAll("(\uffe5|\u00a5)", "");
        }
        if (!TextUtils.isEmpty(content)) {
            content = content.replaceAll("(\uffe5|\u00a5)", "");
        }
        return String.format("%s\uff0c%s | %s |%s\uff08\u70b9\u51fb\u94fe\u63a5\u6216\u590d\u5236\u5168\u90e8\u6587\u6848\u6253\u5f00\u65c5\u884c\u5e94\u7528\u67e5\u770b\uff09" + ConfigHelper.getTitle(), title, content, url, code);
    }

    public static String formatShareCopyText(String text, String title, String url, String password) {
        // The arguments are placed as title, then password, then url; text is not used.
        return String.format("%s\u3010%s\u3011%s %s", "\u590d\u5236\u8fd9\u6761\u4fe1\u606f\uff0c\u6253\u5f00\ud83d\udc49\u65c5\u884c\u5e94\u7528\ud83d\udc48\u5373\u53ef\u770b\u5230", title, password, url);
    }

    /**
     * Masks all but the ends of text. One character becomes "*", and two keep the first plus "*".
     * Three to five keep the first and last with the middle starred, e.g. "abcd" becomes "a**d".
     * Longer text keeps the first and last around exactly three stars, so "abcdefgh" becomes
     * "a***h". Null or empty text is returned as is.
     */
    public static String maskString(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(text.length() == 1 ? "*" : Character.valueOf(text.charAt(0)));
        if (text.length() == 2) {
            sb.append("*");
        } else if (text.length() > 2) {
            int stars = 3;
            if (text.length() <= 5) {
                stars = text.length() - 2;
            }
            for (int i = 0; i < stars; i++) {
                sb.append("*");
            }
            sb.append(text.charAt(text.length() - 1));
        }
        return sb.toString();
    }
}

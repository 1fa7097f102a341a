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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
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
    private JSONObject data;

    public ShareUtils(JSONObject jSONObject) {
        this.data = jSONObject;
    }

    public String getUrl(String str) {
        String string = this.data.getString(str);
        return (string == null || !string.startsWith("//")) ? string : "http:".concat(String.valueOf(string));
    }

    public static String appendTtid(String str) {
        // The input is returned unchanged when empty or when parsing fails.
        if (!TextUtils.isEmpty(str)) {
            try {
                Uri.Builder buildUpon = Uri.parse(str).buildUpon();
                buildUpon.appendQueryParameter("ttid", "demosharesend.0000");
                String builder = buildUpon.toString();
                if (!TextUtils.isEmpty(builder)) {
                    str = builder;
                }
            } catch (Exception e) {
                TLog.e("Share", e);
            }
        }
        return str;
    }

    /**
     * Returns null if compression throws. With z set the bitmap is recycled and must not be used
     * by the caller afterwards.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean z) {
        byte[] bArr = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            if (z) {
                // Safe to recycle here because the JPEG bytes are already in the stream.
                bitmap.recycle();
            }
            bArr = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Throwable th) {
            TLog.e("Share", th);
        }
        return bArr;
    }

    public static String normalizeUrl(String str) {
        if (str != null) {
            str = str.trim();
        }
        return (str == null || !str.startsWith("//")) ? str : "http:".concat(String.valueOf(str));
    }

    public static JSONObject getJsonFromBundle(Bundle bundle, String str) {
        Object obj = bundle.get(str);
        // A String value is parsed as JSON text; any other value is serialized to JSON first and
        // parsed back.
        return obj instanceof String ? JSON.parseObject(obj.toString()) : JSON.parseObject(JSON.toJSONString(obj));
    }

    public static String bundleToJsonString(Bundle bundle) {
        JSONObject jSONObject = new JSONObject();
        try {
            // Every value is first stored as its toString(). A HashMap value is then replaced by a
            // JSON string of its entries. A null value or a non-String map entry throws, which
            // ends the loop; keys already put are still returned.
            for (String str : bundle.keySet()) {
                jSONObject.put(str, bundle.get(str).toString());
                Serializable serializable = bundle.getSerializable(str);
                if (serializable instanceof HashMap) {
                    JSONObject jSONObject2 = new JSONObject();
                    HashMap hashMap = (HashMap) serializable;
                    for (String str2 : (Set<String>) hashMap.keySet()) {
                        jSONObject2.put(str2, (String) hashMap.get(str2));
                    }
                    jSONObject.put(str, jSONObject2.toJSONString());
                }
            }
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
        return jSONObject.toJSONString();
    }

    /**
     * Accepts an absolute path, a file: URL or a network URL. The network case blocks the calling
     * thread for up to the 5 s connect and 6 s read timeouts. Returns null on any failure, on a
     * non-200 status or on OutOfMemoryError.
     */
    public static Bitmap loadBitmap(String str) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(str)) {
                if (str.startsWith("/")) {
                    bitmap = BitmapFactory.decodeFile(str);
                } else {
                    URL url = new URL(str);
                    if (url.getProtocol().equals("file")) {
                        String path = url.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            FileInputStream fileInputStream = new FileInputStream(file);
                            Bitmap decoded;
                            try {
                                decoded = BitmapFactory.decodeStream(fileInputStream);
                            } finally {
                                fileInputStream.close();
                            }
                            bitmap = decoded;
                        }
                    } else {
                        Context context = StaticContext.context();
                        Network network = new HttpNetwork(context);
                        Request request = new RequestImpl(str);
                        request.setFollowRedirects(true);
                        request.setConnectTimeout(5000);
                        request.setReadTimeout(6000);
                        request.setMethod(MethodEnum.GET.getMethod());
                        request.setCookieEnabled(false);
                        Response response = network.syncSend(request, context);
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

    public static String buildShareUrl(String str, String str2, String str3) {
        String str4;
        String str5 = null;
        if (!TextUtils.isEmpty(str)) {
            // The ttid is added before shareId, so it comes first in the query.
            str = appendTtid(str);
        }
        if (!TextUtils.isEmpty(str2)) {
            FusionMessage parseURL = FusionProtocolManager.parseURL(appendShareIdToPage(str2, str3));
            if (parseURL != null) {
                str4 = parseURL.getActor();
                str5 = parseURL.getParamsForJsonString();
            } else {
                str4 = null;
            }
        } else {
            str4 = null;
        }
        // A web URL wins over a page URL, but when both are given the page's actor and params are
        // still passed along. Returns an empty string, never null, when neither yields anything.
        if (!TextUtils.isEmpty(str)) {
            return CommonShareHelper.getInstance().buildOnlyWakeupUrl(appendShareId(str, str3), str4, str5);
        }
        return !TextUtils.isEmpty(str4) ? CommonShareHelper.getInstance().buildWakeupAndDownloadUrl(str4, str5) : "";
    }

    public static String buildShareLink(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return null;
        }
        String trim = str.trim();
        // Returns null for any scheme other than http(s) or page.
        return trim.startsWith("http") ? appendShareId(trim, str2) : trim.startsWith("page") ? appendShareIdToPage(trim, str2) : null;
    }

    public static String appendShareParams(String str, String str2) {
        return !TextUtils.isEmpty(str) ? appendTtid(appendShareId(str, str2)) : str;
    }

    /**
     * Returns the input untrimmed when the id is empty, and null for anything not starting with
     * "http" (https also passes).
     */
    public static String appendShareId(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (TextUtils.isEmpty(str2)) {
            return str;
        }
        String trim = str.trim();
        if (!trim.startsWith("http")) {
            return null;
        }
        Uri parse = Uri.parse(trim);
        if (parse == null) {
            return null;
        }
        Uri.Builder buildUpon = parse.buildUpon();
        if (buildUpon == null) {
            return null;
        }
        buildUpon.appendQueryParameter("shareId", str2);
        return buildUpon.toString();
    }

    /**
     * Same contract as appendShareId, but for "page" URLs, where the id goes inside the params
     * JSON instead of as its own parameter.
     */
    public static String appendShareIdToPage(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (TextUtils.isEmpty(str2)) {
            return str;
        }
        String trim = str.trim();
        if (!trim.startsWith("page")) {
            return null;
        }
        Uri parse = Uri.parse(trim);
        if (parse == null) {
            return null;
        }
        String queryParameter = parse.getQueryParameter("params");
        // An existing params value must be a JSON object; any keys it has are kept and shareId is
        // added or overwritten.
        JSONObject parseObject = !TextUtils.isEmpty(queryParameter) ? JSON.parseObject(queryParameter) : new JSONObject();
        parseObject.put("shareId", (Object) str2);
        String jSONString = parseObject.toJSONString();
        // The query is cleared and rebuilt in the original name order, with params replaced by the
        // JSON that now holds shareId. getQueryParameterNames has no duplicates and
        // getQueryParameter returns the first value, so a repeated parameter keeps only its first
        // value.
        Uri.Builder clearQuery = Uri.parse(trim).buildUpon().clearQuery();
        Set<String> queryParameterNames = parse.getQueryParameterNames();
        if (queryParameterNames == null || queryParameterNames.size() == 0) {
            clearQuery.appendQueryParameter("params", jSONString);
        } else {
            for (String str3 : queryParameterNames) {
                if (str3.equals("params")) {
                    clearQuery.appendQueryParameter(str3, jSONString);
                } else {
                    clearQuery.appendQueryParameter(str3, parse.getQueryParameter(str3));
                }
            }
        }
        return clearQuery.toString();
    }

    /**
     * Returns an empty string, never null, for empty input or when the response carries no result.
     * The response is read as soon as processFusionMessage returns.
     */
    public static String shortenUrl(Context context, String str) {
        if (!TextUtils.isEmpty(str)) {
            GetShortUrlData.Request request = new GetShortUrlData.Request();
            request.setUrl(str);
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
     * Same contract as shortenUrl: an empty string for empty input or no result.
     */
    public static String getShareCode(Context context, String str) {
        if (!TextUtils.isEmpty(str)) {
            GetShareCode.Request request = new GetShareCode.Request();
            request.setUrl(str);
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

    public static Bundle jsonToBundle(String str) {
        Bundle bundle = new Bundle();
        Map parseObject = JSON.parseObject(str);
        if (!(parseObject == null || parseObject.isEmpty())) {
            // Order matters: String, Integer, Long, Boolean, Float and Byte are all Serializable,
            // so they must be tested before the Serializable branch or they would be stored as
            // plain Serializable. Nested JSON objects and arrays fall to the Serializable branch.
            // A null value matches no branch and throws NullPointerException at toString().
            for (String str2 : (Set<String>) parseObject.keySet()) {
                Object obj = parseObject.get(str2);
                if (obj instanceof String) {
                    bundle.putString(str2, (String) obj);
                } else if (obj instanceof Integer) {
                    bundle.putInt(str2, ((Integer) obj).intValue());
                } else if (obj instanceof Long) {
                    bundle.putLong(str2, ((Long) obj).longValue());
                } else if (obj instanceof Boolean) {
                    bundle.putBoolean(str2, ((Boolean) obj).booleanValue());
                } else if (obj instanceof Float) {
                    bundle.putFloat(str2, ((Float) obj).floatValue());
                } else if (obj instanceof Byte) {
                    bundle.putByte(str2, ((Byte) obj).byteValue());
                } else if (obj instanceof Serializable) {
                    bundle.putSerializable(str2, (Serializable) obj);
                } else if (obj instanceof Parcelable) {
                    bundle.putParcelable(str2, (Parcelable) obj);
                } else {
                    bundle.putString(str2, obj.toString());
                }
            }
        }
        return bundle;
    }

    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        String str = null;
        if (bitmap != null) {
            File dir = new File(context.getExternalCacheDir() + "/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The millisecond timestamp keeps successive files from overwriting each other; PNG at
            // 100 keeps the image lossless.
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
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Log.w("StackTrace", e);
                    }
                }
            }
            // The path is returned even when writing failed.
            str = file.getAbsolutePath();
        }
        return str;
    }

    public static byte[] compressThumbnail(Bitmap bitmap) {
        byte[] bArr = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int i = 0;
            if (width > 0) {
                // Height that keeps the aspect ratio at a width of 80.
                i = (height * 80) / width;
            }
            Bitmap bitmap2 = null;
            // Zero when width is 0 or the height is under 1/80 of the width, e.g. 1000x10; the
            // full-size bitmap is then compressed instead.
            if (i <= 0) {
                bArr = compressBitmap(bitmap, true);
            } else {
                // Scales to a width of 80, e.g. 400x300 becomes 80x60. Only a scaled copy is
                // recycled here (a bitmap already 80 wide comes back as itself); on the fallback
                // paths the caller's bitmap itself is recycled.
                bitmap2 = Bitmap.createScaledBitmap(bitmap, 80, i, true);
                if (bitmap2 == null) {
                    bArr = compressBitmap(bitmap, true);
                } else {
                    bArr = compressBitmap(bitmap2, bitmap2 != bitmap);
                }
            }
        }
        return bArr;
    }

    /**
     * Any failure is logged and the clipboard is left unchanged.
     */
    public static void copyToClipboard(Context context, String str) {
        try {
            ((ClipboardManager) context.getSystemService("clipboard")).setText(str);
        } catch (Throwable th) {
            TLog.w("StackTrace", th);
        }
    }

    /**
     * Returns the inserted image's content URI string, or null on bad input or failure.
     */
    public static String insertImageToGallery(Context context, Bitmap bitmap, String str) {
        if (context == null || bitmap == null || TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, str, "");
        } catch (Exception e) {
            Log.w("StackTrace", e);
            return null;
        }
    }

    public static String createShareName() {
        return "share_".concat(String.valueOf(new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS").format(new Date())));
    }

    /**
     * Returns null for empty input or for a type other than the two handled below. The url field
     * is encoded once here and reused in both branches.
     */
    public static String buildWakeupUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        JSONObject parseObject = JSON.parseObject(str);
        String string = parseObject.getString("type");
        String string2 = parseObject.getString("url");
        if (!TextUtils.isEmpty(string2)) {
            string2 = URLEncoder.encode(string2).toString();
        }
        if ("wakeup_and_download".equals(string)) {
            String string3 = parseObject.getString("page_name");
            String string4 = parseObject.getString("params");
            if (!TextUtils.isEmpty(string4)) {
                // page_name is inserted as is; only params is encoded and appended as data.
                string3 = String.format("%s&data=%s", new Object[]{string3, URLEncoder.encode(string4)});
            }
            return String.format("https://h5.trip-app.example/trip/router/app.html?action=%s&evokeType=1", new Object[]{string3});
        } else if (!"only_wakeup".equals(string)) {
            return null;
        } else {
            String string5 = parseObject.getString("page_name");
            String string6 = parseObject.getString("params");
            // Without a page_name the encoded url also becomes the action.
            if (TextUtils.isEmpty(string5)) {
                string5 = string2;
            } else if (!TextUtils.isEmpty(string6)) {
                string5 = String.format("%s&data=%s", new Object[]{string5, URLEncoder.encode(string6).toString()});
            }
            return String.format("https://h5.trip-app.example/trip/router/app.html?action=%s&url=%s&onlysb=1", new Object[]{string5, string2});
        }
    }

    public static void showToast(final Context context, final String str) {
        if (!(context == null || TextUtils.isEmpty(str))) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    UIHelper.toast(context.getApplicationContext(), str, 1);
                }
            });
        }
    }

    public static String formatShareText(String str, String str2, String str3, String str4) {
        if (!TextUtils.isEmpty(str)) {
            // Strips every occurrence of the two characters in the pattern before formatting.
            str = str.replaceAll("(\uffe5|\u00a5)", "");
        }
        if (!TextUtils.isEmpty(str2)) {
            str2 = str2.replaceAll("(\uffe5|\u00a5)", "");
        }
        return String.format("%s\uff0c%s | %s |%s\uff08\u70b9\u51fb\u94fe\u63a5\u6216\u590d\u5236\u5168\u90e8\u6587\u6848\u6253\u5f00\u65c5\u884c\u5e94\u7528\u67e5\u770b\uff09" + ConfigHelper.getTitle(), new Object[]{str, str2, str3, str4});
    }

    public static String formatShareCopyText(String str, String str2, String str3, String str4) {
        // The arguments are placed as str2, then str4, then str3.
        return String.format("%s\u3010%s\u3011%s %s", new Object[]{"\u590d\u5236\u8fd9\u6761\u4fe1\u606f\uff0c\u6253\u5f00\ud83d\udc49\u65c5\u884c\u5e94\u7528\ud83d\udc48\u5373\u53ef\u770b\u5230", str2, str4, str3});
    }

    /**
     * Keeps the first and last character and masks the middle with at most three stars: "a" ->
     * "*", "ab" -> "a*", "abc" -> "a*c", "abcd" -> "a**d", "abcdefgh" -> "a***h".
     */
    public static String maskString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(str.length() == 1 ? "*" : Character.valueOf(str.charAt(0)));
        if (str.length() == 2) {
            sb.append("*");
        } else if (str.length() > 2) {
            int i = 3;
            if (str.length() <= 5) {
                i = str.length() - 2;
            }
            for (int i2 = 0; i2 < i; i2++) {
                sb.append("*");
            }
            sb.append(str.charAt(str.length() - 1));
        }
        return sb.toString();
    }
}

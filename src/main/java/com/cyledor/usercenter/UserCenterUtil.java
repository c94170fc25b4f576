/*
 * Static helpers shared by the SDK's requests and payments. buildRequestData wraps each request in
 * a JSON envelope holding the app key, module, action, server-adjusted time, data and an MD5
 * signature. The envelope is then sent either as a POST through a lazily created UserCenterManager
 * or as a reply-less GET to entryUrl. Replies are inspected by checkStatus and handleSwitchOff,
 * which report outcomes to a game's Handler as ResultFlag codes. The remaining helpers read device
 * and network facts, show dialogs, and build, RSA-sign and verify Alipay order strings.
 */
package com.cyledor.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 * 请求的签名和发送、返回结果和开关的检查、设备信息、对话框，以及支付宝订单的签名和验签
 */
public final class UserCenterUtil {
    
    /**
     * 入口服务器地址，未指定url的请求发往这里
     * 默认是本机用户中心替身监听的地址
     */
    public static String entryUrl = "http://localhost:8960/";
    
    /** 返回结果中表示成功的status */
    static final int STATUS_SUCCESS = 1;
    
    /** 发送POST请求用的UserCenterManager */
    private static UserCenterManager sender;
    
    /**
     * 发送签名的请求，返回结果字符串
     * 总开关为"0"时不发送，返回总开关未开启的结果
     */
    public static String postRequest(String appKey, String secretKey, String module,
            String action, String data, String url, long timeDifference, String general) {
        // Checked before anything is built or sent, so a general switch of "0" means no network
        // traffic. The reply has the server's status/data shape, so callers parse it the same way.
        // Any other value, including null, proceeds.
        if ("0".equals(general)) {
            return "{\"status\":" + ResultFlag.GENERAL_SWITCH_OFF + ",\"data\":\"general switch off\"}";
        }
        String requestData = buildRequestData(appKey, secretKey, module, action, data,
                timeDifference);
        // The sender is built once, on first use, from UserCenterManager.appContext, so that
        // context must already be set; later calls reuse it.
        if (sender == null) {
            sender = new UserCenterManager(UserCenterManager.appContext);
        }
        // A null url falls back to entryUrl, which is read at call time, so reassigning entryUrl
        // redirects later requests.
        return sender.postForm(requestData, url == null ? entryUrl : url);
    }
    
    /**
     * 以GET方式向入口服务器发送签名的请求，不处理结果
     */
    public static void sendGetRequest(String module, String action, HashMap params) {
        // Uses the server time offset stored under timeDifference in the CYLEDOR_SDK preferences,
        // or 0 if none was saved.
        long timeDifference = UserCenterManager.appContext
                .getSharedPreferences("CYLEDOR_SDK", Context.MODE_PRIVATE)
                .getLong("timeDifference", 0);
        String requestData = buildRequestData(UserCenterManager.appKey,
                UserCenterManager.secretKey, module, action, toJson(params), timeDifference);
        HttpURLConnection conn = null;
        try {
            // The whole envelope goes in the query string as the single requestData parameter,
            // URL-encoded as UTF-8.
            URL url = new URL(entryUrl + "?requestData=" + URLEncoder.encode(requestData, "utf-8"));
            conn = (HttpURLConnection) url.openConnection();
            // Opening the input stream is what performs the request; the body is closed unread and
            // any IOException is only logged.
            conn.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // disconnect runs in finally, so the connection is released whether the send
                // worked or not.
                conn.disconnect();
            }
        }
    }
    
    /**
     * 组装requestData：app_key、module、action、time(服务器时间，秒)、data和以secretKey做的md5签名
     */
    private static String buildRequestData(String appKey, String secretKey, String module,
            String action, String data, long timeDifference) {
        // Time is in seconds: local epoch seconds plus the stored offset, e.g. local 1000 with
        // timeDifference 5 gives "1005".
        String time = String.valueOf(System.currentTimeMillis() / 1000L + timeDifference);
        // Null data becomes the empty string, so both the data field and the signature input are
        // defined.
        if (data == null) {
            data = "";
        }
        HashMap<String, String> request = new HashMap<String, String>();
        request.put("app_key", appKey);
        request.put("module", module);
        request.put("action", action);
        request.put("time", time);
        request.put("data", data);
        // The MD5 input is app key, module, action, time, data and secret key joined in that order
        // with no separators, e.g. "a","m","x","5","","s" hashes "amx5s". The secret itself is
        // never placed in the envelope.
        request.put("sign", md5(appKey + module + action + time + data + secretKey));
        return toJson(request);
    }
    
    /**
     * 参数表转为JSON字符串
     */
    public static String toJson(Map params) {
        // JSONObject escapes keys and values; field order follows the map's iteration order.
        return new JSONObject(params).toString();
    }
    
    /**
     * 返回结果的status是否为成功
     */
    public static boolean checkStatus(JSONObject json) {
        // optInt gives 0 when status is missing or not a number, so such replies count as
        // failures.
        return json.optInt("status") == STATUS_SUCCESS;
    }
    
    /**
     * 返回结果为开关未开启时，把它发给handler并返回true
     */
    public static boolean handleSwitchOff(String json, Message msg, Handler handler) {
        // A null reply is not a switch result; returning false leaves it to the caller's normal
        // failure handling.
        if (json == null) {
            return false;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            int status = jsonObj.optInt("status");
            // Only the three switch-off codes are consumed; any other status, success included,
            // returns false with msg untouched.
            if (status == ResultFlag.GENERAL_SWITCH_OFF || status == ResultFlag.HEARTBEAT_SWITCH_OFF
                    || status == ResultFlag.STORAGE_SWITCH_OFF) {
                // msg is filled in and sent as is, so the caller must pass a Message it no longer
                // uses; obj is the reply's data, or null if the reply has none.
                msg.what = status;
                msg.obj = jsonObj.opt("data");
                handler.sendMessage(msg);
                return true;
            }
        } catch (JSONException e) {
            // 不是开关结果
        }
        return false;
    }
    
    /**
     * 检查网络，没有网络时发送NO_NET
     */
    public static boolean checkNetwork(Context context, Handler handler) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active, connected network passes; otherwise NO_NET goes to the handler and false
        // tells the caller to send nothing.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Message msg = new Message();
        msg.what = ResultFlag.NO_NET;
        handler.sendMessage(msg);
        return false;
    }
    
    /**
     * 检查云存储开关，未开启("1")时发送STORAGE_SWITCH_OFF
     */
    public static boolean checkSwitch(String value, Handler handler) {
        // Only the exact string "1" returns true; null, "0" or anything else sends
        // STORAGE_SWITCH_OFF.
        if ("1".equals(value)) {
            return true;
        }
        Message msg = new Message();
        msg.what = ResultFlag.STORAGE_SWITCH_OFF;
        handler.sendMessage(msg);
        return false;
    }
    
    /**
     * md5（小写十六进制）
     */
    public static String md5(String str) {
        try {
            // The digest is taken over the UTF-8 bytes of the string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255 (-1 becomes 255, printed "ff") and %02x
                // pads, so 10 prints "0a"; the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions are wrapped as unchecked ones, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * 以UTF-8读取输入流
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = is.read(buf)) > 0) {
            bos.write(buf, 0, len);
        }
        // The caller's stream is closed here after a full read, so it cannot be reused.
        is.close();
        // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split across
        // two buffers still decodes correctly.
        return bos.toString("UTF-8");
    }
    
    /**
     * 是否为数字，如"5"、"0.5"
     */
    public static boolean isNumeric(String str) {
        // Whole-string match of digits, optionally followed by a dot and more digits: "5" and
        // "0.5" pass; "-1", ".5", "5." and "" fail.
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }
    
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * 当前网络类型，没有网络时为""
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getTypeName returns names such as "WIFI" or "MOBILE".
        return networkInfo == null ? "" : networkInfo.getTypeName();
    }
    
    /**
     * 本应用的PackageInfo，找不到时为null
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package; NameNotFoundException becomes null, so callers must
            // check for null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    /**
     * 本设备的唯一ID，第一次生成后保存
     */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CYLEDOR_SDK",
                Context.MODE_PRIVATE);
        // The id is a random UUID kept under ckid in the CYLEDOR_SDK preferences, so it survives
        // restarts but not a clearing of app data.
        String ckid = preferences.getString("ckid", null);
        if (ckid == null) {
            ckid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is saved before it is returned.
            preferences.edit().putString("ckid", ckid).commit();
        }
        return ckid;
    }
    
    /**
     * 无线网卡MAC地址，没有时为""
     */
    public static String getMacAddress(Context context) {
        // Every step tolerates null: no Wi-Fi service, no connection info or no address all yield
        // "".
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
        return mac == null ? "" : mac;
    }
    
    public static ProgressDialog showProgressDialog(Context context, String title, String message,
            boolean cancelable) {
        // The false argument is the indeterminate flag; the caller keeps the returned dialog to
        // dismiss it later.
        return ProgressDialog.show(context, title, message, false, cancelable);
    }
    
    public static void showAlertDialog(Activity activity, String title, String message, int icon) {
        // The confirm button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }
    
    /**
     * 支付宝订单信息：key="value"，以&连接
     */
    public static String buildPayOrderInfo(String orderId, ProductInfo productInfo) {
        // Each value is wrapped in double quotes, e.g. order "A1", 100 coins and money "0.01" give
        // out_trade_no="A1"&subject="100"&total_fee="0.01".
        return "out_trade_no=\"" + orderId + "\"&subject=\"" + productInfo.getCoin_num()
                + "\"&total_fee=\"" + productInfo.getMoney() + "\"";
    }
    
    /**
     * 以PKCS#8私钥(base64)做SHA1withRSA签名，返回base64签名；私钥无法读取时返回""
     */
    public static String rsaSign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP yields the Base64 signature on a single line with no line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a bad key, bad Base64 or a missing algorithm, returns "", so
            // callers must treat an empty signature as failure.
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * 以X.509公钥(base64)验证SHA1withRSA签名
     */
    public static boolean rsaVerify(String content, String sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            // DEFAULT decoding accepts the signature with or without line breaks.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception, such as malformed Base64 or a malformed key, counts as not verified.
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 把以separator分隔的key=value解析为JSONObject，值保持原样
     */
    public static JSONObject parseParams(String str, String separator) throws JSONException {
        JSONObject json = new JSONObject();
        // Pattern.quote treats the separator as plain text, so "&" or "." split literally rather
        // than as a regex.
        for (String param : str.split(Pattern.quote(separator))) {
            // Splits at the first '=' only, so values may contain '=', e.g. "sign=ab==" gives key
            // sign and value ab==.
            int i = param.indexOf('=');
            // Pieces without '=' or starting with '=' are skipped, and a repeated key keeps its
            // last value.
            if (i > 0) {
                json.put(param.substring(0, i), param.substring(i + 1));
            }
        }
        return json;
    }
}

/*
 * Entry point of the SDK. Each public request method stores the caller's Handler, and any order or
 * product state, on the instance. It then starts an AsyncTask that reads those fields back, sends
 * the request and posts a ResultFlag message to that handler. Because handler and orderId are
 * single fields, starting a new request before the last one reports changes the handler that the
 * earlier task posts to. The context, keys and heartbeat timer are static and shared by every
 * instance, and the login token and url are restored from the CYLEDOR_SDK preferences at
 * construction.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 提供SDK接口
 * 负责登录、订单、存档等请求的发送和结果处理，以及登录后的心跳
 */
public final class UserCenterManager {
    
    private int connectTimeout;
    private int readTimeout;
    private Proxy proxy;
    /**
     * Passed to every postRequest call; loaded from the timeDifference preference, with 0 when it
     * is absent.
     */
    long timeDifference;
    /**
     * Static so that addDeviceParams and HeartBeatTask can reach it without an instance. The most
     * recent constructor call sets it.
     */
    static Context appContext;
    
    String loginToken;
    
    String urlTo;
    ProductInfo productInfo;
    
    String orderId;
    
    /**
     * The static keys are overwritten by every constructor from preferences and by init. A missing
     * preference leaves them null.
     */
    static String appKey;
    static String secretKey;
    String general;
    
    /**
     * Heartbeat interval in minutes, as text. handleLoginResult rounds it, and a null, non-numeric
     * or zero-rounding value turns the heartbeat off.
     */
    private String heartbeat;
    public SharedPreferences preferences;
    /**
     * Static so that a later login or logout through any instance can cancel the running
     * heartbeat.
     */
    static Timer heartBeatTimer;
    static TimerTask heartBeatTask;
    /**
     * Receives switch-off replies and the results the tasks post; every request method replaces
     * it.
     */
    Handler handler;
    
    public UserCenterManager(Context context) {
        // The 30000 ms limits apply to both connecting and reading, in postForm and downloadFile.
        connectTimeout = 30000;
        readTimeout = 30000;
        proxy = null;
        loginToken = null;
        orderId = null;
        appKey = null;
        secretKey = null;
        general = null;
        heartbeat = null;
        handler = null;
        appContext = context;
        // Sets the process-wide default for every HttpsURLConnection, not only for this SDK's
        // requests.
        HttpsURLConnection.setDefaultHostnameVerifier(new SystemHostnameVerifier(this));
        preferences = appContext
                .getSharedPreferences("CYLEDOR_SDK", Context.MODE_PRIVATE);
        // State from earlier sessions is restored here. Within this class only login_token and
        // url_to are written back, in handleLoginResult; the other keys are only read.
        timeDifference = preferences.getLong("timeDifference", 0);
        loginToken = preferences.getString("login_token", null);
        urlTo = preferences.getString("url_to", null);
        appKey = preferences.getString("app_key", null);
        secretKey = preferences.getString("secret_key", null);
        general = preferences.getString("general", null);
        heartbeat = preferences.getString("heartbeat", null);
    }
    
    /**
     * 获取代理
     */
    private void detectProxy() {
        // Reset first, so a proxy found on an earlier mobile connection is not reused after
        // switching to another network.
        proxy = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            int type = networkInfo.getType();
            // Only mobile connections use the system default proxy, and only when a default host
            // is set. Wi-Fi and other types connect directly.
            if (type == ConnectivityManager.TYPE_MOBILE) {
                String defaultHost = android.net.Proxy.getDefaultHost();
                int defaultPort = android.net.Proxy.getDefaultPort();
                if (defaultHost != null) {
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(defaultHost,
                            defaultPort);
                    proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
                }
            }
        }
    }
    
    /**
     * 请求支付
     */
    public void requestPayment(ProductInfo productInfo, Handler handler) {
        // The product is both stored on the instance and passed as the first execute argument.
        this.productInfo = productInfo;
        this.handler = handler;
        AliPayOrderTask task = new AliPayOrderTask(this);
        task.execute(new ProductInfo[]{productInfo, null, null});
    }
    
    /**
     * 请求订单
     */
    public void requestOrder(ProductInfo productInfo, Handler handler) {
        this.productInfo = productInfo;
        this.handler = handler;
        // urlTo, which other requests pass to postRequest, is cleared before this order task
        // starts.
        this.urlTo = null;
        SingleGameOrderTask task = new SingleGameOrderTask(this);
        task.execute(new ProductInfo[]{productInfo, null, null});
    }
    
    /**
     * 验证订单支付状态
     */
    public void checkOrderStatus(String order_id, Handler handler) {
        Log.d("test", "Order_id-------" + order_id);
        this.orderId = order_id;
        this.handler = handler;
        CheckOrderTask task = new CheckOrderTask(this);
        // The three nulls are ignored, because CheckOrderTask reads the order id from this
        // instance.
        task.execute(new String[]{null, null, null});
    }
    
    /**
     * 以POST表单方式发送requestData
     * 结果以字符串的形式返回，出错时返回null */
    public String postForm(String requestData, String url) {
        // Refreshes the proxy choice for the current network before every request.
        detectProxy();
        
        String result = null;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        // The whole payload travels as one form field named requestData, URL-encoded as UTF-8.
        paramsList.add(new BasicNameValuePair("requestData", requestData));
        // 设置post参数
        HttpURLConnection conn=null;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, "utf-8");
            
            URL mUrl = new URL(url);
            
			if (proxy != null) {
			    conn = (HttpURLConnection) mUrl.openConnection(proxy);// 根据URL生成HttpURLConnection对象
			    
			} else {
			    conn = (HttpURLConnection) mUrl.openConnection();// 根据URL生成HttpURLConnection对象
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoOutput(true);// 允许输出
			conn.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");
			// Any IOException from here until the reply is read leaves result null. That includes
			// a malformed url, a timeout, or an error status, for which getInputStream throws.
			// disconnect in finally releases the connection in every case.
			conn.connect();

			OutputStream os = conn.getOutputStream();// 建立输出流
			entity.writeTo(os);// 写入参数
			os.flush();

			InputStream is = conn.getInputStream();

			result = UserCenterUtil.readStream(is);// 从输入流读取结果
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
        return result;
    }
    
    /**
     * 下载文件到指定路径
     */
    public boolean downloadFile(String httpUrlStr, String filePath) {
        // Returns true only after the whole body has been copied; any IOException along the way
        // returns false.
        boolean ret = false;
        detectProxy();
        
        try {
            URL url = new URL(httpUrlStr);
            HttpURLConnection conn = null;
            if (proxy != null) {
                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
				conn = (HttpURLConnection) url.openConnection();// 打开连接
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoInput(true);// 可输入
			conn.connect();// 连接

			InputStream is = conn.getInputStream();

			File file = new File(filePath);
			// createNewFile does nothing when the file already exists. The FileOutputStream then
			// truncates it, so an old file is overwritten.
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len = -1;
			// Copies in 1024-byte chunks. read returns -1 at end of stream and never 0 for a
			// non-empty buffer, so the > 0 test stops exactly at the end.
			while ((len = is.read(buf)) > 0) {
			    fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * 登录
     */
    @SuppressWarnings("unchecked")
    public void login(UserInfo user, Handler callback) {
        this.handler = callback;
        // LoginTask receives ten strings in this fixed positional order, which register repeats
        // for RegisterTask.
        LoginTask task = new LoginTask(this);
        
        task.execute(new String[]{user.getUser_name(), user.getPassword(), user.getPlatform(), user.getEmail(),
                user.getNickname(), user.getPhone(), user.getFrom_id(), user.getGenderl(),
                user.getAge(), user.getAvatar()});
    }
    
    /**
     * 用户退出
     */
    public void logout(Handler callback) {
        this.handler = callback;
        LogoutTask task = new LogoutTask(this);
        task.execute(new String[0]);
    }
    
    /**
     * 取消订单
     */
    public void cancelOrder(Handler callback) {
        this.handler = callback;
        CancelOrderTask task = new CancelOrderTask(this);
        // The nulls are ignored. CancelOrderTask cancels whatever orderId holds, which in this
        // class only checkOrderStatus sets.
        task.execute(new String[]{null, null, null});
    }
    
    /**
     * 注册
     */
    @SuppressWarnings("unchecked")
    public void register(UserInfo user, Handler callback) {
        this.handler = callback;
        RegisterTask task = new RegisterTask(this);
        task.execute(new String[]{user.getUser_name(), user.getPassword(), user.getPlatform(), user.getEmail(),
                user.getNickname(), user.getPhone(), user.getFrom_id(), user.getGenderl(),
                user.getAge(), user.getAvatar()});
    }
    
    /**
     * 处理登录结果：成功时保存登录信息并按设置启动或停止心跳
     */
    public void handleLoginResult(String json, Handler callback) {
        Message msg = new Message();
        // handleSwitchOff gets the stored handler, not callback, so a switch-off reply goes to
        // whichever handler the latest request set. When it returns true, nothing is sent here.
        if (!UserCenterUtil.handleSwitchOff(json, msg, handler)) {
            // LOGIN_FAILED is the default and stays if parsing fails or the status check fails.
            msg.what = ResultFlag.LOGIN_FAILED;
            try {
                JSONObject jsonObj = new JSONObject(json);
                String data = jsonObj.get("data").toString();
                // The data field must itself be JSON object text, even for a failed login.
                // Otherwise this parse throws and LOGIN_FAILED is sent with obj left null.
                JSONObject resultJson = new JSONObject(data);
                if (UserCenterUtil.checkStatus(jsonObj)) {
                    msg.what = ResultFlag.LOGIN_SUCCEED;
                    String loginToken = resultJson.get("login_token").toString();
                    String redirectUrl = resultJson.getString("url_to");
                    
                    /* 获取SharedPreferences */
                    SharedPreferences preferences = appContext
                            .getSharedPreferences("CYLEDOR_SDK", Context.MODE_PRIVATE);
                    // save login_token
                    preferences.edit().putString("login_token", loginToken).commit();
                    // save url_to
                    preferences.edit().putString("url_to", redirectUrl).commit();
                    // The token and url are committed to preferences before the fields change, so
                    // a later constructor restores the same values.
                    this.loginToken = loginToken;
                    this.urlTo = redirectUrl;
                    
                    String user_id = resultJson.get("user_id").toString();
                    String user_name = resultJson.get("user_name").toString();
                    String login_time = resultJson.get("login_time").toString();
                    
                    // A numeric heartbeat of 5 gives 5 minutes, and the period below becomes 5 *
                    // 60 * 1000 = 300000 ms. Any value that rounds to 0, or a null or non-numeric
                    // one, goes to the else branch and stops any running heartbeat.
                    long heartbeatMinutes = UserCenterUtil.isNumeric(heartbeat) ? Math.round(Double
                            .parseDouble(heartbeat)) : 0;
                    Log.d("test", "<<" + heartbeatMinutes + ">>");
                    if (heartbeatMinutes != 0) {
                        
                        Log.d("test", "《Start HeartBeat》");
                        // The old task and timer are cancelled first, so logging in again never
                        // leaves two heartbeats running. A cancelled Timer cannot schedule again,
                        // which is why a new one is created.
                        if (heartBeatTask != null) {
                            heartBeatTask.cancel();
                            heartBeatTask = null;
                        }
                        if (heartBeatTimer != null) {
                            heartBeatTimer.cancel();
                            heartBeatTimer.purge();
                            heartBeatTimer = null;
                        }
                        Log.d("test", heartbeatMinutes * 60 * 1000 + "");
                        heartBeatTimer = new Timer();
                        heartBeatTask = new HeartBeatTask(this, user_id, user_name, login_time,
                                redirectUrl);
                        if (heartBeatTimer != null && heartBeatTask != null) {
                            // A delay of 0 runs the first foreground check at once, then repeats
                            // every period on the Timer's own background thread.
                            heartBeatTimer.schedule(heartBeatTask, 0, heartbeatMinutes * 60 * 1000);
                        }
                    } else {
                        if (heartBeatTask != null) {
                            heartBeatTask.cancel();
                            heartBeatTask = null;
                        }
                        if (heartBeatTimer != null) {
                            heartBeatTimer.cancel();
                            heartBeatTimer.purge();
                            heartBeatTimer = null;
                        }
                    }
                }
                // obj is set only after the success branch. If user_id, user_name or login_time is
                // missing, the catch leaves obj null even though what already says LOGIN_SUCCEED.
                msg.obj = data;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The result goes to callback, while switch-off replies went to the stored
                // handler.
                callback.sendMessage(msg);
            }
        }
    }
    
    /**
     * 处理平台返回的结果
     */
    public void handleResponse(String json, Handler callback) {
        Message msg = new Message();
        if (!UserCenterUtil.handleSwitchOff(json, msg, handler)) {
            // Only the register flags are reported: REGISTER_FAILED by default and
            // REGISTER_SUCCESS on a good status. obj is the data text, or null when the json
            // cannot be parsed.
            msg.what = ResultFlag.REGISTER_FAILED;
            try {
                JSONObject jsonObj = new JSONObject(json);
                String data = jsonObj.get("data").toString();
                if (UserCenterUtil.checkStatus(jsonObj)) {
                    msg.what = ResultFlag.REGISTER_SUCCESS;
                }
                msg.obj = data;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                callback.sendMessage(msg);
            }
        }
    }
    
    /**
     * 初始化，保存app_key和secret_key */
    public void init(Handler callback, String appKey, String secretKey) {
        this.handler = callback;
        // The keys are static and set before ServerTimeTask runs, so every instance sees them at
        // once. They are not written to preferences here.
        UserCenterManager.appKey = appKey;
        UserCenterManager.secretKey = secretKey;
        ServerTimeTask task = new ServerTimeTask(this);
        task.execute(new String[]{appKey, secretKey});
    }
    
    /**
     * 获取录屏上传地址
     */
    public void getRecordUrl(Handler callback) {
        this.handler = callback;
        RecordUrlTask task = new RecordUrlTask(this);
        // Passes the token held at call time; a login that finishes later does not change this
        // task's argument.
        task.execute(new String[]{loginToken});
    }
    
    /**
     * 获取数据列表
     */
    public void getDataList(String key, Handler callback) {
        this.handler = callback;
        StorageListTask task = new StorageListTask(this);
        task.execute(new String[]{key});
    }
    
    /**
     * 读取数据
     */
    public void getData(String key, String version, Handler callback) {
        this.handler = callback;
        StorageDataTask task = new StorageDataTask(this);
        task.execute(new String[]{key, version});
    }
    
    /**
     * 保存数据
     */
    public void saveData(String key, String version, String data,
            Handler callback) {
        this.handler = callback;
        SaveDataTask task = new SaveDataTask(this);
        task.execute(new String[]{key, version, data});
    }
    
    /**
     * 删除数据
     */
    public void deleteData(String key, String version, Handler callback) {
        this.handler = callback;
        StorageDeleteTask task = new StorageDeleteTask(this);
        task.execute(new String[]{key, version});
    }
    
    /**
     * 获取最新数据
     */
    public void getLatestData(String key, Handler callback) {
        this.handler = callback;
        LatestStorageDataTask task = new LatestStorageDataTask(this);
        task.execute(new String[]{key});
    }
    
    /**
     * 存档
     */
    public void archive(String key, String version, String data, Handler callback) {
        this.handler = callback;
        ArchiveTask task = new ArchiveTask(this);
        task.execute(new String[]{key, version, data});
    }
    
    /**
     * 向参数表中加入设备信息并返回该参数表
     */
    public static HashMap addDeviceParams(HashMap params) {
        // Adds twenty device fields to params in place and returns the same map. A request field
        // with the same name, such as uid, would be overwritten. Only the uid step checks
        // appContext for null; every later step dereferences it, so a constructor must have run
        // first.
        String uid = null;
        
        // uid 设备UID
        if (appContext != null) {
            TelephonyManager tm = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // uid falls back from the telephony device id, to the Android id, to an empty string.
            String deviceId = tm.getDeviceId();
            if (!"".equals(deviceId) && deviceId != null) {
                uid = deviceId;
            } else {
                String androidId = UserCenterUtil.getAndroidId(appContext);
                if (!"".equals(androidId) && androidId != null) {
                    uid = androidId;
                } else {
                    uid = "";
                }
            }
        }
        params.put("uid", uid);
        
        // ost 操作系统类型(设备ID全为0时为5，否则为2)
        TelephonyManager tm = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // equalsIgnoreCase on a null device id returns false, so a missing id gives ost 2.
        boolean isEmulator = "000000000000000".equalsIgnoreCase(tm.getDeviceId());
        params.put("ost", isEmulator ? "5" : "2");
        
        // gps 经纬度
        params.put("gps", "0,0");
        
        // dt 设备厂商(Android)
        params.put("dt", "Android");
        
        // osv 操作系统版本号
        Log.d("test", "osv" + Build.VERSION.RELEASE);
        String osVersion = Build.VERSION.RELEASE;
        // The check only turns null into an empty string; any non-empty value passes through
        // unchanged.
        if ("".equals(osVersion) || osVersion == null) {
            osVersion = "";
        }
        params.put("osv", osVersion);
        
        // jb 是否越狱
        params.put("jb", "0");
        
        // test
        params.put("test", "1");
        
        // fshv
        params.put("fshv", "0");
        
        // sr 分辨率(宽,高)
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        Log.d("test", dm.widthPixels + "," + dm.heightPixels);
        // The width and height follow the current rotation, so a 720 by 1280 portrait screen is
        // sent as 1280,720 in landscape.
        params.put("sr", dm.widthPixels + "," + dm.heightPixels);
        
        // ori 横竖屏（1竖屏，3横屏，0不知道）
        String ori = "0";
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ori = "3";
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ori = "1";
        }
        params.put("ori", ori);
        
        // net 网络连接方式
        params.put("net", UserCenterUtil.getNetworkType(appContext));
        
        // app 游戏ID
        params.put("app", appKey);
        
        // appv App版本号
        String versionName = null;
        PackageInfo packageInfo = UserCenterUtil.getPackageInfo(appContext);
        // A missing package info gives an empty appv rather than null.
        if (packageInfo == null) {
            versionName = "";
        } else {
            Log.d("test", packageInfo.versionName);
            versionName = packageInfo.versionName;
        }
        params.put("appv", versionName);
        
        // os 终端型号
        params.put("os", UserCenterUtil.getDeviceModel());
        
        // cc 国家地区代码
        String country = Locale.getDefault().getCountry();
        if ("".equals(country) || country == null) {
            country = "";
        }
        params.put("cc", country);
        
        // lang 语种代码
        String language = Locale.getDefault().getLanguage();
        if ("".equals(language) || language == null) {
            language = "";
        }
        params.put("lang", language);
        
        // sdk SDK版本号
        params.put("sdk", "0.1C2012090501");
        
        // ckid ckid(唯一)
        String ckid = UserCenterUtil.getDeviceId(appContext);
        params.put("ckid", ckid);
        
        // wmac 无线网卡MAC地址
        params.put("wmac", UserCenterUtil.getMacAddress(appContext));
        
        // isp 运营商代码
        String simOperator = "";
        TelephonyManager telephonyManager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty operator code both give isp an empty string.
        if (telephonyManager.getSimOperator() == null
                || "".equals(telephonyManager.getSimOperator())) {
            simOperator = "";
        } else {
            simOperator = telephonyManager.getSimOperator();
        }
        params.put("isp", simOperator);
        
        return params;
    }
    
    /**
     * 处理退出登录结果，成功时停止心跳
     */
    static void handleLogoutResult(UserCenterManager manager, String json, Handler callback) {
        Message msg = new Message();
        // Static, but takes the manager to reach its stored handler for switch-off replies; the
        // result itself goes to callback.
        if (!UserCenterUtil.handleSwitchOff(json, msg, manager.handler)) {
            // LOGOUT_FAILED is the default, kept when the json cannot be parsed or the status
            // check fails. loginToken and the saved preferences are left unchanged in either case.
            msg.what = ResultFlag.LOGOUT_FAILED;
            try {
                JSONObject jsonObj = new JSONObject(json);
                String data = jsonObj.get("data").toString();
                if (UserCenterUtil.checkStatus(jsonObj)) {
                    msg.what = ResultFlag.LOGOUT_SUCCESS;
                    // On success the task and timer are both cancelled and cleared, so a later
                    // login schedules a fresh heartbeat.
                    if (heartBeatTask != null) {
                        heartBeatTask.cancel();
                        heartBeatTask = null;
                        Log.d("test", "Stop Heartbeat");
                    }
                    if (heartBeatTimer != null) {
                        heartBeatTimer.cancel();
                        heartBeatTimer.purge();
                        heartBeatTimer = null;
                    }
                }
                msg.obj = data;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                callback.sendMessage(msg);
            }
        }
    }
}

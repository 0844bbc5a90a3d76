/*
 * Builds and sends the SDK's server calls. Each request method collects its fields into a JSON
 * object and adds shared device and channel fields through addCommonParams. It then encrypts that
 * JSON with a key derived from the current Unix second and wraps it as {p, ts}. buildUrl picks a
 * random base host for the configured region and appends the ct/ac query; postAsync posts the body
 * on a worker thread through postRequest and hands the reply text to the callback on the caller's
 * Looper thread. The one shared instance holds context, region and advertising ID, and requestInit
 * must run before any other request because it is the only place context is set.
 */
package com.draritro.overseasdk.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.draritro.overseasdk.entry.CommonSdkChargeInfo;
import com.draritro.overseasdk.entry.CommonSdkExtendData;
import com.draritro.overseasdk.util.AesUtils;
import com.draritro.overseasdk.util.DeviceInfo;
import com.draritro.overseasdk.util.FileUtil;
import com.draritro.overseasdk.util.KeyUtils;
import com.draritro.overseasdk.util.LogUtils;
import com.draritro.overseasdk.util.PrefsStore;
import com.draritro.overseasdk.util.HashUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server API 请求客户端
 * 类名：ApiClient
 */
public class ApiClient {
    /**
     * Set only by requestInit. postAsync, createHttpClient and getDeviceInfo all read it.
     */
    public Context context;
    //android google的广告Id
    private String advertisingId;
    //地区类型（1:繁体区 2：马来语区）
    private int regionType;

    /**
     * Created on the first getInstance call and then reused, so every caller shares one context,
     * region and advertising ID.
     */
    private static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 发送请求
     */
    private InputStream postRequest(String url, String jsonStr) {
        InputStream is = null;
        HttpClient httpClient = createHttpClient(context);
        // A null client, meaning no active network, skips sending entirely, so null is returned.
        if (httpClient != null) {
            HttpPost post = new HttpPost(url);
            post.setHeader("content-type", "application/json");
            if (jsonStr != null) {
                try {
                    // getBytes encodes the JSON with the platform's default charset.
                    post.setEntity(new ByteArrayEntity(jsonStr.getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A non-200 answer or an I/O error moves on to the next attempt after a 2 s pause. The
            // pause also follows the second failure, so two failures add about 4 s on top of the
            // 30 s timeouts.
            int request_time = 2;// 最多请求2次
            for (int i = 0; i < request_time; i++) {
                try {
                    HttpResponse httpResponse = httpClient.execute(post);
                    // On HTTP 200 the response stream is returned still open, and readStream is
                    // the one that closes it.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        is = httpResponse.getEntity().getContent();
                        break;
                    }
                    // Draining a rejected response's body frees the connection before the client
                    // is reused for the retry.
                    if (httpResponse.getEntity() != null) {
                        httpResponse.getEntity().consumeContent();
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                try {
                    Thread.sleep(2000); //休眠2秒再进行请求
                } catch (InterruptedException e) {
                }
            }
        }
        return is;
    }

    /**
     * 读取流转成字符串
     */
    private String readStream(InputStream inputStreams) {
        // Stays null for a null stream and also when reading throws partway, because res is only
        // assigned after the loop finishes.
        String res = null;
        if (inputStreams != null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreams));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so a multi-line reply comes back joined into
                    // one line.
                    sb.append(line);
                }
                res = sb.toString();
            } catch (Exception e) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (inputStreams != null) {
                    try {
                        inputStreams.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return res;
    }

    private String getDeviceInfo(String key) {
        // Each field is cached in PrefsStore under its own key. The system is queried only while
        // the stored value is empty, and the result is then reused on later calls and runs.
        String result = PrefsStore.getSecureString(context, key);
        if (TextUtils.isEmpty(result)) {
            if (key.equals("imei")) {
                result = DeviceInfo.getDeviceId(context);
            } else if (key.equals("mac")) {
                result = DeviceInfo.getMacAddress(context);
            } else if (key.equals("device")) {
                result = DeviceInfo.getDeviceHash(context);
            } else if (key.equals("screen")) {
                result = DeviceInfo.getScreenResolution(context);
            } else if (key.equals("model")) {
                result = DeviceInfo.getModel();
                // Long model names are cut, e.g. a 25-character model keeps its first 20
                // characters.
                if (result != null && result.length() > 20) {
                    result = result.substring(0, 20);
                }
            }

            // Stores whatever was computed. For a key not listed above, that is the same empty
            // result that was read.
            PrefsStore.putSecureString(context, key, result);
        }

        return result;
    }

    /**
     * @function 根据传递的param参数，得到请求的url
     * @pram params: 请求url后面的参数
     * @return 请求的完整url
     */
    private String buildUrl(HashMap<String, String> params) {
        String url = "";

        // Region 1 picks one of the five twUrls and region 2 one of the four bmUrls, freshly at
        // random on each request. Any other region leaves the base empty, so only the query string
        // is returned.
        if (regionType == 1) {
            Random r = new Random();
            int index = r.nextInt(5);
            url = ApiUrls.twUrls[index];
        } else if (regionType == 2) {  //马来语区
            Random r = new Random();
            int index = r.nextInt(4);
            url = ApiUrls.bmUrls[index];
        } else {
            LogUtils.log("location有误, 无法获取对应url");
        }

        if (params != null) {
            StringBuffer sb = null;
            // HashMap order decides the pair order, e.g. {ct=user, ac=role_login} may give base +
            // "?ac=role_login&ct=user". The first pair is preceded by ? and the rest by &.
            for (String key : params.keySet()) {
                String value = params.get(key);
                // A null or empty value is written as "key=".
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                if (sb == null) {
                    sb = new StringBuffer();
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
            url += sb.toString();
        }

        return url;
    }

    /**
     * @function 创建http client
     * @pram context 上下文
     * @return http client
     */
    public static HttpClient createHttpClient(Context context) {
        HttpClient client = null;
        String netType = getNetworkName(context);
        // No active network yields a null client, and postRequest then sends nothing.
        if (null == netType) {
            return client;
        } else if (isWapProxy(context)) {
            //	如果是wap网络，需要使用代理服务器，返回代理客户端
            HttpParams params = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            // 100 << 10 sets a socket buffer of 102400 bytes.
            HttpConnectionParams.setSocketBufferSize(params, 100 << 10);
            HttpClientParams.setRedirecting(params, true);
            HttpHost proxy = new HttpHost("10.0.0.172", 80);
            // Every request from this client is routed through that host on port 80.
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            client = new DefaultHttpClient(params);
        } else {
            //	如果不是wap网络，直接使用默认客户端
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            // The plain client gets the same 30 s connect and read timeouts, but no proxy, buffer
            // size or redirect setting.
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        }
        return client;
    }

    /**
     * @function 检查网络连接是否有效
     * @pram context 上下文
     * @return 是否联网
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = null;
        cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return (info != null && info.isConnectedOrConnecting());
    }

    /**
     * @function 返回网络连接类型
     * @pram context 上下文
     * @return 网络类型，wifi或3G
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = null;
        cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        // Prefers the extra info, which on mobile data usually names the APN. Otherwise it falls
        // back to the type name such as WIFI or MOBILE.
        String name = info.getExtraInfo();
        if (name == null || name.length() <= 0) {
            name = info.getTypeName();
        }
        return name;
    }

    /**
     * @function 判断是否为wap网络
     * @pram context 上下文
     * @return 返回是否wap网络
     */
    private static boolean isWapProxy(Context context) {
        ConnectivityManager cm = null;
        cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        String proxyHost = info.getExtraInfo();
        if (proxyHost != null) {
            // Only these three APN names, compared case-insensitively, switch createHttpClient to
            // the proxy client.
            return "cmwap".equalsIgnoreCase(proxyHost)
                    || "3gwap".equalsIgnoreCase(proxyHost)
                    || "uniwap".equalsIgnoreCase(proxyHost);
        }
        return false;
    }

    /**
     * 设置地区类型
     */
    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    /**
     * 获取android的广告Id
     */
    public void fetchAdvertisingId(final Activity activity, final ResultCallback2 callback) {
        // The Handler binds to the calling thread's Looper, so this must be called from a Looper
        // thread such as the main thread, and the callback runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onResult(advertisingId);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks, which is why it runs on a separate thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    advertisingId = adInfo.getId();
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    advertisingId = "00";
                }
                // The callback fires in every case, with whatever advertisingId holds at that
                // moment.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }


    /*******************************************************  对外接口 ******************************************************/

    /**
     * 游戏初始化，请求server
     */
    public void requestInit(Context context, ResultCallback2 callback) {
        // The only place context is stored; every later request and device lookup relies on it.
        this.context = context;

        JSONObject paramsJSON = new JSONObject();
        long ts = System.currentTimeMillis() / 1000;
        String timestamp = ts + "";
        // The AES key is derived from the current second: the timestamp is hashed, the hash is
        // doubled and passed to deriveKey. The same ts travels in clear beside p, so the receiver
        // can rebuild the key, e.g. ts "1000" gives deriveKey(hash("1000") + hash("1000")).
        String key = HashUtils.hash(timestamp);
        String secureKey = KeyUtils.deriveKey(key + key);
        //额外参数
        addCommonParams(paramsJSON);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ct", "init");
        // Body sent is {"p": encrypted JSON, "ts": seconds}, the same envelope every request below
        // uses. The URL carries only ct and ac.
        JSONObject obj = new JSONObject();
        try {
            obj.put("p", AesUtils.encrypt(paramsJSON.toString(), secureKey));
            obj.put("ts", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = buildUrl(params);//返回最终地址
        LogUtils.log("init url:" + url + ", params:" + obj.toString());
        // callback receives the raw reply text, or "" when offline or on failure.
        postAsync(url, obj.toString(), callback);
    }

    /**
     * 用户登陆
     */
    public void requestLogin(UserSession userSession, ResultCallback2 callBack) {
        JSONObject params = new JSONObject();
        long ts = System.currentTimeMillis() / 1000;
        String timestamp = ts + "";
        try {
            params.put("sdk_user_id", userSession.sdkUserId);
            params.put("login_type", userSession.loginType);
            params.put("token", userSession.token);
            params.put("ext_login_info", userSession.extLoginInfo);
            addCommonParams(params);
            // maskToken puts *** in place of the token for this log line only.
            LogUtils.log("login:" + maskToken(params));
            HashMap<String, String> paramsUrl = new HashMap<String, String>();
            paramsUrl.put("ct", "user");
            paramsUrl.put("ac", "user_login");
            String key = HashUtils.hash(timestamp);
            String secureKey = KeyUtils.deriveKey(key + key);
            JSONObject obj = new JSONObject();
            obj.put("p", AesUtils.encrypt(params.toString(), secureKey));
            obj.put("ts", timestamp);
            String url = buildUrl(paramsUrl);//返回最终地址
            LogUtils.log("login url:" + url + ", params:" + obj.toString());
            postAsync(url, obj.toString(), callBack);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 角色登陆
     */
    public void requestRoleLogin(UserSession userSession, CommonSdkExtendData data) {
        // Sends the role's server, name, level and balance with the session ids. No callback is
        // passed, so the reply is discarded.
        JSONObject params = new JSONObject();
        long ts = System.currentTimeMillis() / 1000;
        String timestamp = ts + "";
        try {
            params.put("sdk_user_id", userSession.sdkUserId);
            params.put("login_type", userSession.loginType);
            params.put("user_id", userSession.userId);
            params.put("server_id", data.getServerId());
            params.put("server_name", data.getServceName());
            params.put("role_id", data.getRoleId());
            params.put("role_name", data.getRoleName());
            params.put("role_level", data.getRoleLevel());
            params.put("balance", data.getUserMoney());
            addCommonParams(params);
            HashMap<String, String> paramsUrl = new HashMap<String, String>();
            paramsUrl.put("ct", "user");
            paramsUrl.put("ac", "role_login");
            String key = HashUtils.hash(timestamp);
            String secureKey = KeyUtils.deriveKey(key + key);
            JSONObject obj = new JSONObject();
            obj.put("p", AesUtils.encrypt(params.toString(), secureKey));
            obj.put("ts", timestamp);
            String url = buildUrl(paramsUrl);//返回最终地址
            LogUtils.log("role login url:" + url + ", params:" + obj.toString());
            postAsync(url, obj.toString(), null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 请求支付下单接口
     */
    public void requestPayOrder(CommonSdkChargeInfo chargeInfo, ResultCallback2 callBack) {
        JSONObject params = new JSONObject();
        long ts = System.currentTimeMillis() / 1000;
        String timestamp = ts + "";

        try {
            // The user comes from the shared UserSession, not from a parameter, so a login must
            // have filled it first.
            params.put("sdk_user_id", UserSession.getInstance().sdkUserId);
            params.put("login_type", UserSession.getInstance().loginType);
            params.put("user_id", UserSession.getInstance().userId);
            params.put("server_id", chargeInfo.getServerId());
            params.put("server_name", chargeInfo.getServerName());
            params.put("role_id", chargeInfo.getRoleId());
            params.put("role_name", chargeInfo.getRoleName());
            // The amount is given in cents and sent in whole units, e.g. 499 becomes 4.99.
            params.put("amount", (chargeInfo.getAmount() / 100d));
            // Payment channel and type are always sent as google.
            params.put("pay_type", "google");
            params.put("type", "google");
            params.put("notify_url", chargeInfo.getCallbackURL());
            params.put("callback_info", chargeInfo.getCallBackInfo());

            addCommonParams(params);
            LogUtils.log("pay ob:" + params.toString());

            HashMap<String, String> paramsUrl = new HashMap<String, String>();
            paramsUrl.put("ct", "pay");
            paramsUrl.put("ac", "order");
            String key = HashUtils.hash(timestamp);
            String secureKey = KeyUtils.deriveKey(key + key);
            JSONObject obj = new JSONObject();
            obj.put("p", AesUtils.encrypt(params.toString(), secureKey));
            obj.put("ts", timestamp);
            String url = buildUrl(paramsUrl);//返回最终地址
            LogUtils.log("get order id url:" + url + ", params:" + obj.toString());
            postAsync(url, obj.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * app异步请求数据
     */
    public void postAsync(final String url, final String params, final ResultCallback2 callback) {
        // When offline, the callback gets "" at once on the calling thread and no thread is
        // started.
        if (!isNetworkAvailable(this.context)) {
            if (null != callback) {
                callback.onResult("");
            }
            return;
        }

        // Created on the caller's thread, so the result is delivered back on that thread's Looper.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callback != null) {
                    callback.onResult((String) msg.obj);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = postRequest(url, params);
                String result = readStream(is);
                // A failed request (null stream) and an empty reply both reach the callback as "",
                // so callers cannot tell them apart.
                if (TextUtils.isEmpty(result)) {
                    result = "";
                }
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 添加基本参数
     */
    public void addCommonParams(JSONObject jsonParams) {
        try {
            jsonParams.put("from_id", DeviceInfo.getChannelId(context));
            // put with a null value removes the key, so advertising_id is left out until
            // fetchAdvertisingId has set it.
            jsonParams.put("advertising_id", advertisingId);
            jsonParams.put("imei", getDeviceInfo("imei"));
            jsonParams.put("mac", getDeviceInfo("mac"));
            jsonParams.put("device", getDeviceInfo("device"));
            jsonParams.put("screen", getDeviceInfo("screen"));
            jsonParams.put("model", getDeviceInfo("model"));
            // platform and version are fixed literals, the same on every request.
            jsonParams.put("platform", "2");
            jsonParams.put("system", DeviceInfo.getOsVersion());
            jsonParams.put("system_language", Locale.getDefault().getLanguage());
            jsonParams.put("net", DeviceInfo.getNetworkType(context));
            jsonParams.put("operator", DeviceInfo.getSimOperator(context));
            jsonParams.put("location", DeviceInfo.getLocation(context));
            jsonParams.put("game_version", DeviceInfo.getVersionCode(context));
            jsonParams.put("version", "4.0");
            // Emulator and root checks are sent as 1 or 0.
            jsonParams.put("simulator", FileUtil.isEmulator(context) ? 1 : 0);
            jsonParams.put("isroot", FileUtil.isRooted() ? 1 : 0);
            LogUtils.log("request params: " + maskToken(jsonParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志输出用，隐藏token
     */
    private static String maskToken(JSONObject params) {
        try {
            // Works on a reparsed copy so the caller's object keeps its real token. Only a
            // top-level "token" key is masked.
            JSONObject copy = new JSONObject(params.toString());
            if (copy.has("token")) {
                copy.put("token", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            // The log gets an empty string if the copy cannot be built.
            return "";
        }
    }

    /**
     * 角色创建
     */
    public void requestRoleCreate(UserSession userSession, CommonSdkExtendData data) {
        // Same flow as requestRoleLogin without level and balance, posted under ac=role_add. No
        // callback is passed, so the reply is ignored.
        JSONObject params = new JSONObject();
        long ts = System.currentTimeMillis() / 1000;
        String timestamp = ts + "";
        try {
            params.put("sdk_user_id", userSession.sdkUserId);
            params.put("login_type", userSession.loginType);
            params.put("user_id", userSession.userId);
            params.put("server_id", data.getServerId());
            params.put("server_name", data.getServceName());
            params.put("role_id", data.getRoleId());
            params.put("role_name", data.getRoleName());
            addCommonParams(params);
            HashMap<String, String> paramsUrl = new HashMap<String, String>();
            paramsUrl.put("ct", "user");
            paramsUrl.put("ac", "role_add");
            String key = HashUtils.hash(timestamp);
            String secureKey = KeyUtils.deriveKey(key + key);
            JSONObject obj = new JSONObject();
            obj.put("p", AesUtils.encrypt(params.toString(), secureKey));
            obj.put("ts", timestamp);
            String url = buildUrl(paramsUrl);//返回最终地址
            LogUtils.log("role create url:" + url + ", params:" + obj.toString());
            postAsync(url, obj.toString(), null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}

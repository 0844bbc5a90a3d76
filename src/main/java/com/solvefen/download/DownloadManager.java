/*
 * Runs APK downloads on background threads, at most one per package name, and carries each from
 * the network request to installation. download() refuses when offline or when taskMap already
 * holds the package; otherwise it registers a DownloadTask and starts a thread for it. The task
 * resolves one redirect, streams the body into a .tmp file with a Range header so partial files
 * resume, copies it to the final name, and in completed() leaves taskMap and opens
 * DownloadActivity in install mode. Progress goes through RefreshHandler to the registered
 * IUiCallBack. On carrier WAP networks every request goes through a fixed HTTP proxy.
 */
package com.solvefen.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * taskMap is shared between the caller's thread and the download threads, hence a
 * ConcurrentHashMap keyed by package name.
 */
public final class DownloadManager implements RefreshHandler.IRefreshListener {
    private static DownloadManager downloadManager = null;
    private Handler mUiHandler = new Handler();
    private RefreshHandler mRefreshHandler = new RefreshHandler();
    private IUiCallBack mUiCallBack = null;
    private ConcurrentHashMap<String, DownloadTask> taskMap = new ConcurrentHashMap<String, DownloadTask>();
    private Context appContext;

    private DownloadManager(Context context) {
        super();
        // Only the application context is kept, so the process-wide singleton holds no activity.
        appContext = context.getApplicationContext();
        // RefreshHandler calls back into onRefresh, which forwards to whatever mUiCallBack is set
        // at that moment.
        mRefreshHandler.setOnResfreshListener(this);
    }

    public static DownloadManager getInstanse(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context);
        }
        return downloadManager;
    }

    public void setOnRefreshListener(IUiCallBack uiCallBack) {
        mUiCallBack = uiCallBack;
    }

    public boolean isDownloading(String pkg) {
        return taskMap.containsKey(pkg);
    }

    public DownloadTask getDownloadTask(String pkg) {
        return taskMap.containsKey(pkg) ? taskMap.get(pkg) : null;
    }

    /**
     * Toasts are shown here, so callers use a thread with a Looper; the shown callers are
     * activities on the UI thread.
     */
    public void download(Context context, DownloadParams downloadParams, IDownloadLinstener downloadLinstener) {
        if (!isConnect(context)) {
            Toast.makeText(context, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        if (taskMap.containsKey(downloadParams.packageName)) {
            Toast.makeText(context, "正在下载,请稍侯留意提示", Toast.LENGTH_SHORT).show();
            return;
        }

        DownloadTask task = new DownloadTask(downloadParams, downloadLinstener);
        // The entry is removed only by completed() or by the reused-APK path in run, which lets
        // the same package be downloaded again afterwards.
        taskMap.put(downloadParams.packageName, task);
        new Thread(task).start();
    }                                                                                           

    /**
     * Runs chmod as a child process and waits for it; true only on exit status 0, while an IO
     * error or interruption returns false. The mode is plain text, e.g. "644".
     */
    public static boolean setFileMode(File file, String mode) {
        try {
            String path = file.getPath();
            Process p = Runtime.getRuntime().exec("chmod " + mode + " " + path);

            int status = p.waitFor();
            if (status == 0) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onRefresh() {
        if (mUiCallBack != null) {
            mUiCallBack.onRefresh();
        }
    }

    /**
     * Both methods are called on the download thread; onDownloadCompleted gets a null file for
     * every failure.
     */
    public interface IDownloadLinstener {
        void onStartDownload(String url);

        void onDownloadCompleted(String url, File file);
    }

    public interface IUiCallBack extends RefreshHandler.IRefreshListener {
        /**
         * Called on the download thread when a file of the expected size already exists; the task
         * has already left taskMap by then.
         */
        void onApkExist(DownloadTask task, File file);
    }

    /**
     * 异步下载任务，注：一个包名，在同一时间内，只允许一个异步线程在下载
     */
    public class DownloadTask implements Runnable {
        /**
         * Time and byte count of the last posted refresh, used by downloading to throttle updates.
         */
        private long updateTime;
        private long updateDownloaded;
        /**
         * Bytes of the file held so far, including the resumed part, so percentages cover the
         * whole file.
         */
        public long received = 0;
        private String url, fileName, packageName, notifyFileName;
        private File fileDir;
        public long fileSize;
        public long rate;
        public String message;
        private IDownloadLinstener iDownloadLinstener;
        private int startPos;
        public int point;
        DownloadParams downloadParams;

        /**
         * Assigns a fresh notification ID into the params. fileName starts as the package name and
         * is replaced in run by the name taken from the response.
         */
        public DownloadTask(DownloadParams downloadParams, IDownloadLinstener linstener) {
            iDownloadLinstener = linstener;
            int notificationId=(int)( SystemClock.elapsedRealtime());
            downloadParams.setNotificationID(notificationId);
            rate = downloadParams.getRate();
            fileSize = 0;
            this.downloadParams = downloadParams;
            this.url = downloadParams.url;
            this.packageName = downloadParams.packageName;
            this.notifyFileName = downloadParams.notifyFileName;
            this.fileName = downloadParams.packageName;
            this.fileDir = downloadParams.fileDir;
            this.startPos = downloadParams.startPos;
            this.received = downloadParams.startPos;
        }

        public DownloadParams getDownloadParams(){
            return downloadParams;
        }

        /**
         * Returns null instead of throwing on any failure. redirect decides whether the client
         * follows redirects: run calls it once with false to read a Location header and once with
         * true.
         */
        private HttpResponse connect(String url, boolean redirect) {
            HttpResponse httpResponse = null;
            if (!isCmwap(appContext)) {
                HttpGet httpRequest = null;
                // Only spaces are escaped, e.g. "a b.apk" becomes "a%20b.apk"; other characters
                // pass unchanged.
                String requestURL = url.replaceAll(" ", "%20");
                try {
                    httpRequest = new HttpGet(requestURL);
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpClientParams.setRedirecting(httpParameters, redirect);
                    httpResponse = httpclient.execute(httpRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    URL parsedUrl = new URL(url);
                    // 取得网络代理
                    HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                    // Through the proxy the host goes as a separate target and the request line
                    // holds only the path; a URL without a port gives -1, which HttpHost treats as
                    // the scheme's default port.
                    HttpHost target = new HttpHost(parsedUrl.getHost(), parsedUrl.getPort(), "http");
                    // 从url中去掉域名得到所要访问的子路径
                    url = url.replaceFirst("http://" + parsedUrl.getHost(), "");
                    // 创建HttpGet请求对象，将url地址传入
                    HttpGet httpRequest = new HttpGet(url);
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                    httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    HttpClientParams.setRedirecting(httpParameters, redirect);
                    httpResponse = httpclient.execute(target,httpRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return httpResponse;
        }

        public void run() {
            // Background priority keeps the copy loop from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Called before any network work, so the listener sees a start even when the task then
            // fails.
            start();
            try {
                // On WAP networks a request to a fixed page goes through the proxy first and its
                // response is discarded; the download continues regardless, but an IOException
                // here ends the task as a failure.
                if (isCmwap(appContext)) {
                    String str_url = "http://wap.baidu.com/";
                    URL url = new URL(str_url);
                    // 取得网络代理
                    HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                    HttpHost target = new HttpHost(url.getHost(), url.getPort(), "http");
                    // 从url中去掉域名得到所要访问的子路径
                    str_url = str_url.replaceFirst("http://" + url.getHost(), "");
                    // 创建HttpGet请求对象，将url地址传入
                    HttpGet httpRequest = new HttpGet(str_url);
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                    httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    HttpClientParams.setRedirecting(httpParameters, false);
                    httpclient.execute(target,httpRequest);
                }
                String location = url;
                // 连接
                HttpResponse redirectResponse = connect(location, false);
                // Any status below 400 with a Location header, e.g. 302 pointing at .../app.apk,
                // replaces location, so the later requests and the file name use the target.
                if (redirectResponse != null && redirectResponse.getStatusLine() != null
                        && redirectResponse.getStatusLine().getStatusCode() < 400) {
                    Header header = redirectResponse.getFirstHeader("location");
                    if (header != null) {
                        location = header.getValue();
                    }
                }

                // This response supplies only the name and size; the body is fetched by a third
                // request that carries the Range header.
                HttpResponse httpResponse = connect(location, true);
                if (httpResponse == null) {
                    completed(null);
                    return;
                }
                if (httpResponse.getStatusLine() == null) {
                    completed(null);
                    return;
                }
                if (httpResponse.getStatusLine().getStatusCode() >= 400) {
                    completed(null);
                    return;
                }
                if (httpResponse.getEntity() == null) {
                    completed(null);
                    return;
                }
                {
                    fileName = getFileName(location, httpResponse);
                    // Stored in the shared params so install mode and the redownload branch can
                    // find the file.
                    downloadParams.setFilename(fileName);
                    if (TextUtils.isEmpty(notifyFileName)) {
                        notifyFileName = fileName;
                    }
                    // An unknown length comes back negative, so, like a zero length, it ends the
                    // task as a failure.
                    fileSize = (int) httpResponse.getEntity().getContentLength();
                    if (fileSize <= 0) {
                        completed(null);
                        return;
                    }

                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    File apkFile = new File(fileDir, fileName);
                    // A final file of exactly fileSize bytes is reused without downloading. With a
                    // UI callback the task leaves the map and the user chooses; without one,
                    // completed() installs it. A file of any other length is deleted.
                    if (apkFile.exists() && apkFile.length() == fileSize) {
                        if (mUiCallBack != null) {
                            taskMap.remove(packageName);
                            mRefreshHandler.postRefreshRequst();
                            mUiCallBack.onApkExist(this, apkFile);
                        } else {
                            completed(apkFile);
                        }
                        return;
                    } else {
                        apkFile.delete();
                    }

                    File tempFile = new File(fileDir, fileName + ".tmp");
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    } else {
                        // A partial at or past the full size is treated as stale, e.g. fileSize
                        // 5000 and a 5000-byte .tmp restart from 0.
                        if (tempFile.length() >= fileSize) {
                            tempFile.delete();
                            tempFile.createNewFile();
                        }
                    }
                    // Recomputed from the .tmp file, replacing the offset that came in the params.
                    startPos = (int) tempFile.length();

                    RandomAccessFile oSavedFile = new RandomAccessFile(tempFile, "rw");
                    // Seeking to the end of the existing data makes new bytes append to it.
                    oSavedFile.seek(startPos);

                    httpResponse = null;
                    if (!isCmwap(appContext)) {
                        HttpGet httpRequest = null;
                        String requestURL = location.replaceAll(" ", "%20");
                        try {
                            httpRequest = new HttpGet(requestURL);
                            // Asks only for the rest, e.g. "bytes=300000-"; a server that supports
                            // ranges answers 206 with just those bytes.
                            httpRequest.addHeader("Range", "bytes=" + startPos + "-");
                            HttpParams httpParameters = new BasicHttpParams();
                            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                            httpResponse = httpclient.execute(httpRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            URL url = new URL(location);
                            // 取得网络代理
                            HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                            HttpHost target = new HttpHost(url.getHost(), url.getPort(), "http");
                            // 从url中去掉域名得到所要访问的子路径
                            location = location.replaceFirst("http://" + url.getHost(), "");
                            // 创建HttpGet请求对象，将url地址传入,设置请求头
                            HttpGet httpRequest = new HttpGet(location);
                            httpRequest.addHeader("Range", "bytes=" + startPos + "-");
                            HttpParams httpParameters = new BasicHttpParams();
                            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                            httpResponse = httpclient.execute(target,httpRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (httpResponse == null) {
                        oSavedFile.close();
                        completed(null);
                        return;
                    }
                    if (httpResponse.getStatusLine() == null) {
                        oSavedFile.close();
                        completed(null);
                        return;
                    }
                    int code = httpResponse.getStatusLine().getStatusCode();
                    if (code < 400) {
                        if (httpResponse.getEntity() == null) {
                            oSavedFile.close();
                            completed(null);
                            return;
                        }
                        // 206 or another code below 400 appends at startPos.
                        if (code == 200) {
                            // 服务器忽略了Range,返回整个文件,从头写入
                            startPos = 0;
                            oSavedFile.setLength(0);
                        }
                        {
                            // Counting starts at the resumed offset: resuming at 300000 of
                            // 1000000, the first 1024-byte chunk gives 301024, i.e. 30%.
                            received = startPos;
                            int hasRead = 0;
                            byte[] buffer = new byte[1024];
                            InputStream oInputStream =  httpResponse.getEntity().getContent();
                            try {
                                // read returns -1 at end of stream. The finally block closes both
                                // streams even when a read fails; that IOException then reaches
                                // the outer catch and ends as completed(null).
                                while ((hasRead = oInputStream.read(buffer)) > 0) {
                                    oSavedFile.write(buffer, 0, hasRead);
                                    received += hasRead;
                                    downloading(received, fileSize);
                                }
                            } finally {
                                oSavedFile.close();
                                oInputStream.close();
                            }

                            // The .tmp file is removed only when the copy succeeds.
                            boolean moved = moveTo(apkFile, tempFile);

                            completed(moved ? apkFile : null);
                            return;
                        }
                    } else {
                        oSavedFile.close();
                        completed(null);
                        return;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after one of the exceptions caught above; every other path returns
            // earlier.
            completed(null);
        }

        /**
         * The text after the URL's last slash is the name, query string included. Only when it is
         * empty, e.g. a URL ending in '/', is Content-Disposition read: "attachment;
         * filename=app.apk" gives "app.apk", with any directory part removed and an empty name,
         * "." or ".." rejected. Otherwise a random UUID plus ".tmp" is used.
         */
        public String getFileName(String url, HttpResponse httpResponse) {
            // With no slash, lastIndexOf gives -1 and the whole string is used; substring never
            // returns null.
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            if (fileName == null || "".equals(fileName.trim())) { // 如果获取不到文件名称
                Header header = httpResponse.getFirstHeader("content-disposition");
                if (header != null) {
                    Pattern pattern = Pattern.compile(".*filename=(.*)");
                    Matcher matcher = pattern.matcher(header.getValue());
                    if (matcher.find()) {
                        fileName = matcher.group(1);
                        fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                        if (!"".equals(fileName.trim()) && !".".equals(fileName.trim()) && !"..".equals(fileName.trim())) {
                            return fileName;
                        }
                    }
                }

                // 以随机UUID为名称
                fileName = UUID.randomUUID() + ".tmp";
            }
            return fileName;
        }

        private void start() {
            if (iDownloadLinstener != null) {
                iDownloadLinstener.onStartDownload(url);
            }
            // Resets the throttle so the first progress refresh waits the full interval.
            updateTime = System.currentTimeMillis();
            updateDownloaded = 0;
            mRefreshHandler.postRefreshRequst();
        }

        private void downloading(long size, long fileSize) {
            // fileSize is known to be positive here. Integer percent, e.g. 512000 of 1000000 gives
            // 51. A refresh goes out at 100% or once both 1.5 seconds and 4096 bytes have passed
            // since the last one.
            rate = size * 100 / fileSize;
            downloadParams.setRate(rate);
            if (rate == 100 || (System.currentTimeMillis() - updateTime >= 1500 && size - updateDownloaded >= 4096)) {
                updateDownloaded = size;
                updateTime = System.currentTimeMillis();
                mRefreshHandler.postRefreshRequst();
            }
        }

        /**
         * Every exit of run ends here except the reused-APK dialog path. The task leaves taskMap
         * before the listener is called, so the listener may start the same package again.
         */
        private void completed(File file) {
            mRefreshHandler.postRefreshRequst();
            taskMap.remove(packageName);

            if (iDownloadLinstener != null) {
                iDownloadLinstener.onDownloadCompleted(url, file);
            }

            if (file == null) {
                mRefreshHandler.postRefreshRequst();
            } else {
                DownloadManager.setFileMode(file, "644");

                // appContext is not an activity, so starting one from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                Intent installAPK = new Intent(appContext,DownloadActivity.class);
                installAPK.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installAPK.putExtra(DownloadActivity.EXTRA_MODE,DownloadActivity.ACTION_INSTALL);
                installAPK.putExtra("DownloadParams",downloadParams);
                appContext.startActivity(installAPK);
            }
        }
    }

    /**
     * Returns the live map, not a copy; removing from it lets the same package download again.
     */
    public ConcurrentHashMap<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public static boolean isConnect(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // True only when an active network exists and reports itself available.
        return info != null && info.isAvailable();
    }

    // 判断当前是否通过wap接入点联网
    public static boolean isCmwap(Context context) {
        boolean wap = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
            String netMode = info.getExtraInfo();

            if (netMode != null) {
                // 通过apn名称判断是否是wap
                if (netMode.equals("cmwap") || netMode.equals("3gwap") || netMode.equals("uniwap")) {
                    wap = true;
                }
            }
        }

        return wap;
    }

    /**
     * Copies bytes and then deletes the source, so the move also works across storage volumes;
     * being static and synchronized, only one move runs at a time. Returns false if either file
     * cannot be opened or the copy fails, and the source is then kept.
     */
    public static synchronized boolean moveTo(File desFile, File srcFile) {
        try (FileInputStream inputStream = new FileInputStream(srcFile);
             FileOutputStream outputStream = new FileOutputStream(desFile)) {
            byte[] buffer = new byte[1024];
            int readed = 0;
            while ((readed = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readed);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            srcFile.delete();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

}

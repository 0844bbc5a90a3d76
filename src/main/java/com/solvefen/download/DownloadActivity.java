/*
 * Turns one intent into one action and then finishes: the mode extra picks the branch and a
 * serialized DownloadParams extra carries the download. Download mode chooses a target directory
 * and passes the params to the DownloadManager singleton. Redownload mode resumes from the
 * existing partial file, or, when offline, posts a notification whose tap sends the same
 * redownload intent again. Install mode opens the finished APK with the package installer. While
 * resumed, the activity is the manager's UI callback, so a download that finds a complete APK
 * already on disk can ask the user here.
 */
package com.solvefen.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlaria.plane.sdkmgr.Utils;

import java.io.File;
import java.util.List;

public final class DownloadActivity extends Activity implements Runnable, DownloadManager.IUiCallBack
{
    /**
     * Key of the string extra that selects the branch in onCreate; a missing value or one other
     * than the three ACTION_ constants leaves the activity open without doing anything.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_INSTALL = "install";
    public static final String ACTION_REDOWNLOAD = "redownload";
    public static final String EXTRA_SHOWPOINTS = "showPoints";
    private List<ApplicationInfo> mApplicationInfos = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be applied before super.onCreate creates the window, or it has no
        // effect.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        super.onCreate(savedInstanceState);
        // haveInstalledBefor reads this file, keyed by package name, and treats a missing key as
        // false, so onCreate must run before it.
        sharedPreferences = getSharedPreferences("applist_" + getPackageName(), Context.MODE_PRIVATE);

        String mode=getIntent().getStringExtra(EXTRA_MODE);
        if (!TextUtils.isEmpty(mode)){
            if (mode.equals(ACTION_REDOWNLOAD)){
                // The params come out of the intent as a deserialized object, so the startPos
                // written below reaches the manager only because this same object is passed on.
                DownloadParams downloadParams= (DownloadParams) getIntent().getSerializableExtra("DownloadParams");
                File tempFile=   new File(downloadParams.fileDir, downloadParams.getFilename() + ".apk");
                int startPos = 0;
                if (tempFile.exists()) {
                    // The resume offset is the current length of the partial file, e.g. 300000
                    // bytes on disk gives startPos 300000; with no file it stays 0.
                    startPos = (int) tempFile.length();
                }
                downloadParams.startPos = startPos;

                if (!DownloadManager.isConnect(this)) {
                    Intent intent=new Intent(this,DownloadActivity.class);
                    intent.putExtra(EXTRA_MODE,ACTION_REDOWNLOAD);
                    intent.putExtra("DownloadParams",downloadParams);
                    // With request code 0 and FLAG_UPDATE_CURRENT, a later offline retry updates
                    // the extras of an earlier pending intent, so the latest params are the ones
                    // re-sent.
                    PendingIntent pi=PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification.Builder builder = new Notification.Builder(this).setAutoCancel(true)
                            .setContentTitle(downloadParams.getFilename())
                            .setContentText(downloadParams.getRate()+"%...点击续传").setContentIntent(pi)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setWhen(System.currentTimeMillis())
                            .setOngoing(true);
                    Notification mNotification = builder.getNotification();
                    // Uptime in milliseconds cut to an int serves as the ID, so postings made at
                    // different moments do not replace each other.
                    int notificationId=(int)( SystemClock.elapsedRealtime());
                    downloadParams.setNotificationID(notificationId);

                    // These field writes override the builder: assigning flags drops the ongoing
                    // flag and keeps only auto-cancel, and the icon becomes the download-done one.
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults = Notification.DEFAULT_SOUND;
                    mNotification.icon = android.R.drawable.stat_sys_download_done;
                    NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(downloadParams.getNotificationID(), mNotification);
                    Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
                }else {
                    // The manager checks connectivity and duplicate packages again, so this call
                    // may only show a toast.
                    DownloadManager.getInstanse(this).download(this, downloadParams, null);
                }
                finish();
            }else if (mode.equals(ACTION_INSTALL)){
                DownloadParams downloadParams= (DownloadParams) getIntent().getSerializableExtra("DownloadParams");
                // The name is the one the manager stored with setFilename, inside the directory
                // chosen when the download started.
                File apkFile=   new File(downloadParams.fileDir, downloadParams.getFilename());
                Uri data = Uri.fromFile(apkFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                startActivity(intent);
                finish();
            }else if (mode.equals(ACTION_DOWNLOAD)){
                DownloadParams downloadParams= (DownloadParams) getIntent().getSerializableExtra("DownloadParams");
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The download folder on external storage when it is mounted, otherwise the
                    // app's cache directory.
                    downloadParams.fileDir = new File(Environment.getExternalStorageDirectory(), "download");
                } else {
                    downloadParams.fileDir = getCacheDir();
                }
                DownloadManager.getInstanse(this).download(this,downloadParams , null);
                finish();
            }

        }
    }

    public SharedPreferences sharedPreferences;
    protected boolean haveInstalledBefor(String pkg)
    {
        return sharedPreferences.getBoolean(pkg, false);
    }

    protected void onResume()
    {
        super.onResume();
        // The manager keeps a single callback slot, so the most recently resumed activity gets
        // onApkExist; clearing it on pause makes a task that finds a complete APK install it
        // directly instead of showing a dialog.
        DownloadManager.getInstanse(this).setOnRefreshListener(this);
    }
    protected void onPause()
    {
        super.onPause();
        DownloadManager.getInstanse(this).setOnRefreshListener(null);
    }

    public void run(){
    }

    public void onRefresh()
    {
    }

    /**
     * Called on the download thread, hence runOnUiThread. The task has already left the manager's
     * map, so this dialog is the only follow-up.
     */
    public void onApkExist(final DownloadManager.DownloadTask task, final File apkFile)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage("该程序安装文件已存在于" + Utils.getDownloadPath() + "目录下，您可以直接安装或删除安装包！");

                builder.setPositiveButton("直接安装", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        install(task, apkFile);
                    }
                });
                builder.setNeutralButton("删除安装包", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        apkFile.delete();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });

                // Not cancelable, so the dialog closes only through one of its three buttons.
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * The APK is made readable by other processes (mode 644) before a new DownloadActivity in
     * install mode hands it to the installer.
     */
    private void install(DownloadManager.DownloadTask task, File apkFile)
    {
        DownloadManager.setFileMode(apkFile, "644");

        Intent installAPK = new Intent(this, DownloadActivity.class);
        installAPK.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installAPK.putExtra(EXTRA_MODE, ACTION_INSTALL);
        installAPK.putExtra("DownloadParams",task.getDownloadParams());
        startActivity(installAPK);
    }


    protected void onDestroy()
    {
        super.onDestroy();
    }

}

/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder,
 * naming the file after the mission's package name, and opens the package installer when that
 * download completes. The constructor registers a completion receiver on the application context.
 * StartDownLoad removes any earlier file, enqueues the request and records its id, and the
 * receiver checks that id before acting.
 */
package com.cymetec.pointcenter.lib;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.MissionDetail;
import com.cymetec.pointcenter.dialog.OneButtonDialog;

import java.io.File;

/**
 * 下載app並調用安裝
 */
public class DownLoadAPP {

    private Activity activity;
    private DownloadManager downloadManager;
    private MissionDetail data;
    /**
     * This stays 0 until enqueue returns, so completion broadcasts carrying other download ids are
     * ignored.
     */
    private long downloadReference;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadReference == referenceId) {
                // The receiver unregisters itself on the first matching broadcast, so each
                // instance handles a single download.
                context.unregisterReceiver(this);
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    Intent setupIntent = new Intent(Intent.ACTION_VIEW);
                    // This path must match the folder and name given to
                    // setDestinationInExternalFilesDir in StartDownLoad, or the installer opens
                    // the wrong file.
                    setupIntent.setDataAndType(Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + data.getPackageName())),
                            "application/vnd.android.package-archive");
                    // The installer is started from a receiver context, not from an activity, so a
                    // new task is required.
                    setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(setupIntent);
                }
            }
        }
    };

    public DownLoadAPP(Activity act, MissionDetail data) {
        activity = act;
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.data = data;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.getApplicationContext().registerReceiver(downloadReceiver, filter);
    }

    public void StartDownLoad() {
        File fileCheck = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + data.getPackageName());
        if (fileCheck.exists()) {
            // An old file with the same name is removed first, so the new download lands under the
            // exact name the receiver later opens.
            fileCheck.delete();
        }
        try {
            Uri downloadLink = Uri.parse(data.getDownloadLink().trim());
            // DownloadManager.Request throws IllegalArgumentException for links that are not http
            // or https. The catch below turns that into a download-error dialog, and no id is
            // recorded.
            DownloadManager.Request request = new DownloadManager.Request(downloadLink);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(data.getTaskTitle());
            request.setDestinationInExternalFilesDir(activity,
                    Environment.DIRECTORY_DOWNLOADS,
                    data.getPackageName());
            downloadReference = downloadManager.enqueue(request);
        } catch (IllegalArgumentException e) {
            OneButtonDialog oneButtonDialog = new OneButtonDialog();
            oneButtonDialog.getDialog(activity,
                    activity.getResources().getString(R.string.error_download),
                    false,
                    null)
                    .show();
        }
    }
}

/*
 * Downloads a game package through the system DownloadManager into the app's external Downloads
 * directory, using the game's ID as the file name, and opens the package installer when that
 * download completes. The constructor registers a completion receiver on the activity.
 * StartDownLoad clears the target path and enqueues the request, keeping its id in
 * downloadReference. The receiver compares each broadcast against that id before unregistering
 * itself and launching the installer. A URL that the request rejects shows a failure dialog
 * instead.
 */
package com.cymetec.game.channel.sdk.lib;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.cymetec.game.channel.sdk.cls.GameData;

import java.io.File;

/**
 * 下載遊戲並調用安裝
 */
public class DownLoadAPP {

    private Activity activity;
    private DownloadManager downloadManager;
    private GameData data;
    /**
     * Id returned by enqueue. A completion broadcast that carries any other id, or none (read as
     * -1), is ignored.
     */
    private long downloadReference;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadReference == referenceId) {
                // The receiver is removed on the first matching broadcast, so one instance reacts
                // to at most one finished download.
                activity.unregisterReceiver(this);
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    Intent setupIntent = new Intent(Intent.ACTION_VIEW);
                    // This path has to match the destination set in StartDownLoad, which is the
                    // external Downloads dir, then "/", then the game ID.
                    setupIntent.setDataAndType(Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + data.getID())),
                            "application/vnd.android.package-archive");
                    // NEW_TASK is set because startActivity goes through the receiver's context
                    // rather than the activity.
                    setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(setupIntent);
                }
            }
        }
    };

    public DownLoadAPP(Activity act, GameData data) {
        activity = act;
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.data = data;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.registerReceiver(downloadReceiver, filter);
    }

    public void StartDownLoad() {
        // Deletes any file left at the same path by an earlier download before enqueuing the new
        // one.
        File fileCheck = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + data.getID());
        if (fileCheck.exists()) {
            fileCheck.delete();
        }
        try {
            // DownloadManager.Request throws IllegalArgumentException for a URI that is not http
            // or https, and that exception is caught below.
            Uri downloadLink = Uri.parse(data.getDownloadUrl().trim());
            DownloadManager.Request request = new DownloadManager.Request(downloadLink);
            // Wi-Fi and mobile data are both allowed, and setAllowedOverRoaming(false) below
            // excludes roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            //列表有Name，詳細頁有Title
            request.setTitle(data.getName() != null ? data.getName() : data.getTitle());
            request.setDestinationInExternalFilesDir(activity,
                    Environment.DIRECTORY_DOWNLOADS,
                    data.getID());
            downloadReference = downloadManager.enqueue(request);
        } catch (IllegalArgumentException e) {
            // The failure dialog's button listener is empty, so nothing is retried.
            new BaseAlertDialog().createAlertDialog(activity, "下載失敗", "確定",
                    new BaseAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick() {
                        }
                    }).showDialog();
        }
    }
}

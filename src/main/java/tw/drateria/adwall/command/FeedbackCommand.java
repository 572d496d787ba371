/*
 * Sends a user feedback report made of topic, content and type from the parameters, optionally
 * with a zipped log folder and a set of images. The log zip and the re-encoded images are written
 * to the app's temp folder on external storage and attached as files to the multipart request. The
 * reply handler decides success or failure and afterwards empties that temp folder, which both
 * attach steps record in a shared field.
 */
package tw.drateria.adwall.command;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import tw.drateria.adwall.comm.RemoteUrlStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import tw.drateria.adwall.model.AppStatus;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.BitmapScaler;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.ZipUtil;

public class FeedbackCommand extends BaseCommand {
    /**
     * Temp folder set by either attach step; clearTempFiles uses it, and it stays null when
     * neither step got that far.
     */
    private File dir;
    private RequestParams requestParams;

    private void attachLogFile() {
        // The log is attached only when upLog is 1. Any exception is swallowed, so the report
        // still goes out without a log.
        if (getParams().getInt("upLog", 0) == 1) {
            try {
                // Hourly stamp, so runs within the same hour share one zip path.
                String date = new SimpleDateFormat("yyyyMMddHH", Locale.TAIWAN).format(new Date());
                String logFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + OfferWallConfig.appName + File.separator + OfferWallConfig.logDirName;
                String zipFolder = Environment.getExternalStorageDirectory() + File.separator + OfferWallConfig.appName + File.separator + OfferWallConfig.tempDirName;
                dir = new File(zipFolder);
                String zipFilePath = zipFolder + File.separator + "log_" + date + ".zip";

                if (!dir.exists())
                    dir.mkdirs();

                if (dir.exists()) {
                    String status = Environment.getExternalStorageState();
                    List<AppStatus> apps = new Select().from(AppStatus.class).execute();
                    StringBuffer msg = new StringBuffer();
                    for (AppStatus app : apps) {
                        msg.append(app.packageName + "," + app.missionId + "," + app.createTime + "," + app.updateTime + "; ");
                    }
                    // The folder is zipped only on writable external storage, and only when the
                    // log path exists with a nonzero length.
                    if (Environment.MEDIA_MOUNTED.equals(status) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
                        File log = new File(logFolder);
                        if (log.exists() && log.length() > 0) {
                            ZipUtil.zipFolder(logFolder, zipFilePath);
                        }
                    }
                    // Checked separately, so a zip already at this path from an earlier run in the
                    // same hour is attached even when no new one was made.
                    File zipFile = new File(zipFilePath);
                    if (zipFile.exists()) {
                        requestParams.put("logFile", zipFile, "application/zip");
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void attachImages() {
        // Expects an ArrayList of Uri under imageList; images are attached only when external
        // storage is writable.
        if (getParams().getObject("imageList") != null) {
            String status = Environment.getExternalStorageState();
            ArrayList<Uri> uris = (ArrayList<Uri>) getParams().getObject("imageList");

            if (uris != null && uris.size() > 0 && Environment.MEDIA_MOUNTED.equals(status) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
                String folder = Environment.getExternalStorageDirectory() + File.separator + OfferWallConfig.appName + File.separator + OfferWallConfig.tempDirName;
                dir = new File(folder);
                if (!dir.exists())
                    dir.mkdirs();

                if (dir.exists()) {
                    ContentResolver cr = OfferWallConfig.getContext().getContentResolver();
                    int index = 0;

                    for (Uri uri : uris) {
                        try {
                            // The random part gives each copy its own name, so the same Uri listed
                            // twice makes two files.
                            File path = new File(folder, AdUtil.md5(uri.toString() + (Math.random() * 999)) + ".png");
                            // Each image is decoded within 600 by 600 bounds and re-encoded as PNG
                            // before upload; a failure skips just that image.
                            Bitmap bitmap = BitmapScaler.decodeScaled(cr.openInputStream(uri), 600, 600);
                            FileOutputStream fos = new FileOutputStream(path);

                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();

                            requestParams.put("images[" + index + "]", path, "image/x-png");

                            // Incremented only after a successful attach, so keys stay contiguous:
                            // with three Uris where the second fails, the request holds images[0]
                            // and images[1].
                            index++;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the reply handler. It deletes every file directly inside the temp folder, not only
     * those this command made, and does nothing when no attach step set dir.
     */
    final void clearTempFiles() {
        if (dir != null && dir.length() > 0) {
            File[] files = dir.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public void run() {
        // Without parameters no request is sent and no failure or finish is reported.
        if (getParams() != null) {
            RequestParamsBuilder builder = new RequestParamsBuilder();
            builder.put("topic", getParams().getString("topic", ""));
            builder.put("content", getParams().getString("content", ""));
            // Type defaults to "q" when absent.
            builder.put("type", getParams().getString("type", "q"));
            requestParams = builder.build();

            attachLogFile();
            attachImages();

            FeedbackResponseHandler handler = new FeedbackResponseHandler(this);
            AsyncHttpClient client = HttpClients.getSyncClient();

            // Posts to the remote URL registered under 1007; the handler keeps this command so it
            // can report back and clean up.
            client.post(RemoteUrlStore.getInstance().getUrl(1007), requestParams, handler);
        }
    }
}

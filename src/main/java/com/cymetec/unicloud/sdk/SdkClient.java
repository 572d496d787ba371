/*
 * Holds two helpers: an HTTP form POST returning the response body as text, and storing
 * Serializable objects as files named by key under the app's files directory. init must run before
 * loadObject, saveObject or removeObject, since they all read the static context. send does not
 * use the context.
 */
package com.cymetec.unicloud.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SdkClient
{
    /**
     * The application context is kept so the static field does not hold the Activity that was
     * passed in.
     */
    private static Context context = null;
    private static Logger logger = Logger.getLogger("UniCloud.Transport");

    public static void init(Context ctx)
    {
        context = ctx.getApplicationContext();
    }

    //POST appKey, appId, content as a form; returns the response body, null when the connection fails
    public String send(URL url, String appKey, String appId, String content)
    {
        HttpURLConnection conn = null;
        try
        {
            // Each value is URL-encoded; a null argument makes encode throw, and that is not
            // caught here since only IOException is.
            String body = "appKey=" + URLEncoder.encode(appKey, "UTF-8")
                        + "&appId=" + URLEncoder.encode(appId, "UTF-8")
                        + "&content=" + URLEncoder.encode(content, "UTF-8");
            conn = (HttpURLConnection)url.openConnection();
            // Connecting and reading each may take up to 10 seconds before an IOException is
            // thrown.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            // Codes below 400 read the normal stream, others the error stream, and either body is
            // returned, so a string result does not mean success.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            // The error stream can be null when the server sent no body.
            if (in == null) return null;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
            in.close();
            return buffer.toString("UTF-8");
        }
        catch (IOException ex)
        {
            logger.log(Level.WARNING, "Request failed: " + url, ex);
            return null;
        }
        finally
        {
            // Runs on every path, including the early null return.
            if (conn != null) conn.disconnect();
        }
    }

    //物件以 Java 序列化存在 App 的 files 目錄，檔名為 key
    public static Object loadObject(String key)
    {
        // Any failure, including a missing file or a class that no longer matches, returns null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), key))))
        {
            return in.readObject();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static void saveObject(String key, Serializable object)
    {
        // An existing file for the key is overwritten; a failure is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key))))
        {
            out.writeObject(object);
        }
        catch (IOException ex)
        {
            logger.log(Level.WARNING, "Save failed: " + key, ex);
        }
    }

    public static void removeObject(String key)
    {
        // The delete result is ignored, so removing a missing key does nothing.
        new File(context.getFilesDir(), key).delete();
    }
}

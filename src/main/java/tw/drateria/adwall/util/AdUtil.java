/*
 * Static helpers for the offer wall: time and duration formatting, screen size, shell command
 * execution, building signed and encrypted request data, opening the Play Store or launching apps,
 * finding a running process for a package, and hashing package signing certificates.
 * buildSignedParams and buildSignedUrl both add identity fields from DeviceToken and
 * OfferWallConfig, sign them through NativeProvider, encrypt the result with TripleDesCipher and
 * emit it as a single "__wm" value. isRooted depends on execShellCommands, and getSignatureHash
 * feeds getSignatureSha1Base64 into md5. Methods that need a Context read it from
 * OfferWallConfig.getContext(), so that must be set before they run.
 */
package tw.drateria.adwall.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.NativeProvider;
import com.loopj.android.http.RequestParams;

public class AdUtil {
	
	/**
	 * Unix time in whole seconds, narrowed to int; the catch yields 0.
	 */
	public static int currentTimeSeconds() {
		try {
			long time = new Date().getTime() / 1000;
			return (int) time;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Starts from getMetrics. On exactly HONEYCOMB_MR2 it reflects getRealWidth/getRealHeight, and
	 * on later levels getRawWidth/getRawHeight. The width method is chosen in landscape, but the
	 * result always goes into heightPixels. If the reflection fails, the getMetrics value is kept.
	 */
	public static DisplayMetrics getScreenMetrics(Activity activity) {
		int version = Build.VERSION.SDK_INT;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		if (version >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			if(version == Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				try {
					Method mGetRawH = null;
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						mGetRawH = display.getClass().getMethod("getRealWidth");
					} else {
						mGetRawH = display.getClass().getMethod("getRealHeight");
					}

					dm.heightPixels = (Integer) mGetRawH.invoke(display);
				} catch (Exception e) {
				}
			}
			else if(version > Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				try {
					Method mGetRawH = null; 
					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
						mGetRawH = display.getClass().getMethod("getRawWidth");  
					} else {  
						mGetRawH = display.getClass().getMethod("getRawHeight");   
					}

                    dm.heightPixels = (Integer) mGetRawH.invoke(display);
                }
				catch (Exception e) {                     }     
			 }     
		}     
		return dm;     	
	}
	
	/**
	 * A larger unit is shown when it or any larger unit is nonzero, and seconds are always shown.
	 * For example, 3725 gives hour 1, min 2, sec 5, so "1時2分5秒". 86400 gives "1天0時0分0秒", and 45
	 * gives "45秒".
	 */
	public static String formatDuration(int seconds) {
		long day  = seconds / 86400;
	    long hour = (seconds % 86400) / 3600;
	    long min  = (seconds % 3600) / 60;
	    long sec  = seconds % 60;
	    String d = "";
	    String h = "";
	    String mini = "";
	    String s = "";
	    if (day > 0)
	    	d = day + "天";
	    if (hour > 0 || day > 0)
	    	h = hour + "時";
	    if (min > 0 || hour > 0 || day > 0)
	    	mini = min + "分";
	    s = sec + "秒";
	    return d + h + mini + s;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String formatTimestamp(int ts, String fmt, String tz) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		sdf.setTimeZone(TimeZone.getTimeZone(tz));
		// Multiplying by 1000L makes the millisecond value a long; an int product would overflow
		// for present-day timestamps.
		return sdf.format(ts * 1000L);
	}
	
	/**
	 * Returns the shell's output lines, or whatever was read before an IOException or
	 * interruption. The process is destroyed in every case.
	 */
	public static ArrayList<String> execShellCommands(String shell, ArrayList<String> cmds) {
		ArrayList<String> result = new ArrayList<String>();
		Process process = null;
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec(shell);
			BufferedOutputStream os = new BufferedOutputStream(process.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Iterator<String> it = cmds.iterator();
			while (it.hasNext())
			{
				// Appending " 2>&1" merges each command's stderr into stdout, so errors also
				// appear in the returned lines.
				String cmd = it.next() + " 2>&1\n";
				os.write(cmd.getBytes());
			}
			
			// "exit" ends the shell so its stdout closes and the readLine loop below can finish
			// instead of blocking.
			os.write("exit\n".getBytes());
			os.flush();
			
			String line;
			while ((line = reader.readLine()) != null)
				result.add(line);
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (process != null)
				process.destroy();
		}
		return result;
	}
	
	/**
	 * Mutates the caller's map: it adds the shared fields, trims every value, and finally clears
	 * it. The caller's map is therefore empty on return and holds no "__wm".
	 */
	public static Map<String, String> buildSignedParams(Map<String, String> params) {
		if (params == null) {
		    params = new HashMap<String, String>();
		}
		Map<String, String> result = new HashMap<String, String>();
		int ts = AdUtil.currentTimeSeconds();
		// ts only tags these log lines; the "time" field reads the clock again.
		AdwallLogger.logWithCaller(ts + " ---- getParamsMap ---- 1");
		params.put("serial", DeviceToken.getInstance().getSerial());
		AdwallLogger.logWithCaller(ts + " ---- getParamsMap ---- 2");
		params.put("time", Integer.toString(AdUtil.currentTimeSeconds()));
		AdwallLogger.logWithCaller(ts + " ---- getParamsMap ---- 3");
		params.put("version", "1.0.3");
		AdwallLogger.logWithCaller(ts + " ---- getParamsMap ---- 4");
		params.put("appId", OfferWallConfig.appKey);
		AdwallLogger.logWithCaller(ts + " ---- getParamsMap ---- 5");
		params.put("ptnUser", DeviceToken.getInstance().getUserIdent());
		AdwallLogger.logWithCaller(ts + " ---- getParamsMap ---- 6");
		if (OfferWallConfig.testMode == 1) {
            params.put("test", Integer.toString(OfferWallConfig.testMode));
        }
        if (!StringUtils.isEmpty(DeviceToken.getInstance().getToken())) {
            params.put("token", DeviceToken.getInstance().getToken());
        }
        AdwallLogger.logWithCaller(" ---- getParamsMap ---- 7");
        // Sorting the keys gives a fixed order for the signed string, which is the values
        // concatenated without keys. For example, appId "a" and time " 5" give "a5". Trimmed
        // values are written back so that the values sent match the values signed. Every value
        // must be non-null, or trim throws.
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys);
        StringBuffer sb = new StringBuffer();
        String value = null;
        for (Object key : keys) {
            value = params.get(key).trim();
            sb.append(value);
            params.put(key.toString(), value);
        }
        AdwallLogger.logWithCaller(ts + " ---- getParamsMap ---- 8");
        // "sign" is added after the loop, so it is not part of its own input.
        params.put("sign", NativeProvider.invoke(sb.toString()));
        RequestParams requestParams = new RequestParams(params);
        // The string form of the RequestParams, which includes "sign", is what gets encrypted.
        String encrypt = TripleDesCipher.encrypt(requestParams.toString());
        AdwallLogger.logWithCaller(ts + " ---- getParamsMap ---- 9");
        params.clear();
        result.put("__wm", encrypt);
		return result;
	}
	
	/**
	 * Unlike buildSignedParams, this signs only serial followed by time using invoke2, adds token
	 * after signing, omits ptnUser, and encrypts the joinSortedParams string. The caller's map is
	 * cleared here as well.
	 */
	public static String buildSignedUrl(String url, Map<String, String> params) {
		if (params == null) {
		    params = new HashMap<String, String>();
		}
		params.put("serial", DeviceToken.getInstance().getSerial());
		params.put("time", Integer.toString(AdUtil.currentTimeSeconds()));
		params.put("version", "1.0.3");
		params.put("appId", OfferWallConfig.appKey);
        if (OfferWallConfig.testMode == 1) {
            params.put("test", Integer.toString(OfferWallConfig.testMode));
        }
        params.put("sign", NativeProvider.invoke2(params.get("serial") + params.get("time")));
        if (!StringUtils.isEmpty(DeviceToken.getInstance().getToken())) {
            params.put("token", DeviceToken.getInstance().getToken());
        }
        String hash = joinSortedParams(params);
        String encrypt = TripleDesCipher.encrypt(hash);
        params.clear();
        String result = url + (url.indexOf("?") < 0 ? "?" : "&") + "__wm" + "=" + encrypt;
        return result;
	}
	
	/**
	 * Joins trimmed "key=value" pairs with "&" in sorted key order, without encoding. For example,
	 * b "2" and a " 1" give "a=1&b=2", and an empty map gives "".
	 */
	public static String joinSortedParams(Map<String, String> params) {
	    StringBuffer sb = new StringBuffer();
	    Object[] keys = params.keySet().toArray();
	    Arrays.sort(keys);
	    String value;
	    String sep = "";
	    for (Object key : keys) {
	        value = params.get(key);
            sb.append(sep + key + "=" + value.trim());
            sep = "&";
        }
	    return sb.toString();
	}
	
	/**
	 * Runs "ls -l <dir>/su" for each PATH directory and reports true when the combined output
	 * contains a setuid-root listing of that exact form.
	 */
	public static boolean isRooted() {
		String paths = System.getenv("PATH");
		ArrayList<String> cmds = new ArrayList<String>();
		String[] cmd = paths.split(":");
		for (int i = 0; i < cmd.length; i++) {
			cmds.add("ls -l " + cmd[i] + "/su");
		}
		ArrayList<String> result = execShellCommands("/system/bin/sh", cmds);
		String su = "";
		for (int i = 0; i < result.size(); i++) {
			su += result.get(i);
		}
		return su.contains("-rwsr-sr-x root") ? true : false;
	}
	
	/**
	 * Returns false only when the URL cannot be formatted or both starts fail. NEW_TASK is set
	 * because the context need not be an Activity.
	 */
	public static boolean openMarket(Context context, String url, boolean formatted) {
		String marketUrl = null;
		if (!formatted)
			marketUrl = AdUtil.formatMarketUrl(url);
		else
		    marketUrl = url;
		if (StringUtils.isEmpty(marketUrl))
			return false;
		try {
			AdwallLogger.log("openMarket google: " + marketUrl, true);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrl));
			// This first attempt names the Play Store activity explicitly; if that throws, the
			// catch retries with any handler for the URI.
			intent.setClassName("com.android.vending",
	                "com.android.vending.AssetBrowserActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// fall back to any handler for the URI
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e2) {
				// no store and no other handler on the device
				return false;
			}
			AdwallLogger.log("openMarket other: " + marketUrl, true);
		}
		
		return true;
	}
	
	public static String formatMarketUrl(String url) {
		// Rewrites "details:" to "details" so the later patterns see the usual form.
		url = url.replace("market://details:", "market://details");
		String result = null;
		Pattern ptn = Pattern.compile("^(http|https)://play.google.com/store/apps");
		if (url.matches("^([a-zA-Z_][\\w]*)*([.][a-zA-Z_][\\w]*)+$")) {
			result = "market://details?id=" + url;
		} else if (ptn.matcher(url).find()) {
			try {
				result = "market://details?" + (new URL(url)).getQuery();
			} catch (MalformedURLException e) {
				AdwallLogger.log("formatMarket false: " + url, true);
			}
		} else if (!(url.matches("^market://([\\w./?%&\\-=]*)?id=([a-zA-Z_][\\w]*)*([.][a-zA-Z_][\\w]*)+([\\w./?%&\\-=\\*]*)?")
		    || (url.length() >= 9 && StringUtils.isEqual("market://", url.substring(0, 9))))) {
		    result = null;
		} else {
		    result = url;
		}
		return result;
	}
	
	/**
	 * Returns the running process whose name equals the package's declared processName and whose
	 * pkgList contains the package, or null. If the lookup fails or processName is empty, the
	 * package name itself is used as the process name. The names scanned are logged when nothing
	 * matches.
	 */
	public static ActivityManager.RunningAppProcessInfo findRunningProcess(String packageName) {
        final String PROC_ANDROID_PHONE = "com.Android.phone";
        final String PROC_ANDROID_SYSTEM = "system";
        StringBuffer snifflog = new StringBuffer();

        String pkgName = packageName;

        try {
            ApplicationInfo ai = OfferWallConfig.getContext().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (!StringUtils.isEmpty(ai.processName)) {
                pkgName = ai.processName;
            }
        } catch (Exception e) {
            AdwallLogger.logWithCaller("RunningAppProcessInfo 1: " + packageName + " -> " + e.getMessage());
        }

        List<ActivityManager.RunningAppProcessInfo> plist = ((ActivityManager) OfferWallConfig.getContext().getSystemService(
                Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

        // Any exception during the scan, including a null process list, ends it and falls through
        // to the null return.
        try {
            for (ActivityManager.RunningAppProcessInfo info : plist) {
                if (info.processName.equals(PROC_ANDROID_SYSTEM)
                        || info.processName.equals(PROC_ANDROID_PHONE)) {
                    continue;
                }
                snifflog.append(info.processName).append(";");
                if (info.processName.equals(pkgName)) {
                    for (String name : info.pkgList) {
                        if (StringUtils.isEqual(packageName, name)) {
                            return info;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        AdwallLogger.logWithCaller(packageName + " -> " + snifflog.toString());
        return null;
    }
	
	/**
	 * getLaunchIntentForPackage returns null when the package has no launcher activity; the
	 * resulting exception is caught and reported as false.
	 */
	public static boolean launchApp(String packageName) {
		boolean result = false;
		try {
			Intent intent = OfferWallConfig.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			OfferWallConfig.getContext().startActivity(intent);
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns 32 lowercase hex characters, or "" if MD5 is unavailable. If UTF-8 encoding throws,
	 * it falls back to the platform charset.
	 */
	public static String md5(String s) {
		// Create MD5 Hash
		MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		try {
			digest.update(s.getBytes("UTF-8"));
		} catch (Exception e) {
			digest.update(s.getBytes());
		}

		byte messageDigest[] = digest.digest();

		// Create Hex String
		StringBuffer hexString = new StringBuffer();

		for (int i = 0; i < messageDigest.length; i++) {
			// Masking maps negative bytes to 0..255, and the padding below keeps two digits per
			// byte. For example, 0x0a becomes "0a".
			int v = messageDigest[i] & 0xFF;

			if (v < 0x10)
				hexString.append("0");

			hexString.append(Integer.toHexString(v));
		}

		digest.reset();

		return hexString.toString();
	}
	
	public static String getSignatureHash(String packageName) {
		// If no signature is found, this hashes the empty string returned below rather than
		// failing.
		String result = AdUtil.md5(getSignatureSha1Base64(packageName));
		return result;
	}
	
	/**
	 * Only the first signature is used, because the loop returns on its first pass. Base64.DEFAULT
	 * ends the text with a newline, and that newline becomes part of what getSignatureHash hashes.
	 * Returns "" on any failure.
	 */
	public static String getSignatureSha1Base64(String packageName) {
		final PackageManager pm = OfferWallConfig.getContext().getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (int n = 0; n < packageInfo.signatures.length; n++) {
				Signature sign = packageInfo.signatures[n];
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sign.toByteArray());
				String sha1 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				return sha1;
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Parses the first certificate and hashes the first run of 256 to 512 lowercase hex characters
	 * in the public key's text form, or the whole text if there is none. Returns null on failure
	 * or when there are no signatures.
	 */
	public static String getSignatureMd5(String packageName) {
        final PackageManager pm = OfferWallConfig.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // get pub key
            for (int n = 0; n < packageInfo.signatures.length; n++) {
                Signature sign = packageInfo.signatures[n];
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(sign
                        .toByteArray()));
                String x = cert.getPublicKey().toString();
                String md5 = null;
                Pattern pat = Pattern.compile("[0-9a-f]{256,512}");
                Matcher mat = pat.matcher(x);
                md5 = AdUtil.md5(mat.find() ? mat.group() : x);
                return md5;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
	
	/**
	 * Each thread gets its own formatter, because a SimpleDateFormat keeps mutable parse and
	 * format state that must not be shared between threads.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateTimeFormatter = new DateTimeFormatHolder();
	private static final ThreadLocal<SimpleDateFormat> dayFormatter = new DayDateFormatHolder();

}

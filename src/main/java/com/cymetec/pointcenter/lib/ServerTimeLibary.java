/*
 * Keeps a clock seeded from an SNTP server: checkTime asks the server and stores the network time,
 * plus the time elapsed since the reply, in a shared Calendar. startServerTime then starts a Timer
 * that adds one second to it each second. getCalendar starts the clock on first use and returns a
 * copy, and cancelTaskTimer stops the timer so a later start can run again.
 */
package com.cymetec.pointcenter.lib;

import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ServerTimeLibary {
	
	private static Timer timer;
	private static boolean isTaskCompleted = false;
	private static volatile Calendar calendar;

	
	public static boolean startServerTime(){
		Log.i("TAG","date startServerTime");
		// Once the first tick has run, later calls return true without a new request or another
		// timer.
		if(isTaskCompleted) return true;
		
		if(checkTime()){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// advance the server clock by one second
					synchronized (ServerTimeLibary.class) {
						calendar.add(Calendar.SECOND, 1);
					}
					isTaskCompleted = true;
				}
			},0,1*1000);
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean checkTime(){
		Log.i("TAG","date checkTime");
		SntpClient sntpClient = new SntpClient();
		// Waits up to 30000 ms; on failure calendar is left as it was, so it may stay null.
		if(sntpClient.requestTime("time.stdtime.gov.tw", 30000)){
			// current NTP time plus the time elapsed since the response
			long now = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference(); 
	        Date date = new Date(now);
			Calendar serverCalendar = Calendar.getInstance();
			serverCalendar.setTime(date);
			calendar = serverCalendar;
			return true;
        }else{
        	return false;
        }
	}
	
	public static void cancelTaskTimer(){
		if(timer != null){
			timer.cancel();
		}
		isTaskCompleted = false;
		
	}
	
	public static Calendar getCalendar(){
		if(calendar == null){
			startServerTime();
		}
		// a copy, so a reader never sees the timer adding its second
		synchronized (ServerTimeLibary.class) {
			return calendar == null ? null : (Calendar) calendar.clone();
		}
	}
	
	public static Timer getTimer(){
		return timer;
	}
	
	public static boolean isTaskCompleted(){
		return isTaskCompleted;
	}
}

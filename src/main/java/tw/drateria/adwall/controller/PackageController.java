/*
 * Tracks which app packages are on the device and broadcasts installs and removals. Names go into
 * a static map that all instances share. isInstalled fills it lazily, refreshPackages fills it in
 * bulk, addPackage adds to it and removePackage removes from it. Each add or remove notifies this
 * controller's listeners and posts a PackageChangeEvent on the shared event bus, with type 1 for
 * an add and type 2 for a removal.
 */
package tw.drateria.adwall.controller;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.ReportActionCommand;
import tw.drateria.adwall.comm.EventBusHolder;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.event.PackageChangeEvent;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.StringUtils;

public class PackageController extends Dispatcher {
	/**
	 * Keys and values are both the package name, so the map works as a set of names.
	 */
	protected static HashMap<String, String> knownPackages = new HashMap<String, String>();
	/**
	 * Seconds timestamp of the last finished scan. Because it starts at 0, the first call scans
	 * right away.
	 */
	private int lastScanTime = 0;
	
	public void init() {
	}
	
	public boolean isInstalled(String packageName) {
	
		boolean isInstalled = false;
		// An empty or null name counts as not installed and skips the package manager lookup.
		if (StringUtils.isEmpty(packageName)) return isInstalled;
		if (knownPackages.containsKey(packageName)) isInstalled = true;
		else try { 
			ApplicationInfo info = OfferWallConfig.getContext().getPackageManager().getApplicationInfo(packageName, 
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info != null) {
				knownPackages.put(info.packageName, info.packageName);
			}
			isInstalled = true;
		} catch (Exception e) {} 
		return isInstalled;
	}
	
	public HashMap<String, String> getKnownPackages() {
		return knownPackages;
	}
	
	
	public void addPackage(String packageName) {
		knownPackages.put(packageName, packageName);
		AdwallLogger.logWithCaller("addPackage 1: " + packageName);
		
		// Only packages the mission store has flagged as checked are marked opened and reported as
		// an install action. Listeners and the event bus are told in either case.
		if (MissionStore.getInstance().isInstalledChecked(packageName, true)) {
			AdwallLogger.logWithCaller("addPackage 2: " + packageName);
			MissionStore.getInstance().setOpened(packageName, true);
			
			CommandParams reportParams = new CommandParams();
			reportParams.putString("package", packageName);
			reportParams.putString("type", "install");
			CommandExecutor.getInstance().execute(ReportActionCommand.class, reportParams, null);
		}
		notifyOpen(packageName);
		AdwallLogger.logWithCaller("addPackage 3: " + packageName);
		PackageChangeEvent event = new PackageChangeEvent();
		event.setType(1);
		event.setPackageName(packageName);
		EventBusHolder.getEventBus().post(event);
		AdwallLogger.logWithCaller("addPackage 4: " + packageName);
	}
	
	
	
	public void refreshPackages() {
		// Scans at most once per 30 seconds: a scan at time 1000 blocks further scans until 1030.
		if (AdUtil.currentTimeSeconds() - lastScanTime >= 30) {
			List<PackageInfo> list = OfferWallConfig.getContext().getPackageManager().getInstalledPackages(0);
			try {
				for (int i = 0; i < list.size() ; i++) {
					PackageInfo info = list.get(i);
					// Skip pure system apps; keep user apps and updated system apps
					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && 
							(info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
					} else {
						knownPackages.put(info.packageName, info.packageName);
					}
				}
				// This is set only after the loop finishes, so a scan that throws is retried on
				// the next call instead of waiting 30 seconds.
				lastScanTime = AdUtil.currentTimeSeconds();
			} catch (Exception e) { }
		}
	}
	
	
	public void removePackage(String packageName) {
		knownPackages.remove(packageName);
		// Unlike addPackage, this checks isInstalled rather than the checked flag before clearing
		// the opened mark.
		if (MissionStore.getInstance().isInstalled(packageName)) {
			MissionStore.getInstance().setOpened(packageName, false);
		}
		notifyClose(packageName);
		PackageChangeEvent event = new PackageChangeEvent();
		event.setType(2);
		event.setPackageName(packageName);
		EventBusHolder.getEventBus().post(event);
	}
}

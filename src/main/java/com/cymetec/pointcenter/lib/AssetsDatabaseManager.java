/*
 * Loads assets/area.csv once into memory as a singleton and answers two lookups over it: the
 * distinct cities of a region, then the areas of one of those cities. initManager must run before
 * getManager returns anything but null. Rows are kept in file order, and the city lookup relies on
 * that order.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 縣市/區域資料，來自 assets/area.csv (地區編號,縣市,區域)
 */
public class AssetsDatabaseManager {
	/**
	 * Built only by the first initManager call; later calls keep the first instance even with a
	 * different Context.
	 */
	private static AssetsDatabaseManager mInstance = null;
	private ArrayList<AreaData> allArea = new ArrayList<AreaData>();

	public static void initManager(Context context) {
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context);
		}
	}

	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}

	private AssetsDatabaseManager(Context context) {
		try {
			// Each line must be "id,city,area"; only IOException is caught, so a non-numeric id or
			// a line with fewer than three fields throws out of the constructor.
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.csv"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] item = line.split(",");
				allArea.add(new AreaData(Integer.valueOf(item[0]), item[1], item[2]));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地區的縣市 (區域名稱為 null)
	 */
	public ArrayList<AreaData> getAllCity(int regionId) {
		ArrayList<AreaData> citys = new ArrayList<AreaData>();
		String last = null;
		for (AreaData area : allArea) {
			// Only consecutive duplicates are skipped, so cities must be grouped in the CSV; rows
			// ordered Taipei, Taichung, Taipei would list Taipei twice.
			if (area.regionId == regionId && !area.cityName.equals(last)) {
				// areaName is null here; the returned entries only identify a city and are meant
				// to be passed to getAllArea.
				citys.add(new AreaData(regionId, area.cityName, null));
				last = area.cityName;
			}
		}
		return citys;
	}

	/**
	 * 縣市的區域
	 */
	public ArrayList<AreaData> getAllArea(AreaData city) {
		ArrayList<AreaData> areas = new ArrayList<AreaData>();
		for (AreaData area : allArea) {
			// Both region and city name must match, so the same city name under another region is
			// not mixed in; the original row objects are returned.
			if (area.regionId == city.regionId && area.cityName.equals(city.cityName)) {
				areas.add(area);
			}
		}
		return areas;
	}

	public class AreaData {
		private int regionId;
		private String cityName;
		private String areaName;

		AreaData(int regionId, String cityName, String areaName) {
			this.regionId = regionId;
			this.cityName = cityName;
			this.areaName = areaName;
		}

		public String getCityName() {
			return cityName;
		}

		public String getAreaName() {
			return areaName;
		}
	}
}

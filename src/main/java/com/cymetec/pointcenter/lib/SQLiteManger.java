/*
 * Keeps one shared pair of SQLite connections, opened through SQLiteHelper, and wraps the reads
 * and writes on the local tables mission_list, apps_list, user_submit, shop_car and Point_Account.
 * initInstance(Context) must run before getInstance() or any query, because the instance and both
 * connections are static and start out null. Most insert methods first query on a key and then
 * update the matching rows or insert a new one, so calling them again for the same key rewrites
 * rows instead of adding one. Results come back as a boolean built from the affected-row count or
 * new row id, or as an SQLResponse that pairs a status with the action taken.
 */
package com.cymetec.pointcenter.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.game.channel.sdk.cls.PInfo;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.cls.Submit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SQLiteManger {
	/**
	 * Null until initInstance runs; getInstance only hands back this value and never creates it.
	 */
	private static SQLiteManger		mSQLiteManger	= null;
	/**
	 * Both handles are public and static, so code outside this class can use them too; they stay
	 * null until initInstance opens them.
	 */
	public static SQLiteDatabase	dbWrite			= null;
	public static SQLiteDatabase	dbRead			= null;

	public static synchronized SQLiteManger getInstance() {
		return mSQLiteManger;
	}

	/**
	 * Creates the singleton at most once and opens the databases only while either handle is still
	 * null, so repeated calls return the same object and do not reopen anything. The Context is
	 * used only to build the helper that supplies both handles.
	 */
	public static synchronized SQLiteManger initInstance( final Context c ) {

		if ( mSQLiteManger == null ) {
			mSQLiteManger = new SQLiteManger();
		}

		if ( dbWrite == null || dbRead == null ) {
			// open sqlite
			SQLiteHelper sqlHelper = new SQLiteHelper( c );
			dbWrite = sqlHelper.getWritableDatabase();
			dbRead = sqlHelper.getReadableDatabase();
		}
		return mSQLiteManger;
	}

	/**
	 * 將取得的任務列表資訊，存入Database
	 * @param mMissionJoinResponse
	 *            : TaskID / TaskType/ GID/ EndDate
	 * @return
	 */
	public boolean insertMissionList(final MissionJoinResponse mMissionJoinResponse, final String packagename) {
		// Upsert keyed on GID, TASKID and TASKTYPE together. temp holds the new row id from insert
		// or the number of rows changed by update, so true means a row was added or at least one
		// was rewritten. FINISH is not written here, so an update keeps the stored completion
		// state and an insert leaves it at the column default.
		long temp = 0;

		ContentValues cv = new ContentValues();
		cv.put( "GID", mMissionJoinResponse.getGid() ); // 所屬群的id
		cv.put( "TASKID", mMissionJoinResponse.getTaskID() ); // 任務id
		cv.put( "TASKTYPE", mMissionJoinResponse.getTaskType() ); // 任務類型
		cv.put( "ENDDATE", mMissionJoinResponse.getEndDate() ); // 終止日期
		cv.put( "OPENGAMETIME", mMissionJoinResponse.getGameOpenTime() ); // 開啟遊戲時間
		cv.put( "PACKAGENAME", packagename );

		// 查詢GID/TASKID/TASKTYPE有無重複
		Cursor Cursor = dbRead.query( "mission_list", new String[] { "_ID" }, "GID = ? AND TASKID = ? AND TASKTYPE = ? ",
				new String[] { String.valueOf( mMissionJoinResponse.getGid() ), String.valueOf( mMissionJoinResponse.getTaskID() ),
						String.valueOf( mMissionJoinResponse.getTaskType() ) }, null, null, null );
		// 如果沒有重複的話就新增，如果有就更新
		if ( Cursor.getCount() <= 0 ) {
			// SQLiteDatabase.insert returns -1 when the insert fails, which the check below turns
			// into false.
			temp = dbWrite.insert( "mission_list", null, cv );
		} else {
			temp = dbWrite.update( "mission_list", cv, "GID = ? AND TASKID = ? AND TASKTYPE = ? ", new String[] { String.valueOf( mMissionJoinResponse.getGid() ),
					String.valueOf( mMissionJoinResponse.getTaskID() ), String.valueOf( mMissionJoinResponse.getTaskType() ) } );
		}

		if ( temp > 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 依TASKID/TASKTYPE存入任務及完成狀態
	 * @param mMissionJoinResponse
	 *            : TaskID / TaskType/ EndDate/ Packagename
	 * @return
	 */
	public boolean insertMissionListForAsk(final MissionJoinResponse mMissionJoinResponse, final int finish) {
		// Same upsert pattern as insertMissionList, but keyed on TASKID and TASKTYPE only, so it
		// also rewrites a row stored with any GID, including its FINISH. GID is not written, so an
		// updated row keeps its old GID and an inserted row gets the column default.
		long temp = 0;

		ContentValues cv = new ContentValues();
		cv.put( "TASKID", mMissionJoinResponse.getTaskID() ); // 任務id
		cv.put( "TASKTYPE", mMissionJoinResponse.getTaskType() ); // 任務類型
		cv.put( "ENDDATE", mMissionJoinResponse.getEndDate() ); // 終止日期
		cv.put( "PACKAGENAME", mMissionJoinResponse.getPackagename() ); // APP包名
		cv.put( "FINISH", finish ); // 完成狀態
		// 查詢TASKID/TASKTYPE有無重複
		Cursor Cursor = dbRead.query( "mission_list", new String[] { "_ID" }, " TASKID = ? AND TASKTYPE = ? ", new String[] { String.valueOf( mMissionJoinResponse.getTaskID() ),
				String.valueOf( mMissionJoinResponse.getTaskType() ) }, null, null, null );
		// 如果沒有重複的話就新增，如果有就更新
		if ( Cursor.getCount() <= 0 ) {
			temp = dbWrite.insert( "mission_list", null, cv );
		} else {
			temp = dbWrite.update( "mission_list", cv, "TASKID = ? AND TASKTYPE = ?", new String[] { String.valueOf( mMissionJoinResponse.getTaskID() ),
					String.valueOf( mMissionJoinResponse.getTaskType() ) } );
		}

		if ( temp > 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 將安裝app的list資訊放到Database
	 * @param m_PInfo
	 *            : appname/ pname / VersionName/ VersionCode
	 * @return
	 */
	public boolean insertAppsList(final ArrayList<PInfo> m_PInfo) {
		// Inserts every item with no duplicate check, unlike the single-item overload. temp is
		// overwritten on each pass, so the result reflects only the last insert; a null or empty
		// list returns false.
		long temp = 0;

		if ( m_PInfo != null ) {
			for ( PInfo item : m_PInfo ) {
				ContentValues cv = new ContentValues();
				cv.put( "APPNAME", item.getAppname() ); // APP名稱
				cv.put( "PACKAGENAME", item.getPname() ); // APK的包名
				cv.put( "VERSIONNAME", item.getVersionName() ); // 版本名字
				cv.put( "VERSIONCODE", item.getVersionCode() ); // 版本編號
				temp = dbWrite.insert( "apps_list", null, cv );
			}
		}

		if ( temp > 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 將安裝app的各app資訊放到Database，已存在則更新
	 * @param m_PInfo
	 *            : appname/ pname / VersionName/ VersionCode
	 * @return
	 */
	public boolean insertAppsList(final PInfo m_PInfo) {
		// Upsert keyed on PACKAGENAME. A null PInfo writes nothing and returns false.
		long temp = 0;

		if ( m_PInfo != null ) {
			ContentValues cv = new ContentValues();
			cv.put( "APPNAME", m_PInfo.getAppname() ); // APP名稱
			cv.put( "PACKAGENAME", m_PInfo.getPname() ); // APK的包名
			cv.put( "VERSIONNAME", m_PInfo.getVersionName() ); // 版本名字
			cv.put( "VERSIONCODE", m_PInfo.getVersionCode() ); // 版本編號

			// 查詢PACKAGENAME有無重複
			Cursor Cursor = dbRead.query( "apps_list", new String[] { "_ID", "PACKAGENAME" }, " PACKAGENAME = ? ", new String[] { m_PInfo.getPname() }, null, null, null );
			if ( Cursor.getCount() > 0 ) {
				temp = dbWrite.update( "apps_list", cv, "PACKAGENAME = ?", new String[] { m_PInfo.getPname() } );
			} else {
				temp = dbWrite.insert( "apps_list", null, cv );
			}
			Cursor.close();
		}

		if ( temp > 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 將user submit儲存到Database
	 * @param regionId
	 * @param area
	 * @param city
	 * @param address
	 * @return
	 */
	public boolean insertUserSubmit(int regionId, long area, long city, String address) {
		// Keeps one row per regionId: an existing row for the region is overwritten, otherwise a
		// new one is added. AREA and CITY are stored from longs, while selectSubmitUserByRegionId
		// reads them back with getInt.
		long temp = 0;

		ContentValues cv = new ContentValues();
		cv.put( "REGIONID", regionId ); // 地區編號
		cv.put( "AREA", area );
		cv.put( "CITY", city );
		cv.put( "ADDRESS", address );
		// 查詢REGIONID有無重複
		Cursor Cursor = dbRead.query( "user_submit", new String[] { "_ID", "REGIONID", "AREA", "CITY" }, " REGIONID = ? ", new String[] { String.valueOf( regionId ) }, null, null,
				null );

		if ( Cursor.getCount() > 0 ) {
			temp = dbWrite.update( "user_submit", cv, "REGIONID = ?", new String[] { String.valueOf( regionId ) } );
		} else {
			temp = dbWrite.insert( "user_submit", null, cv );
		}

		if ( temp > 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 新增挑點及贈點用
	 * @param mProductItem
	 *            : 加入購物車
	 */
	public SQLResponse insertShopCar(ProductItem mProductItem) {
		// Three outcomes: the product id is already in shop_car, giving status fail and action 2;
		// a physical item while the cart holds a row from another region, giving fail and
		// ACTION_FAIL; otherwise an insert, with ACTION_INSERT and the status taken from the new
		// row id. Example: cart holds a region 3 item and a physical region 5 item is added, so
		// the REGIONID != '5' query finds a row and the add is refused.
		ContentValues cv = new ContentValues();
		cv.put( "BONUS", mProductItem.getBonus() ); // 點數
		cv.put( "PICTURE", mProductItem.getPicture() ); // 圖片
		cv.put( "PRODUCTNAME", mProductItem.getProductName() ); // 產品名稱
		cv.put( "PRODUCTID", mProductItem.getProductId() ); // 產品編號
		cv.put( "PRODUCTTYPE", mProductItem.getProductType() ); // 商品類型
		cv.put( "SELLAMOUNT", mProductItem.getSellAmount() ); // 選購數量
		cv.put( "BONUS", mProductItem.getBonus() ); // 點數
		cv.put( "MAXSELL", mProductItem.getMaxSell() ); // 商品最大購買量
		// The timestamp is the device's local clock as text, not the clock kept by
		// ServerTimeLibary.
		cv.put( "CREATEDATE", new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() ) ); // 建立日期
		cv.put( "REGIONID", mProductItem.getRegionId() ); // 地區編號
		// 先判斷是否有重複的商品號碼，如果有則不能insert，沒有則可insert
		Cursor cur = dbRead.query( "shop_car", new String[] { "_ID", "PRODUCTID", "SELLAMOUNT" }, " PRODUCTID = ? ", new String[] { String.valueOf( mProductItem.getProductId() ) },
				null, null, null );

		SQLResponse mSqlResponse = new SQLResponse();
		if ( cur.getCount() > 0 ) { // 在資料庫內找到物品 --> 不新增
			mSqlResponse.setStatus( SQLResponse.STATUS_FAIL );
			// The literal 2 has the same value as SQLResponse.ACTION_DELETE, so callers see that
			// constant when the product is already in the cart.
			mSqlResponse.setAction( 2 );
			cur.close();
		} else { // 添加一個新品項
			/**
			 * 如果productType = 1，購物車內不可有其他地區的商品
			 */
			if ( mProductItem.getProductType() == Exchange.PHYSICAL ) {
				// Only a physical item runs this check, and any existing row with a different
				// region blocks it, whatever that row's type. Non-physical items can be added next
				// to any region.
				Cursor temCur = dbRead.query( "shop_car", new String[] { "_ID", "REGIONID" }, " REGIONID != ?", new String[] { String.valueOf( mProductItem.getRegionId() ) },
						null, null, null );
				if ( temCur.getCount() > 0 ) {
					mSqlResponse.setStatus( SQLResponse.STATUS_FAIL );
					mSqlResponse.setAction( SQLResponse.ACTION_FAIL );
					temCur.close();
					return mSqlResponse;
				}
				temCur.close();
			}

			long mNewRow = dbWrite.insert( "shop_car", null, cv );
			mSqlResponse.setStatusByRowID( mNewRow );
			mSqlResponse.setAction( SQLResponse.ACTION_INSERT );
			cur.close();
		}

		return mSqlResponse;
	}

	/**
	 * 新增或減少購物車
	 * @param mProductItem
	 *            : 加入購物車
	 */
	public SQLResponse updateShopCar(ProductItem mProductItem, boolean addOrDelete) {
		// Expects the product to be in shop_car already: it reads column 0 (_ID) and column 2
		// (SELLAMOUNT) of the first match. With addOrDelete true the requested amount is added to
		// the stored one; with false it replaces it. Either way the new total is checked against
		// the MAXSELL of the passed item, not the stored row. Example: stored 2, requested 3, max
		// 5 gives 5 <= 5 and stores 5; requested 4 gives 6 > 5 and fails.
		SQLResponse mSqlResponse = new SQLResponse();
		// The action is UPDATE on every path, including a refused amount, so only the status tells
		// success from failure.
		mSqlResponse.setAction( SQLResponse.ACTION_UPDATE );

		/**
		 * 先判斷是否有重複的商品號碼，如果有更新數量
		 */
		Cursor cur = dbRead.query( "shop_car", new String[] { "_ID", "PRODUCTID", "SELLAMOUNT" }, " PRODUCTID = ? ", new String[] { String.valueOf( mProductItem.getProductId() ) },
				null, null, null );

		cur.moveToFirst();
		// 更新資料需要的ContentValues
		long rows = 0;
		if ( addOrDelete ) { // 增加數量
			// 判斷是否大於最大購買量
			if ( mProductItem.getMaxSell() >= mProductItem.getSellAmount() + cur.getInt( 2 ) ) {
				ContentValues cv = new ContentValues();
				cv.put( "SELLAMOUNT", cur.getInt( 2 ) + mProductItem.getSellAmount() ); // 選購數量
				// Updates by the _ID of the first matching row, so only that row changes even if
				// the product id appears more than once.
				rows = dbWrite.update( "shop_car", cv, "_ID = ?", new String[] { cur.getString( 0 ) } );
				mSqlResponse.setStatusByRowID( rows );
			} else { // 大於最大購買量則更新失敗
				mSqlResponse.setStatus( SQLResponse.STATUS_FAIL );
			}

		} else { // 直接設定數量
			if ( mProductItem.getMaxSell() >= mProductItem.getSellAmount() ) {
				ContentValues cv = new ContentValues();
				cv.put( "SELLAMOUNT", mProductItem.getSellAmount() ); // 選購數量
				rows = dbWrite.update( "shop_car", cv, "_ID = ?", new String[] { cur.getString( 0 ) } );
				mSqlResponse.setStatusByRowID( rows );
			} else { // 大於最大購買量則更新失敗
				mSqlResponse.setStatus( SQLResponse.STATUS_FAIL );
			}
		}

		return mSqlResponse;
	}

	/**
	 * 更新購物車商品是否可販售
	 * @param productID
	 * @param canSell
	 */
	public boolean updateShopCarCanSell(int productID, int canSell) {
		// Sets CANSELL on every cart row with this product id, which selectShopCar later reads
		// into ProductItem. Returns false when no row has that id.
		long rows = 0;
		ContentValues cv = new ContentValues();
		cv.put( "CANSELL", canSell ); // 可否販售
		rows = dbWrite.update( "shop_car", cv, "PRODUCTID = ?", new String[] { String.valueOf( productID ) } );
		if ( rows > 0 ) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 修改任務狀態
	 * @param mMissionJoinResponse
	 *            : mMissionJoinResponse
	 */
	public boolean updateMissionList(final MissionJoinResponse mMissionJoinResponse, final int finish) {
		// Writes only FINISH, on the rows that match all three keys; false means no row matched.
		long rows = 0;
		ContentValues cv = new ContentValues();
		cv.put( "FINISH", finish ); // 完成狀態
		rows = dbWrite.update( "mission_list", cv, "GID = ? AND TASKID = ? AND TASKTYPE = ? ",
				new String[] { String.valueOf( mMissionJoinResponse.getGid() ), String.valueOf( mMissionJoinResponse.getTaskID() ),
						String.valueOf( mMissionJoinResponse.getTaskType() ) } );

		if ( rows > 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 修改任務狀態
	 * @param PACKAGENAME
	 *            : json回來的App的packagename
	 * @return 是否有找到且更新任務
	 */
	public boolean updateMissionList(final String PACKAGENAME) {
		// Looks only at the first mission row for the package. FINISH 2 leaves it untouched and
		// returns false; any other value is set to 1 and the method returns true. No matching row
		// also returns false.
		boolean isNewMission = false;
		// 先抓取 mission_list資料
		Cursor cur = dbRead.rawQuery( "SELECT * FROM mission_list WHERE PACKAGENAME = ?", new String[] { String.valueOf( PACKAGENAME ) } );
		if ( cur != null ) {
			if ( cur.getCount() > 0 ) {
				if ( cur.moveToFirst() ) {
					if ( cur.getInt( cur.getColumnIndex( "FINISH" ) ) == 2 ) { // 如果已經處理完離線任務沒必要更新了
						cur.close();
						return isNewMission;
					}
					ContentValues cv = new ContentValues();
					cv.put( "FINISH", 1 ); // 已經安裝，更改待裝置資料欄位
					// Updates by the row's _ID, so other rows with the same package name keep
					// their FINISH.
					dbWrite.update( "mission_list", cv, "_ID = ? ", new String[] { String.valueOf( cur.getInt( cur.getColumnIndex( "_ID" ) ) ) } );
				}
				cur.close();
				isNewMission = true;
			}
		}

		return isNewMission;
	}

	/**
	 * 把SHOP_CAR的資料刪除
	 * @param mProductItem
	 *            : 要刪除的商品
	 */
	public boolean deleteShopCar(ProductItem mProductItem) {
		// Removes every cart row with this product id. An exception is printed and leaves the
		// count at zero, so false covers both nothing deleted and an error.
		boolean mBoolean = true;
		int delCar = 0;
		try {
			delCar = dbWrite.delete( "shop_car", "PRODUCTID = ?", new String[] { String.valueOf( mProductItem.getProductId() ) } );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

		if ( delCar > 0 ) {
			mBoolean = true;
		} else {
			mBoolean = false;
		}

		return mBoolean;
	}

	/**
	 * 刪除已經安裝的APP
	 * @param packageName
	 *            包名
	 * @return boolean
	 */
	public boolean deleteApp(String packageName) {
		boolean mBoolean = true;
		int delApp = 0;
		try {
			// Deletes by package name, the same key insertAppsList(PInfo) and isPackageExistInList
			// use.
			delApp = dbWrite.delete( "apps_list", "PACKAGENAME = ?", new String[] { packageName } );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

		if ( delApp > 0 ) {
			mBoolean = true;
		} else {
			mBoolean = false;
		}

		return mBoolean;
	}

	/**
	 * 刪除安裝list
	 * @param _ID
	 *            mission_list的_ID
	 * @return boolean
	 */
	public boolean deleteMissionList(int _ID) {
		boolean mBoolean = true;
		int delApp = 0;
		try {
			// Removes the one row with this primary key, such as the _ID the select methods copy
			// into MissionJoinResponse through set_ID.
			delApp = dbWrite.delete( "mission_list", "_ID = ?", new String[] { String.valueOf( _ID ) } );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

		if ( delApp > 0 ) {
			mBoolean = true;
		} else {
			mBoolean = false;
		}

		return mBoolean;
	}

	/**
	 * 刪除安裝list
	 * @param GID
	 *            mission_list的GID
	 * @return boolean
	 */
	public boolean deleteMissionListByGID(String GID) {
		boolean mBoolean = true;
		int delApp = 0;
		try {
			// Removes every mission row of the group, whatever its task or FINISH state.
			delApp = dbWrite.delete( "mission_list", "GID = ?", new String[] { GID } );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

		if ( delApp > 0 ) {
			mBoolean = true;
		} else {
			mBoolean = false;
		}

		return mBoolean;
	}

	/**
	 * 抓取正在開的購物車品項列表
	 * @return
	 */
	public ArrayList<ProductItem> selectShopCar() {
		// Builds one ProductItem per cart row, including CANSELL; CREATEDATE is not read. An empty
		// table gives an empty list, not null.
		Cursor cur = dbRead.rawQuery( "SELECT * FROM shop_car", null );

		ArrayList<ProductItem> m_Data = new ArrayList<ProductItem>();
		if ( cur != null ) {
			if ( cur.moveToFirst() ) {
				do {
					ProductItem tempProductItem = new ProductItem();
					tempProductItem.setBonus( cur.getInt( cur.getColumnIndex( "BONUS" ) ) );
					tempProductItem.setPicture( cur.getString( cur.getColumnIndex( "PICTURE" ) ) );
					tempProductItem.setProductId( cur.getInt( cur.getColumnIndex( "PRODUCTID" ) ) );
					tempProductItem.setProductName( cur.getString( cur.getColumnIndex( "PRODUCTNAME" ) ) );
					tempProductItem.setProductType( cur.getInt( cur.getColumnIndex( "PRODUCTTYPE" ) ) );
					tempProductItem.setSellAmount( cur.getInt( cur.getColumnIndex( "SELLAMOUNT" ) ) );
					tempProductItem.setMaxSell( cur.getInt( cur.getColumnIndex( "MAXSELL" ) ) );
					tempProductItem.setCanSell( cur.getInt( cur.getColumnIndex( "CANSELL" ) ) );
					tempProductItem.setRegionId( cur.getInt( cur.getColumnIndex( "REGIONID" ) ) );
					m_Data.add( tempProductItem );
				} while ( cur.moveToNext() ); // 用來檢查Cursor是否還有下一筆資料存在
			}
			cur.close();
		}

		return m_Data;
	}

	/**
	 * 透過地區編號，取得使用者填寫的資料
	 * @param regionId
	 * @return Submit
	 */
	public Submit selectSubmitUserByRegionId(final int regionId) {
		// Always returns a Submit. When the region has no row, its fields keep the Submit
		// defaults, so an absent region cannot be told apart by a null check.
		Cursor cur = dbRead.query( "user_submit", new String[] { "_ID", "REGIONID", "AREA", "CITY", "ADDRESS" }, " REGIONID = ? ", new String[] { String.valueOf( regionId ) },
				null, null, null );

		Submit mSubmit = new Submit();
		if ( cur != null ) {
			if ( cur.moveToFirst() ) {
				mSubmit.setArea( cur.getInt( cur.getColumnIndex( "AREA" ) ) );
				mSubmit.setCity( cur.getInt( cur.getColumnIndex( "CITY" ) ) );
				mSubmit.setRegionId( cur.getInt( cur.getColumnIndex( "REGIONID" ) ) );
				mSubmit.setAddress( cur.getString( cur.getColumnIndex( "ADDRESS" ) ) );
			}
			cur.close();
		}
		return mSubmit;
	}

	/**
	 * select 任務列表
	 * @param
	 * @return mission_list
	 */
	public ArrayList<MissionJoinResponse> selectNoFinishMissionList(int finish_key, int TASKTYPE) {
		// Returns every mission with the given FINISH and TASKTYPE, or an empty list. FINISH and
		// OPENGAMETIME are not copied into the results.
		Cursor cur = dbRead.rawQuery( "SELECT * FROM mission_list WHERE FINISH = " + finish_key + " AND " + "TASKTYPE" + " = " + TASKTYPE, null );
		ArrayList<MissionJoinResponse> mFailMissionList = new ArrayList<MissionJoinResponse>();

		if ( cur != null ) {
			if ( cur.moveToFirst() ) {
				do {
					MissionJoinResponse mMissionJoinResponse = new MissionJoinResponse();
					mMissionJoinResponse.set_ID( cur.getInt( cur.getColumnIndex( "_ID" ) ) );
					mMissionJoinResponse.setGid( cur.getString( cur.getColumnIndex( "GID" ) ) );
					mMissionJoinResponse.setTaskID( cur.getString( cur.getColumnIndex( "TASKID" ) ) );
					mMissionJoinResponse.setTaskType( cur.getString( cur.getColumnIndex( "TASKTYPE" ) ) );
					mMissionJoinResponse.setEndDate( cur.getString( cur.getColumnIndex( "ENDDATE" ) ) );
					mMissionJoinResponse.setPackagename( cur.getString( cur.getColumnIndex( "PACKAGENAME" ) ) );
					mFailMissionList.add( mMissionJoinResponse );
				} while ( cur.moveToNext() ); // 用來檢查Cursor是否還有下一筆資料存在

			}

			cur.close();
		}

		return mFailMissionList;
	}

	/**
	 * select mission_list by packagename
	 * @param PACKAGENAME
	 * @param finish_key
	 *            根據型別
	 * @return mission_list
	 */
	public MissionJoinResponse selectNoFinishMissionList(int finish_key, final String PACKAGENAME) {
		// Returns the first mission with this FINISH value and package name, or null when none
		// matches.
		Cursor cur = dbRead.rawQuery( "SELECT * FROM mission_list WHERE FINISH = " + finish_key + " AND " + "PACKAGENAME" + " = ?", new String[] { String.valueOf( PACKAGENAME ) } );
		MissionJoinResponse mFailMission = null;
		if ( cur != null ) {
			if ( cur.getCount() > 0 ) {
				mFailMission = new MissionJoinResponse();
				if ( cur.moveToFirst() ) {
					mFailMission.set_ID( cur.getInt( cur.getColumnIndex( "_ID" ) ) );
					mFailMission.setGid( cur.getString( cur.getColumnIndex( "GID" ) ) );
					mFailMission.setTaskID( cur.getString( cur.getColumnIndex( "TASKID" ) ) );
					mFailMission.setTaskType( cur.getString( cur.getColumnIndex( "TASKTYPE" ) ) );
					mFailMission.setEndDate( cur.getString( cur.getColumnIndex( "ENDDATE" ) ) );
					mFailMission.setPackagename( cur.getString( cur.getColumnIndex( "PACKAGENAME" ) ) );
				}
				cur.close();
			}
		}

		return mFailMission;
	}

	/**
	 * select mission_list by TASKID
	 * @param TASKID
	 * @param finish_key
	 *            根據型別
	 * @return mission_list
	 */
	public MissionJoinResponse selectNoFinishMissionList(int finish_key, int TASKID, int TASKTYPE) {
		// TASKID and TASKTYPE are compared as quoted values: finish_key 0, TASKID 12 and TASKTYPE
		// 1 give WHERE FINISH = 0 AND TASKID = '12' AND TASKTYPE = '1'. Returns the first match or
		// null.
		Cursor cur = dbRead.rawQuery( "SELECT * FROM mission_list WHERE FINISH = " + finish_key + " AND " + "TASKID" + " = " + "'" + TASKID + "'" + " AND " + "TASKTYPE" + " = "
				+ "'" + TASKTYPE + "'", null );
		MissionJoinResponse mFailMission = null;
		if ( cur != null ) {
			if ( cur.getCount() > 0 ) {
				mFailMission = new MissionJoinResponse();
				if ( cur.moveToFirst() ) {
					mFailMission.set_ID( cur.getInt( cur.getColumnIndex( "_ID" ) ) );
					mFailMission.setGid( cur.getString( cur.getColumnIndex( "GID" ) ) );
					mFailMission.setTaskID( cur.getString( cur.getColumnIndex( "TASKID" ) ) );
					mFailMission.setTaskType( cur.getString( cur.getColumnIndex( "TASKTYPE" ) ) );
					mFailMission.setEndDate( cur.getString( cur.getColumnIndex( "ENDDATE" ) ) );
					mFailMission.setPackagename( cur.getString( cur.getColumnIndex( "PACKAGENAME" ) ) );
				}
				cur.close();
			}
		}

		return mFailMission;
	}

	/**
	 * Matches any FINISH value and uses only the first row; returns null when the package has no
	 * mission. FINISH and OPENGAMETIME are filled, but PACKAGENAME is not, since it is not in the
	 * projection.
	 */
	public MissionJoinResponse selectMissionListByPackagename(String packagename) {
		Cursor Cursor = dbRead.query( "mission_list", new String[] { "_ID", "GID", "TASKID", "TASKTYPE", "ENDDATE", "FINISH", "OPENGAMETIME" }, " PACKAGENAME = ? ",
				new String[] { packagename }, null, null, null );

		MissionJoinResponse mMissionJoinResponse = null;

		if ( Cursor != null ) {
			if ( Cursor.moveToFirst() ) {
				mMissionJoinResponse = new MissionJoinResponse();
				mMissionJoinResponse.set_ID( Cursor.getInt( Cursor.getColumnIndex( "_ID" ) ) );
				mMissionJoinResponse.setGid( Cursor.getString( Cursor.getColumnIndex( "GID" ) ) );
				mMissionJoinResponse.setTaskID( Cursor.getString( Cursor.getColumnIndex( "TASKID" ) ) );
				mMissionJoinResponse.setTaskType( Cursor.getString( Cursor.getColumnIndex( "TASKTYPE" ) ) );
				mMissionJoinResponse.setEndDate( Cursor.getString( Cursor.getColumnIndex( "ENDDATE" ) ) );
				mMissionJoinResponse.setFinish( Cursor.getInt( Cursor.getColumnIndex( "FINISH" ) ) );
				mMissionJoinResponse.setGameOpenTime( Cursor.getInt( Cursor.getColumnIndex( "OPENGAMETIME" ) ) );
			}
			Cursor.close();
		}
		return mMissionJoinResponse;
	}

	/**
	 * 將已安裝的APP名字、包名、版本資訊取出
	 * @return
	 */
	public ArrayList<PInfo> selectAppsList() {
		// Maps each apps_list row back to a PInfo; an empty table yields an empty list.
		Cursor cur = dbRead.rawQuery( "SELECT * FROM apps_list", null );
		ArrayList<PInfo> mAppsList_log = new ArrayList<PInfo>();
		if ( cur != null ) {
			if ( cur.moveToFirst() ) {
				do {
					PInfo appsItem = new PInfo();
					appsItem.setAppname( cur.getString( cur.getColumnIndex( "APPNAME" ) ) );
					appsItem.setPname( cur.getString( cur.getColumnIndex( "PACKAGENAME" ) ) );
					appsItem.setVersionCode( cur.getInt( cur.getColumnIndex( "VERSIONCODE" ) ) );
					appsItem.setVersionName( cur.getString( cur.getColumnIndex( "VERSIONNAME" ) ) );
					mAppsList_log.add( appsItem );
				} while ( cur.moveToNext() ); // 用來檢查Cursor是否還有下一筆資料存在
			}
			cur.close();
		}

		return mAppsList_log;
	}

	/**
	 * Checks only whether any apps_list row has this package name; no fields are read.
	 */
	public boolean isPackageExistInList(String packageName) {
		// 查詢PACKAGENAME是否存在
		Cursor Cursor = dbRead.query( "apps_list", new String[] { "_ID", "PACKAGENAME" }, " PACKAGENAME = ? ", new String[] { packageName }, null, null, null );
		if ( Cursor.getCount() > 0 ) {
			Cursor.close();
			return true;
		} else {
			Cursor.close();
			return false;
		}
	}

	/**
	 * The table name is joined into the SQL text, so it must name an existing table. count(*)
	 * always yields exactly one row, which is why moveToFirst is followed straight by getInt(0).
	 */
	public int getCount(String tableName) {
		Cursor mCount = dbRead.rawQuery( "select count(*) from " + tableName, null );
		mCount.moveToFirst();
		int count = mCount.getInt( 0 );
		mCount.close();
		return count;
	}

	/**
	 * 用來刪除本地帳號
	 */
	public boolean deleteAccount() {

		// Removes all rows of Point_Account. True means at least one row was deleted; an exception
		// is printed and returns false.
		int delAccount = 0;
		try {
			delAccount = dbWrite.delete( "Point_Account", null, null );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

		return delAccount > 0;
	}

	/** 用來清除某一個TABLE的資料 */
	public void clearTable(String sTableName) {
		// Checks sqlite_master first, so a name with no table does nothing instead of reaching
		// delete.
		if ( isTableExists( sTableName ) ) {
			dbWrite.delete( sTableName, null, null );
		}
	}

	/**
	 * 判斷某一個TABLE是否存在
	 * @param tableName
	 * @return
	 */
	public boolean isTableExists(String tableName) {
		// Looks the name up in the tbl_name column of sqlite_master. Index and trigger entries
		// carry their table's name there too, and only whether any row exists matters, so DISTINCT
		// does not change the result.
		Cursor Cursor = dbWrite.rawQuery( "select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { String.valueOf( tableName ) } );

		if ( Cursor != null ) {
			if ( Cursor.getCount() > 0 ) {
				Cursor.close();
				return true;
			} else {
				Cursor.close();
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * An inner class, so creating one needs an enclosing SQLiteManger; insertShopCar and
	 * updateShopCar build and return it. Until set, action is 0, the value of ACTION_INSERT, and
	 * status is false.
	 */
	public class SQLResponse {
		public static final int			ACTION_INSERT			= 0;
		public static final int			ACTION_UPDATE			= 1;
		public static final int			ACTION_DELETE			= 2;
		public static final int			ACTION_FAIL					= 3;
		public static final boolean	STATUS_SUCCESS	= true;
		public static final boolean	STATUS_FAIL			= false;

		private int									action;
		private boolean							status;

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public boolean isStatus() {
			return status;
		}

		public void setStatus(boolean status) {
			this.status = status;
		}

		/**
		 * 依照資料庫回傳的row id或筆數設定狀態
		 * @param i
		 */
		public void setStatusByRowID(long i) {
			// 代表回傳有資料被更新
			if ( i > 0 ) {
				// Works for both callers: insert returns a row id, -1 on failure, and update
				// returns a count, 0 when nothing matched, so both failures land on false.
				this.status = true;
			} else {
				this.status = false;
			}
		}

	}
}

/*
 * Builds one analytics event as a category, an action and a label string. Category and Action come
 * from fixed enum names, and the label is a fixed Label name with optional text added to its end.
 * The public String constants repeat the same texts as the enum entries, but the constructor and
 * getters use only the enums.
 */
package com.cymetec.pointcenter.cls;

public class GoogleAnalytics {
	/**
	 * These constants match the enum names below text for text; changing one without the other
	 * makes them disagree.
	 */
	public static final String ACTION_ACCESS = "瀏覽";
	public static final String ACTION_CLICK = "點擊";
	public static final String CATEGORY_ACCOUNT = "帳戶";
	public static final String CATEGORY_EXCHANGE = "閃兌";
	public static final String CATEGORY_EXCHANGE_PRODUCT = "閃兌_產品詳細";
	public static final String CATEGORY_FLOWERPOINT = "花點";
	public static final String CATEGORY_FLOWERPOINT_PRODUCT = "花點_產品詳細";
	public static final String CATEGORY_LEFTMENU = "功能列";
	public static final String CATEGORY_MISSION = "任務";
	public static final String CATEGORY_PUSH = "推播";
	public static final String LABEL_ACCESS = "瀏覽_";
	public static final String LABEL_ACCOUNT_EARN = "帳戶_取得明細";
	public static final String LABEL_ACCOUNT_INFO = "帳戶_基本資料";
	public static final String LABEL_ACCOUNT_MISSION = "帳戶_任務完成";
	public static final String LABEL_ACCOUNT_USE = "帳戶_使用明細";
	public static final String LABEL_CLICK = "點擊_";
	public static final String LABEL_EXCHANGE_PRODUCT = "閃兌_商品_";
	public static final String LABEL_FLOWER_ITEM = "花點_項目_";
	public static final String LABEL_FLOWER_PRODUCT = "花點_商品_";
	public static final String LABEL_MISSION = "任務_項目_";
	public static final String LABEL_MISSION_DEMAND_LIST = "索取任務列表";
	public static final String LABEL_MISSION_INDEX = "任務首頁";
	public static final String LABEL_MISSION_LIST = "下載任務列表";
	public static final String LABEL_MISSION_SIGN = "任務_簽到";
	public static final String LABEL_PRODUCT = "產品詳細_";
	public static final String LABEL_PUSH = "推播_標題_";
	private Category category;
	private Action action;
	private String labelString;

	/**
	 * Each entry's text is what getCategory returns for it.
	 */
	public enum Category {
		EXCHANGE("閃兌"),

		FLOWERPOINT("花點"),

		MISSION("任務"),
		/** 帳戶 */
		ACCOUNT("帳戶"),

		EXCHANGE_PRODUCT("閃兌_產品詳細"),

		FLOWERPOINT_PRODUCT("花點_產品詳細"),
		/** 推播 */
		PUSH("推播"),
		/** 功能列 */
		LEFTMENU("功能列");

		private final String name;

		private Category(String s) {
			this.name = s;
		}

		public String getName() {
			return name;
		}
	};

	public enum Action {
		/** 巡覽 */
		ACCESS("瀏覽"),
		CLICK("點擊");

		private final String name;

		private Action(String s) {
			this.name = s;
		}

		public String getName() {
			return name;
		}
	};

	/**
	 * Entries whose text ends in an underscore are meant to be followed by the extra text given to
	 * the constructor.
	 */
	public enum Label {
		EXCHANGE_PRODUCT("閃兌_商品_"),

		FLOWER_PRODUCT("花點_商品_"),

		FLOWER_ITEM("花點_項目_"),

		MISSION("任務_項目_"),
		/** 帳戶 */
		ACCOUNT_INFO("帳戶_基本資料"),

		ACCOUNT_USE("帳戶_使用明細"),

		ACCOUNT_EARN("帳戶_取得明細"),

		ACCOUNT_MISSION("帳戶_任務完成"),
		/** 產品 */
		PRODUCT("產品詳細_"),
		/** 推播 */
		PUSH("推播_標題_"),
		/** 全部點擊 */
		CLICK("點擊_"),
		/** 全部瀏覽 */
		ACCESS("瀏覽_"),
		
		MISSION_SIGN("任務_簽到"),
		
		MISSION_INDEX("任務首頁"),
		
		MISSION_LIST("下載任務列表"),
		
		MISSION_DEMAND_LIST("索取任務列表");

		private final String name;

		private Label(String s) {
			this.name = s;
		}

		public String getName() {
			return name;
		}
	};

	/**
	 * The label is combined once, here, and then fixed. For example, PRODUCT with extra 123 gives
	 * 產品詳細_123, while a null extra gives just 產品詳細_.
	 */
	public GoogleAnalytics(Category category, Action action, Label label,
			String labeExtra) {
		this.category = category;
		this.action = action;
		// An empty-string extra is still appended, which leaves the label the same as the bare
		// name.
		if (labeExtra != null) {
			this.labelString = label.getName() + labeExtra;
		} else {
			this.labelString = label.getName();
		}
	}

	/**
	 * Looked up on each call; a null category passed to the constructor fails here, not at
	 * construction.
	 */
	public String getCategory() {
		return category.getName();
	}

	public String getAction() {
		return action.getName();
	}

	public String getLabel() {
		return this.labelString;
	}

}

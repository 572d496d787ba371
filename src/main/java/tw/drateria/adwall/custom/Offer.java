/*
 * Holds one offer, built through Builder and then partly updated in place. Builder fields start as
 * empty strings and zeros, so an offer built without setters has no null strings except explain,
 * which only setExplain fills. Status, statusText, remain and explain can change after building,
 * and the other fields are fixed once built. toString renders most fields as JSON, leaving out
 * explain and remain.
 */
package tw.drateria.adwall.custom;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drateria.adwall.comm.AppConfig;

public class Offer {
	
	/**
	 * Codes held in the status field. Offer itself never checks that a value is one of them.
	 */
	public static final int OFFER_STATUS_DISABLED = 0;
	public static final int OFFER_STATUS_ENABLE = 1;
	public static final int OFFER_STATUS_EXPIRED = 2;
	public static final int OFFER_STATUS_REACHED = 3;
	public static final int OFFER_STATUS_REVIEW = 4;
	public static final int OFFER_STATUS_REVIEW_FAILED = 5;
	public static final int OFFER_STATUS_REWARDED = 6;
	
	private Integer id;
	private String name;
	private String icon;
	private String packageName;
	private int status;
	private String caption;
	private int rewards;
	private String statusText;
	private String explain;
	private int remain;
	
	/**
	 * Each setter returns the builder so calls can chain. build copies the current values into a
	 * new Offer, so one builder can produce several offers.
	 */
	static public class Builder {
		
		private Integer id = 0;
		private String name = "";
		private String icon = "";
		private String packageName = "";
		private int status = 0;
		private String caption = "";
		private int rewards = 0;
		private String statusText = "";
		private int remain = 0;
		
		public Builder() {
		}
		
		public Offer build() {
			Offer item = new Offer();
			item.id = this.id;
			item.name = this.name;
			item.icon = this.icon;
			item.packageName = this.packageName;
			item.status = this.status;
			item.caption = this.caption;
			item.rewards = this.rewards;
			item.statusText = this.statusText;
			item.remain = this.remain;
			return item;
		}
		
		public Builder setCaption(String caption) {
			this.caption = caption;
			return this;
		}
		
		public Builder setIcon(String icon) {
			this.icon = icon;
			return this;
		}
		
		public Builder setId(Integer id) {
			this.id = id;
			return this;
		}
		
		public Builder setName(String name) {
			this.name = name;
			return this;
		}
		
		public Builder setPackage(String packageName) {
			this.packageName = packageName;
			return this;
		}
		
		public Builder setRemain(int remain) {
			this.remain = remain;
			return this;
		}
		
		public Builder setRewards(int rewards) {
			this.rewards = rewards;
			return this;
		}
		
		public Builder setStatus(int status) {
			this.status = status;
			return this;
		}
		
		public Builder setStatusText(String statusText) {
			this.statusText = statusText;
			return this;
		}

		
	}
	
	
	/**
	 * Protected, so outside code must go through Builder or a subclass.
	 */
	protected Offer() {
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getExplain() {
		return explain;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Unboxes the Integer id, so an offer built with setId(null) throws a NullPointerException
	 * here.
	 */
	public int getOfferId() {
		return id;
	}
	
	public String getPackage() {
		return packageName;
	}

	public int getRemain() {
		return remain;
	}
	
	public int getRewards() {
		return rewards;
	}
	
	/**
	 * Appends the point unit from AppConfig with no separator: rewards 50 with a unit "pts" gives
	 * "50pts".
	 */
	public String getRewardsText() {
		return String.valueOf(rewards) + AppConfig.getInstance().getPointUnit(); 
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getStatusText() {
		return statusText;
	}
	
	public void setExplain(String explain) {
		this.explain = explain;
	}
	
	public void setRemain(int remain) {
		this.remain = remain;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a field set to null through the builder
			// is missing from the output.
			json.put("offerId", id);
			json.put("name", name);
			json.put("icon", icon);
			json.put("packageName", packageName);
			json.put("status", status);
			json.put("caption", caption);
			json.put("rewards", rewards);
			json.put("statusText", statusText);
			return json.toString();
		} catch (JSONException e) {
			// If any put throws a JSONException, this falls back to Object's default string.
			return super.toString();
		}
	}
	
}

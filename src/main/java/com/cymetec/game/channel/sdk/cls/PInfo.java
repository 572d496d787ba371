/*
 * Describes one installed app by label, package name and version, with fields defaulting to empty
 * strings and zero. Identity rests on the package name alone, so two entries for the same package
 * with different versions compare equal and collapse into one in hash-based collections.
 */
package com.cymetec.game.channel.sdk.cls;

/**
 * 已安裝app資訊，以packagename判斷是否相同
 */
public class PInfo {
    private String appname = "";
    private String pname = "";
    private String versionName = "";
    private int versionCode = 0;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public boolean equals(Object o) {
        // An instance whose package name is null equals nothing, not even itself.
        return o instanceof PInfo && pname != null && pname.equals(((PInfo) o).pname);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal objects share the same non-null package name and therefore the
        // same hash.
        return pname == null ? 0 : pname.hashCode();
    }
}

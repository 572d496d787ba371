/*
 * Carries a package install or removal, with the package name.
 */
package tw.drateria.adwall.event;

public class PackageChangeEvent {
    // 1: 安裝, 2: 移除
    private int type;
    private String packageName;

    public void setType(int type) {
        this.type = type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}

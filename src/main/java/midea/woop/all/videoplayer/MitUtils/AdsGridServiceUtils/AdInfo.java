/*
 * Holds one promoted app's name, package name and icon address as parsed from the ads reply, and
 * builds its store link by appending the package name to a fixed store prefix.
 */
package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import midea.woop.all.videoplayer.AppConstants;

public class AdInfo {
    /**
     * Fields start as empty strings, so a getter returns "" rather than null until its setter
     * runs.
     */
    String name = "", packageName = "", icon = "";

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The app's store page.
     */
    public String getUrl() {
        return AppConstants.storePage + packageName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

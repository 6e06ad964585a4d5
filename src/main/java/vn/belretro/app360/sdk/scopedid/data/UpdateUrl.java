/*
 * Holds a single update URL string behind a getter and setter.
 */
package vn.belretro.app360.sdk.scopedid.data;

public class UpdateUrl {
    private String update_url;

    public String getUpdateUrl() {
        return update_url;
    }

    public void setUpdateUrl(String update_url) {
        this.update_url = update_url;
    }
}

/*
 * Holds a version name, message and Metadata; the package-private fields have getters but no
 * setters.
 */
package vn.belretro.app360.sdk.scopedid.data;

public class Version
{
    Metadata _metadata;
    String message;
    String versionName;

    public String getMessage()
    {
        return message;
    }

    public Metadata getMetadata()
    {
        return _metadata;
    }

    public String getVersionName()
    {
        return versionName;
    }
}

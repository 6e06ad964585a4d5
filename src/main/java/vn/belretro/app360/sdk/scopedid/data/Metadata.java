package vn.belretro.app360.sdk.scopedid.data;

import java.util.Date;

/**
 * Server-side metadata of a record, filled by Gson ("creation_time").
 */
public class Metadata
{
    Date creationTime;

    public Date getCreationTime()
    {
        return creationTime;
    }
}

/*
 * Contract that wraps a data holder and exposes its local id, server id and parent id, as used by
 * the SQL and JSON workers.
 */
package com.tech.golosomenyalka.analytics.datasource.dataobjects;

import com.tech.golosomenyalka.analytics.datasource.data.BaseData;

public abstract class BaseDataObject {
    public abstract BaseData getData();

    public abstract long getId();

    public abstract long getServerId();

    public abstract void setServerId(long serverId);

    public abstract long getParentId();

    public abstract void setParentId(long parentId);

    public abstract void setId(long id);

    /**
     * The default does nothing; subclasses may overload it for their own data type.
     */
    public void setData(BaseData data) {}
}

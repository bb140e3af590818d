/*
 * Abstract wrapper that gives data objects id, server id and parent id accessors plus access to a
 * BaseData payload.
 */
package com.peldabex.notification.datasource.dataobjects;

import com.peldabex.notification.datasource.data.BaseData;

public abstract class BaseDataObject {

	public abstract long getId();

	public abstract long getServerId();

	public abstract long getParentId();

	public abstract void setId(long id);

	public abstract void setServerId(long serverId);

	public abstract void setParentId(long parentId);

	/**
	 * Does nothing by default. DownloadApk's setData takes DownloadApkData and is an overload, so
	 * calling this through the base type leaves its record unchanged.
	 */
	public void setData(BaseData data) {
		
	}

	public abstract BaseData getData();

}

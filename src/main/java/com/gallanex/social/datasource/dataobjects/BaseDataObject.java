/*
 * Abstract wrapper around a BaseData record that exposes local, server and parent ids. setData has
 * an empty default body, so a subclass that only overloads it with a narrower type ignores calls
 * made through this signature.
 */
package com.gallanex.social.datasource.dataobjects;

import com.gallanex.social.datasource.data.BaseData;

public abstract class BaseDataObject {
	public abstract long getId();
	public abstract long getServerId();
	public abstract long getParentId();
	public abstract void setId(long id);
	public abstract void setServerId(long id);
	public abstract void setParentId(long id);

	public void setData(BaseData data) { }
	public abstract BaseData getData();
}

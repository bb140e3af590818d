/*
 * Wraps a SendData row of the send table and exposes its id, value and sent flag. Server and
 * parent ids are fixed at 0, and their setters ignore what they are given.
 */
package com.tech.golosomenyalka.analytics.datasource.dataobjects;

import com.tech.golosomenyalka.analytics.datasource.data.SendData;

public class Send extends BaseDataObject {
    private SendData data = new SendData();

    public Send() {}

    @Override
    public long getId() {
        return getData().id;
    }

    @Override
    public long getServerId() {
        return 0;
    }

    @Override
    public void setServerId(long serverId) {

    }

    @Override
    public long getParentId() {
        return 0;
    }

    @Override
    public void setParentId(long parentId) {

    }

    @Override
    public void setId(long id) {
        getData().id = id;
    }

    public Boolean getSend() {
        return getData().isSend;
    }

    public void setSend(Boolean send) {
        getData().isSend = send;
    }

    public String getValue() {
        return getData().value;
    }

    public void setValue(String value) {
        getData().value = value;
    }

    /**
     * This overloads the base setData rather than overriding it, so it runs only when the
     * argument's static type is SendData.
     */
    public void setData(SendData data) {
        this.data = data;
    }

    @Override
    public SendData getData() {
        // Recreates an empty holder if setData(null) cleared it, so the accessors never
        // dereference null.
        if (data == null) {
            data = new SendData();
        }
        return data;
    }

}

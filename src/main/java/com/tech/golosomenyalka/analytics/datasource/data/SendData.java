/*
 * One send row; its field names must equal the send table's column names.
 */
package com.tech.golosomenyalka.analytics.datasource.data;

public class SendData extends BaseData {
    public long id;
    public Boolean isSend;
    public String value;
}

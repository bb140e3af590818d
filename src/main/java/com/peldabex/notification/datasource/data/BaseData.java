/*
 * Empty serializable base type for data records.
 */
package com.peldabex.notification.datasource.data;

import java.io.Serializable;

public abstract class BaseData implements Serializable {

}

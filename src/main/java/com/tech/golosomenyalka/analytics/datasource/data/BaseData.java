/*
 * Marker base for the plain data holders that the SQL workers persist by reflection.
 */
package com.tech.golosomenyalka.analytics.datasource.data;

import java.io.Serializable;

public abstract class BaseData implements Serializable {
}

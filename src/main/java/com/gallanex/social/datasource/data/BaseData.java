/*
 * Empty Serializable supertype for the plain field records held by data objects.
 */
package com.gallanex.social.datasource.data;

import java.io.Serializable;

public abstract class BaseData implements Serializable {

}

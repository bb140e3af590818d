/*
 * Where a call was started; Dialer always passes USUAL.
 */
package com.tech.golosomenyalka.activity;

public enum  CallFromType {
	USUAL,CONTACTS,BANNER_CLICK, QUICK_ANSWER
}

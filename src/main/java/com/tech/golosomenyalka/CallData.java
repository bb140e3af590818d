/*
 * Plain holder for one call's preset, code, number, display form and origin.
 */
package com.tech.golosomenyalka;

import com.tech.golosomenyalka.activity.CallFromType;

public class CallData {

	public int preset;
	public String code;
	public String callType;
	public String number;
	public String numberRepresentation;
	public CallFromType callFromType;
}

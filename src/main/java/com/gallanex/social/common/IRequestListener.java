/*
 * Callback pair through which the social update helpers report success or failure, with no
 * payload.
 */
package com.gallanex.social.common;

public interface IRequestListener
{
	void success();
	void error();
}

/*
 * Networks the module can be set to. The choice is saved by constant name, so a renamed constant
 * reads back as NONE.
 */
package com.gallanex.social.common;

public enum SocialType {
		NONE, VK, FACEBOOK, ODNOKLASSNIKI
}

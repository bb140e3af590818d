/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.gallanex.social.facebook;

public class FacebookHelper
{
}

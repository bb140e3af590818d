/*
 * Callback contract through which the keypad reports each new phone text.
 */
package com.tech.golosomenyalka.activity.keyboard;

public interface IKeyboardFragmentListener {
    public void phoneChanged(String phone);
}

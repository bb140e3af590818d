/*
 * Handles the call request from CallActivityAbstract by opening Presets with the code as the phone
 * extra and a contact-click flag set.
 */
package com.tech.golosomenyalka.activity;

import android.content.Intent;

import com.peldabex.CallActivityAbstract;

public class CallActivity extends CallActivityAbstract {

    @Override
    protected void makeCall(final String code) {
        Intent i = new Intent(this, Presets.class);
        i.putExtra("com.tech.golosomenyalka.phone", code);
        i.putExtra("com.tech.golosomenyalka.contact.call.click", true);
        startActivity(i);
    }
}

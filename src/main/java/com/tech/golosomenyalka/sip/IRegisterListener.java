package com.tech.golosomenyalka.sip;

/**
 * Listener for a SIP registration. VCActivity.registerSip takes one; the "sms" build registers
 * nothing, so no member is called.
 */
public interface IRegisterListener {
}

package com.tech.golosomenyalka;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.tech.golosomenka.uc.china";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "ucBrowserChinaSmsUsual";
    public final static int VERSION_CODE = 338;
    public final static String VERSION_NAME = "3.38";
    // Fields from product flavor: ucBrowserChina
    public final static String FLAVOR_abi = "ucBrowserChina";
    // Fields from product flavor: sms
    public final static String FLAVOR_type = "sms";
    // Fields from product flavor: usual
    public final static String FLAVOR_adds = "usual";
}

package com.tech.golosomenyalka;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * This is generated from the manifest, so change the manifest rather than this value.
         */
        public static final String C2D_MESSAGE="com.gallanex.gcm.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the app's custom permission name as a string constant for use in permission checks or
 * declarations.
 */
package com.pelvano.weipillow;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.pelvano.weipillow.permission.JPUSH_MESSAGE";
    }
}

/*
 * Gives the app's custom maps-receive permission name as a compile-time string constant.
 */
package com.draronor.turkeyhunt;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="com.draronor.login.permission.MAPS_RECEIVE";
    }
}

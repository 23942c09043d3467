/*
 * Holds the package's cloud-to-device message permission name as a constant.
 */
package com.selsaria.heng.mith3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selsaria.heng.mith3.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the app's custom push-message permission name as a compile-time constant.
 */
package com.privirix.wjdmx.uc;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.privirix.wjdmx.uc.permission.JPUSH_MESSAGE";
    }
}

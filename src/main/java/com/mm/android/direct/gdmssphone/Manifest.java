/*
 * Holds the two custom permission names, C2D_MESSAGE and JPUSH_MESSAGE, as string constants for
 * code to reference.
 */
package com.mm.android.direct.gdmssphone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.flir.consumer.flir.cloud.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.flir.consumer.flir.cloud.permission.JPUSH_MESSAGE";
    }
}

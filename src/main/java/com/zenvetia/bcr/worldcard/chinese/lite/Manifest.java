/*
 * Exposes a single permission name, C2D_MESSAGE, as a compile-time string constant that code can
 * reference.
 */
package com.zenvetia.bcr.worldcard.chinese.lite;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String C2D_MESSAGE = "com.zenvetia.bcr.worldcard.chinese.cn.lite.permission.C2D_MESSAGE";
    }
}

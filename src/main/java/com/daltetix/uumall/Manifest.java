/*
 * Holds permission name suffixes as string constants in the nested permission class.
 */
package com.daltetix.uumall;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
        public static final String MESSAGE = ".push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = ".permission.MIPUSH_RECEIVE";
    }
}

/*
 * Holds two package-scoped permission name strings in a nested permission class.
 */
package com.altedex.mcpeservermaker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.altedex.mcpeservermaker.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.altedex.mcpeservermaker.permission.RECEIVE_ADM_MESSAGE";
    }
}

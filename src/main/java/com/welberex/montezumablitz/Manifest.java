package com.welberex.montezumablitz;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission names declared for this package, as generated constants.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.welberex.montezumablitz.permission.C2D_MESSAGE";
    }
}

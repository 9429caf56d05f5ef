/*
 * Holds a single permission name as a compile-time string constant.
 */
package com.talmedor.k2_googlegamecenter;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.talmedor.TurnUndead.permission.C2D_MESSAGE";
    }
}

/*
 * Holds one custom permission name as a string constant.
 */
package com.talmedor.k2_googlestore;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talmedor.TurnUndead.permission.C2D_MESSAGE";
    }
}

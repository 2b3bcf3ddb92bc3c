/*
 * Declares the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package net.solritro.android_facepaint;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="net.solritro.android_facepaint.permission.C2D_MESSAGE";
    }
}

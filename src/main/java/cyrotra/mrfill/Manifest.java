/*
 * Holds the package's custom permission name as a string constant.
 */
package cyrotra.mrfill;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="cyrotra.mrfill.permission.C2D_MESSAGE";
    }
}

/*
 * Holds one view ID; the static block keeps it out of compile-time inlining.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    public static final int view_tree_lifecycle_owner;

    static {
        view_tree_lifecycle_owner = 2131363723;
    }
}

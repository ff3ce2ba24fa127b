/*
 * Holds one static final int constant for other code to reference; the compiler inlines its value
 * at each use.
 */
package com.rengwuxian.materialedittext;

public final class R$drawable
{
    public static final int met_ic_clear =  2131231124;
}

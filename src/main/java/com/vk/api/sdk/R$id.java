/*
 * Integer resource IDs for the progress and webView views.
 */
package com.vk.api.sdk;

public final class R$id {
    public static final int progress = 2131363066;
    public static final int webView = 2131363751;
}

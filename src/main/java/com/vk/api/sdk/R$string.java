/*
 * Integer string resource IDs for captcha hint, confirm and retry texts.
 */
package com.vk.api.sdk;

public final class R$string {
    public static final int vk_captcha_hint = 2131887172;
    public static final int vk_confirm = 2131887173;
    public static final int vk_retry = 2131887174;
}

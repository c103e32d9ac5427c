/*
 * Numbered sign-in providers; value is the integer passed in native messages.
 */
package com.quanevo.bfg.placeholder.auth

enum class AUTH_TYPE(val value: Int) {
    NONE(0),
    EMAIL(1),
    FACEBOOK(2),
    GOOGLE(3)
}

/*
 * Provider codes numbered the same as AUTH_TYPE, matching AuthSystem's mapping.
 */
package com.quanevo.bfg.placeholder.auth

enum class TypeSocial(val value: Int) {
    NONE(0),
    EMAIL(1),
    FACEBOOK(2),
    GOOGLE(3)
}

/*
 * Gives each social login type a fixed integer value, starting with NONE at 0.
 */
package com.quanevo.shell.Auth

enum class TypeSocial(val value: Int){
    NONE (0),
    EMAIL (1),
    FACEBOOK(2),
    GOOGLE(3)
}

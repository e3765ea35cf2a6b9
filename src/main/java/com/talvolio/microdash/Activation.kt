/*
 * Contract for objects that can be switched on and off.
 */
package com.talvolio.microdash

interface Activation {
    fun activate()
    fun deactivate()
}

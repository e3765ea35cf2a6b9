/*
 * Adds load and dispose steps to the Activation contract for implementers.
 */
package com.talvolio.microdash

interface LifeCycle : Activation {

    fun load()

    fun dispose()

}

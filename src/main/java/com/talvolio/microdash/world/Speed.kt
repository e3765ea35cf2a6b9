/*
 * Zone speed setting, declared from fastest to slowest; ZoneData defaults to NORMAL.
 */
package com.talvolio.microdash.world

enum class Speed {
    FASTEST,
    FAST,
    NORMAL,
    SLOW
}

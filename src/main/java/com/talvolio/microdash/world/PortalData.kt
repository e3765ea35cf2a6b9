/*
 * Jackson-read portal link from a source cell to a target zone cell; unknown fields ignored.
 */
package com.talvolio.microdash.world

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class PortalData(
    val fromX: Int = -1,
    val fromY: Int = -1,
    val toZone: String = "",
    val toX: Int = -1,
    val toY: Int = -1
)

/*
 * Supplies title-menu decorations: an implementer's build creates an Activation, and the default
 * getters pick random spawn points inside the MainMenu decoration bounds. Each getter refills and
 * returns the one shared tmpPosition, so the next call to any of them overwrites a value returned
 * earlier.
 */
package com.talvolio.microdash.title

import com.talvolio.microdash.Activation
import com.talvolio.util.geom.PositionF
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.random.Random

interface DecoBuilder {

    fun build(): Activation

    val randomPosCenter: PositionF
        get() = randomPos

    // random position that lies outside the circle around the center
    val randomPos: PositionF
        get() {
            tmpPosition(
                Random.nextInt(MainMenu.DECO_X_LEFT, MainMenu.DECO_X_RIGHT),
                Random.nextInt(MainMenu.DECO_Y_TOP, MainMenu.DECO_Y_BOTTOM),
            )

            // Points closer than radius to the center are redrawn. For example, an offset of (100,
            // 100) from the center is about 141 away, so it is rejected and drawn again.
            while (
                sqrt(((centerX - tmpPosition.x).pow(2) + (centerY - tmpPosition.y).pow(2))) < radius) {
                tmpPosition(
                    Random.nextInt(MainMenu.DECO_X_LEFT, MainMenu.DECO_X_RIGHT),
                    Random.nextInt(MainMenu.DECO_Y_TOP, MainMenu.DECO_Y_BOTTOM),
                )
            }
            return tmpPosition}

    val randomPosLeftRight: PositionF
        get() {
            val left = Random.nextBoolean()
            val y = Random.nextInt(MainMenu.DECO_Y_TOP, MainMenu.DECO_Y_BOTTOM)
            // The upper bounds are exclusive, so x falls in 80..349 or 700..989 rather than within
            // the MainMenu limits.
            val x = if (left ) Random.nextInt(80, 350) else Random.nextInt(700, 990)
            tmpPosition(x,y)
            return tmpPosition
        }

    companion object {

        const val centerX = (MainMenu.DECO_X_LEFT + MainMenu.DECO_X_RIGHT) / 2
        const val centerY = (MainMenu.DECO_Y_TOP + MainMenu.DECO_Y_BOTTOM) / 2
        const val radius = 180

        val tmpPosition = PositionF()
    }
}

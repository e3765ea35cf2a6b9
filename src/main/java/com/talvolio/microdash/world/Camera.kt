/*
 * Scrolls the play view to follow the player. register reads the view and player positions and
 * derives pixel thresholds from the view size, and each update maps the player into view-relative
 * pixels. Passing an outer threshold sets a scroll speed that grows with the overshoot. findFocus
 * moves the view by that speed, scaled to elapsed time, and reaching the inner band stops the
 * scroll and rounds the view. register must run before update, because unregister resets every
 * threshold to -1.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.control.Controller
import com.talvolio.firefly.graphics.tile.ETile
import com.talvolio.firefly.graphics.view.View
import com.talvolio.firefly.libgdx.GDXTimer
import com.talvolio.firefly.system.component.SystemComponentSubType
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.util.geom.Position
import com.talvolio.util.geom.PositionF
import kotlin.math.ceil
import kotlin.math.floor

class Camera private constructor() : Controller() {

    /**
     * Base size of xScroll and yScroll. register sets it from the scheduler rate, so 8 updates per
     * second gives 1.5.
     */
    private var scrollFactor: Float = 3f / 4f

    private var viewPivot: PositionF = PositionF()
    private var playerPivot: Position = Position()
    private val mappedPlayerPos = Position()

    private var viewWidth = -1
    private var viewWidthHalf = -1
    private var viewHeight = -1
    private var viewHeightHalf = -1

    /**
     * The Out values are the pixel edges past which scrolling starts, and the In values bound the
     * central band where it stops.
     */
    private var leftThresholdOut = -1
    private var rightThresholdOut = -1
    private var leftThresholdIn = -1
    private var rightThresholdIn = -1

    private var upThresholdOut = - 1
    private var downThresholdOut = -1
    private var upThresholdIn = -1
    private var downThresholdIn = -1

    private var xScroll = 0f
    private var yScroll = 0f


    /**
     * Refreshes playerPivot from the player entity's tile, since register otherwise reads it only
     * once.
     */
    internal fun updatePlayerPivot() {
        playerPivot = (FFContext[ Components.PLAY_NANO_ENTITY , ETile ].ff_Position)
    }

    override fun register(id: CompId) {
        viewPivot = FFContext[ View, id ].ff_WorldPosition

        playerPivot = FFContext[ Components.PLAY_NANO_ENTITY , ETile ].ff_Position

        viewWidth = Init.DEFAULT_SCREEN_WIDTH / Init.screenScale
        viewWidthHalf = viewWidth / 2
        viewHeight = PlaySystem.PLAY_CAMERA_SCREEN_HEIGHT / Init.screenScale
        viewHeightHalf = viewHeight / 2

        // thresholds in pixels, based on 8 pixel tiles
        leftThresholdOut = Init.TILE_WIDTH * thresholdOutX
        // With 8-pixel tiles and a 160-pixel view this gives leftOut 48, rightOut 104, leftIn 56
        // and rightIn 96. The extra tile subtracted on the right-hand bounds allows for
        // mappedPlayerPos giving the tile's left pixel.
        rightThresholdOut = viewWidth - Init.TILE_WIDTH * (thresholdOutX + 1)
        leftThresholdIn = viewWidthHalf - Init.TILE_WIDTH * thresholdInX
        rightThresholdIn = viewWidthHalf + Init.TILE_WIDTH * thresholdInX - Init.TILE_WIDTH

        upThresholdOut = Init.TILE_HEIGHT * thresholdOutY
        downThresholdOut = viewHeight - Init.TILE_HEIGHT * (thresholdOutY + 1)
        upThresholdIn = viewHeightHalf - Init.TILE_HEIGHT * thresholdInY
        downThresholdIn = viewHeightHalf + Init.TILE_HEIGHT * thresholdInY - Init.TILE_HEIGHT

        // Base scroll speed scales with the normal scheduler rate; at 4 updates per second it is 0.75.
        scrollFactor = 3f / 4f * (PlayUtils.playScheduler.normalFPS / 4f)
    }

    override fun unregister(id: CompId) {
        viewPivot = PositionF()
        playerPivot = Position()
        viewWidth = -1
        viewWidthHalf = -1
        viewHeight = -1
        viewHeightHalf = -1
        leftThresholdOut = -1
        rightThresholdOut = -1
        leftThresholdIn = -1
        rightThresholdIn = -1
        upThresholdOut = - 1
        downThresholdOut = -1
        upThresholdIn = -1
        downThresholdIn = -1
        xScroll = 0f
        yScroll = 0f
    }

    override fun update() {
        if (PlaySystem.paused) return

        // Gives the player's pixel offset from the view position. For example, tile x 20 with
        // 8-pixel tiles and viewPivot.x 100.5 gives floor(59.5) = 59.
        mappedPlayerPos(
            floor(playerPivot.x * Init.TILE_WIDTH - viewPivot.x).toInt(),
            floor(playerPivot.y * Init.TILE_HEIGHT -  viewPivot.y).toInt()
        )

        // The move runs before the out checks and uses the position mapped before the move. A
        // newly set speed therefore first moves the view on the next update, and stopping lags by
        // one update.
        if (xScroll != 0f || yScroll != 0f) {
            findFocus(mappedPlayerPos)
        }

        checkFocusOutX( mappedPlayerPos )
        checkFocusOutY( mappedPlayerPos )
    }

    private fun findFocus( mappedPlayerPos: Position ) {
        // Scales each step by elapsed time, so a frame of 17 timer units moves the view by exactly
        // xScroll or yScroll.
        val factor = GDXTimer.timeElapsed / 17f
        if (xScroll != 0f) {
            viewPivot.x += xScroll * factor
            checkFocusInX( mappedPlayerPos )
        }

        if (yScroll != 0f) {
            viewPivot.y += yScroll * factor
            checkFocusInY( mappedPlayerPos )
        }
    }

    /**
     * Stops a leftward scroll at leftThresholdIn, or a rightward one at rightThresholdIn. The view
     * is rounded against the direction of travel: ceil after moving left and floor after moving
     * right.
     */
    private fun checkFocusInX( mappedPlayerPos: Position ) {
        if (xScroll < 0) {
            if (mappedPlayerPos.x >= leftThresholdIn) {
                xScroll = 0f
                viewPivot.x = ceil( viewPivot.x )
            }
        } else if (xScroll > 0) {
            if (mappedPlayerPos.x <= rightThresholdIn) {
                xScroll = 0f
                viewPivot.x =  floor( viewPivot.x )
            }
        }
    }

    private fun checkFocusInY( mappedPlayerPos: Position ) {
        if (yScroll < 0) {
            if (mappedPlayerPos.y >= upThresholdIn) {
                yScroll = 0f
                viewPivot.y = ceil(viewPivot.y)
            }
        } else if (yScroll > 0) {
            if (mappedPlayerPos.y <= downThresholdIn) {
                yScroll = 0f
                viewPivot.y = floor(viewPivot.y)
            }
        }
    }

    private fun checkFocusOutX( mappedPlayerPos: Position ) {
        when {
            // The speed is recomputed on every update while the player is outside. The overshoot
            // is divided as integers, so 59 pixels past leftThresholdOut adds nothing and 60 to
            // 119 pixels adds 1, giving -1.75 on the 0.75 base.
            mappedPlayerPos.x < leftThresholdOut -> xScroll = -scrollFactor - (leftThresholdOut - mappedPlayerPos.x) / scrollFastFactor
        }
        when {
            mappedPlayerPos.x > rightThresholdOut -> xScroll =  scrollFactor + (mappedPlayerPos.x - rightThresholdOut) / scrollFastFactor
        }
    }

    private fun checkFocusOutY( mappedPlayerPos: Position ) {
        when {
            mappedPlayerPos.y < upThresholdOut -> yScroll = -scrollFactor - (upThresholdOut - mappedPlayerPos.y) / scrollFastFactor
        }
        when {
            mappedPlayerPos.y > downThresholdOut -> yScroll =  scrollFactor + (mappedPlayerPos.y - downThresholdOut) / scrollFastFactor
        }
    }

    companion object : SystemComponentSubType<Controller, Camera>(Controller, Camera::class.java) {

        override fun createEmpty(): Camera = Camera()

        /**
         * These thresholds are counted in tiles: the Out values from each view edge and the In
         * values from the view centre.
         */
        private const val thresholdOutX = 6
        private const val thresholdInX = 3
        private const val thresholdOutY = 3
        private const val thresholdInY = 2
        private const val scrollFastFactor = 60
    }
}

/*
 * Darkens the play view in dark zones, leaving a pulsing, jittering lit circle around the player.
 * activate builds a looping eased value from the zone's dark level and a one-pixel atlas sprite,
 * then sets active. render tints that sprite black pixel by pixel, with alpha rising with distance
 * from the player. deactivate deletes both components. render relies on activate having run first,
 * which the active flag ensures.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.SpriteRenderable
import com.talvolio.firefly.external.TransformData
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.rendering.Renderer
import com.talvolio.firefly.graphics.sprite.SpriteAsset
import com.talvolio.firefly.graphics.view.View
import com.talvolio.firefly.physics.animation.easing.EasedValue
import com.talvolio.firefly.system.component.SingletonComponent
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.microdash.LifeCycle
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.util.geom.Easing
import com.talvolio.util.geom.GeomUtils.powf
import com.talvolio.util.geom.PositionF
import com.talvolio.util.geom.Rectangle
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.random.Random

class DarkZoneRenderer : Renderer(), LifeCycle {


    private var active = false
    private var viewId = -1
    private var assetId = NO_COMP_ID
    private var spriteId = -1
    private var playerPosition = PositionF()
    private val sprite = SpriteRenderable()
    private val transform = TransformData()
    /**
     * Jitter added to the light center, drawn from Random.nextInt(-2, 2), so each offset lies in
     * -2..1.
     */
    private var pxOffset = 0
    private var pyOffset = 0
    /**
     * Frames since the last jitter; it resets on the sixth call, so the offsets change every six
     * frames.
     */
    private var count = 0

    /**
     * Rejects every entity, so this renderer draws only through render.
     */
    override fun match(entity: Entity): Boolean = false

    override fun render(viewIndex: Int, layerIndex: Int, clip: Rectangle) {
        // Skips drawing before activate and for any view other than the play camera view resolved
        // there.
        if (!active || viewId != viewIndex)
            return

        // jitter the light center every few frames
        count++
        if (count > 5) {
            pxOffset = Random.nextInt(-2, 2)
            pyOffset = Random.nextInt(-2, 2)
            count = 0
        }
        val px = NanoSystem.playerPositionX * Init.TILE_WIDTH + 4 + pxOffset
        val py = NanoSystem.playerPositionY * Init.TILE_HEIGHT + 4 + pyOffset

        transform.position.x = clip.x.toFloat()
        transform.position.y = clip.y.toFloat()


        sprite.tintColor.a = 0.55f
        // The value eases between the zone's dark level and that level plus five. With dark 40 the
        // divisor below swings between 63 and 68, so the circle breathes.
        var radiusFactor = animation!!.value
        // darken each pixel by its distance to the player
        for (y in 0 until 120) {
            for (x in 0 until 200) {
                val ax = abs(px - transform.position.x) / (radiusFactor + 23f)
                val ay = abs(py - transform.position.y) / (radiusFactor + 23f)
                // Alpha grows with distance and is capped at 0.95; e.g. with radiusFactor = 40, a pixel
                // 63 px away gets 63 / 63 - 0.1 = 0.9.
                sprite.tintColor.a = min(0.95f, sqrt(powf(ax, 2f) + powf(ay, 2f)) - 0.1f)
                FFContext.graphics.renderSprite(sprite, transform)
                transform.position.x ++
            }
            transform.position.x = clip.x.toFloat()
            transform.position.y ++
        }
    }

    override fun load() {}

    private var animation: EasedValue? = null
    private var factor = 40f

    override fun activate() {
        // Returns early when already active or when the zone's dark level is zero or less, so
        // repeated calls create no duplicate components.
        if (active || PlaySystem.playState.currentZone.zone.dark <= 0)
            return

        factor = PlaySystem.playState.currentZone.zone.dark.toFloat()
        animation = EasedValue.buildActivateAndGet {
            ff_Easing = Easing.Type.LINEAR
            ff_StartValue = factor
            ff_EndValue = factor + 5
            ff_Duration = 1000L
            ff_Looping = true
            ff_InverseOnLoop = true
        }


        // A 1x1 atlas region that, tinted black with alpha blending, draws one dark pixel.
        assetId = SpriteAsset.buildAndActivate {
            ff_Texture(Components.TEXTURE_ATLAS)
            ff_TextureRegion(0, 0, 1, 1)
        }

        viewId = FFContext[View, Components.PLAY_VIEW_CAMERA].index
        spriteId = FFContext[SpriteAsset, assetId].instanceId
        sprite.spriteId = spriteId
        sprite.tintColor = Init.Colors.BLACK.get()
        sprite.blendMode = BlendMode.NORMAL_ALPHA

        transform.scale(1f, 1f)


        playerPosition = FFContext[Components.PLAY_NANO_ENTITY, ETransform].ff_Position

        active = true
    }

    override fun deactivate() {
        if (!active)
            return

        // animation is non-null here because active is only set after activate has built it.
        FFContext.deleteQuietly(animation!!.componentId)
        animation = null
        active = false
        viewId = -1
        FFContext.deleteQuietly(assetId)
        spriteId = -1
    }

    companion object : SingletonComponent<Renderer, DarkZoneRenderer>(Renderer, DarkZoneRenderer::class.java) {
        /**
         * Supplies the single shared instance registered under the Renderer type.
         */
        override fun create() = DarkZoneRenderer()
    }
}

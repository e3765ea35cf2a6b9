/*
 * Builds a horizontally scrolling text banner as a composite. On load it creates a view clipped to
 * a window about widthChars characters wide and an entity holding the text, whose per-character
 * metadata gives each glyph a sine-wave vertical offset and a colour from a cycling palette. A
 * looping linear eased value writes entityPos.x, which load points at the position returned for
 * the entity's transform. Activate depends on charWidth, viewId and entityId from load, so load
 * must run first, and unload deactivates before deleting the entity and view.
 */
package com.talvolio.microdash.graphics

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.component.ComponentRefResolver
import com.talvolio.firefly.composite.Composite
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.entity.property.FloatPropertyAccessor
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.CharacterMetaData
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.text.ETextMeta
import com.talvolio.firefly.graphics.text.FontAsset
import com.talvolio.firefly.graphics.view.View
import com.talvolio.firefly.physics.animation.easing.EasedValue
import com.talvolio.firefly.system.component.SystemComponentSubType
import com.talvolio.microdash.Init
import com.talvolio.util.geom.Easing
import com.talvolio.util.geom.Position
import com.talvolio.util.geom.PositionF
import com.talvolio.util.graphics.RGBColor
import kotlin.math.round
import kotlin.math.sin

class TextScroller private constructor(): Composite() {

    /**
     * When the font reference is resolved, its index is stored in fontAssetRef, which load and
     * activate use.
     */
    val ff_Font = ComponentRefResolver(FontAsset) { fontAssetRef = it }

    @JvmField var fontAssetRef: Int = -1
    @JvmField var screenPosition = Position(0, 0)
    @JvmField var clearColor = RGBColor(0f, 0f, 0f,1f)
    @JvmField var tintColor = RGBColor(1f, 1f, 1f, 1f)
    @JvmField var blendMode = BlendMode.NONE
    @JvmField var zoom = 1f
    /**
     * Window width in characters; sets the view bounds width and the scroll start position.
     */
    @JvmField var widthChars = 0
    @JvmField var duration = 1_000L
    @JvmField var loop = true
    @JvmField var text: String = ""
    /**
     * Widens the view vertically: with 1.5 the top shifts by (1.5 / 2).toInt() = 0 and the height
     * grows by (1.5 * 6).toInt() = 9.
     */
    @JvmField var bouncing = 1.5f

    var ff_ScreenPosition: Position
        get() = screenPosition
        set(value) { screenPosition(value) }
    var ff_ClearColor: RGBColor
        get() = clearColor
        set(value) { clearColor(value) }
    var ff_TintColor: RGBColor
        get() = tintColor
        set(value) { tintColor(value) }
    var ff_BlendMode: BlendMode
        get() = blendMode
        set(value) { blendMode = value }
    var ff_Zoom: Float
        get() = zoom
        set(value) { zoom = value }
    var ff_WidthChars: Int
        get() = widthChars
        set(value) { widthChars = value }
    var ff_Duration: Long
        get() = duration
        set(value) { duration = value }
    var ff_Loop: Boolean
        get() = loop
        set(value) { loop = value }
    var ff_Text: String
        get() = text
        set(value) { text = value }

    private var viewId: CompId = NO_COMP_ID
    private var entityId: CompId = NO_COMP_ID
    private var charWidth: Int = 0
    /**
     * The accessor reads this property on each call, so it follows the object that load assigns
     * and the one that unload assigns.
     */
    private var entityPos = PositionF(0f, 0f)
    /**
     * Looping without inverse makes every pass restart at the start value instead of scrolling
     * back.
     */
    private val easing =
        EasedValue.buildAndGet {
            ff_Looping = true
            ff_InverseOnLoop = false
            ff_Easing = Easing.Type.LINEAR
            ff_PropertyAccessor = object : FloatPropertyAccessor {
                override fun set(value: Float) { entityPos.x = value }
                override fun get() = entityPos.x
            }
        }

    /**
     * Eighteen entries: the ramp forward, then back without repeating the first and last colours.
     * The modulo 18 in the resolver and the wrap to 17 in colorTicker depend on this size.
     */
    private val colors = arrayOf(
        Init.Colors.BLUE_6.get(),
        Init.Colors.VIOLET_1.get(),
        Init.Colors.VIOLET_2.get(),
        Init.Colors.RED_5.get(),
        Init.Colors.RED_4.get(),
        Init.Colors.ORANGE.get(),
        Init.Colors.RED_2.get(),
        Init.Colors.RED_1.get(),
        Init.Colors.PINK.get(),
        Init.Colors.YELLOW.get(),
        // invert
        Init.Colors.PINK.get(),
        Init.Colors.RED_1.get(),
        Init.Colors.RED_2.get(),
        Init.Colors.ORANGE.get(),
        Init.Colors.RED_4.get(),
        Init.Colors.RED_5.get(),
        Init.Colors.VIOLET_2.get(),
        Init.Colors.VIOLET_1.get()
    )

    private var colorTick = 0
    private var colorUpdate = FFContext.timer.createUpdateScheduler(40f)
    /**
     * Runs on every update event but only steps when the scheduler is due. Decrementing moves each
     * colour one character further along, and -1 wraps to 17.
     */
    private fun colorTicker() {
        if (colorUpdate.needsUpdate()) {
            colorTick--
            if (colorTick < 0) colorTick = 17
         }
    }

    override fun load() {
        val fontAsset = FFContext[FontAsset, fontAssetRef]
        // Integer part of 1 / zoom: zoom 0.5 gives 2 and zoom 1 gives 1.
        val zoomFactor = 1.div(zoom).toInt()
        // Horizontal advance per character, spacing included; activate uses it for the scroll
        // range.
        charWidth = fontAsset.ff_CharWidth + fontAsset.ff_CharSpace
        viewId = View.build {
            ff_WorldPosition(0, 0)
            ff_Bounds(
                screenPosition.x,
                screenPosition.y + (bouncing / 2).toInt(),
                widthChars * fontAsset.ff_CharWidth * zoomFactor,
                fontAsset.ff_CharHeight * zoomFactor + (bouncing * 6).toInt()
            )
            ff_Zoom = this@TextScroller.zoom
            ff_ClearColor = this@TextScroller.clearColor
            ff_BlendMode = this@TextScroller.blendMode
            ff_TintColor = this@TextScroller.tintColor
            ff_FboScale = 3f

        }

        // One metadata object is mutated and returned for every character, so each resolver call
        // overwrites the previous character's values.
        val charData = CharacterMetaData.of {
            ff_Tint(this@TextScroller.tintColor)
            ff_Blend = BlendMode.NORMAL_ALPHA
            ff_Position (0, 0)
        }

        entityId = Entity.build {
            ff_With(ETransform) {
                ff_Position(0, 0)
                ff_View(viewId)
            }
            ff_With(EText) {
                ff_FontAsset(this@TextScroller.fontAssetRef)
                ff_Text.append(this@TextScroller.text)
            }
            ff_With(ETextMeta) {
                // per character: sine wave offset on y and a cycling color
                ff_Resolver = { i ->
                    charData.ff_Position.y =
                        round(100f * (1.0f + sin(6.28f * (i * 100 + FFContext.timer.time % 100_000)))) / 100
                    charData.ff_Tint = colors[(i + colorTick) % 18]
                    charData
                }
            }
        }

        entityPos = (FFContext[entityId, ETransform].ff_Position)
    }

    override fun activate() {
        // Starts one character past the window's right edge and ends when the whole text is left
        // of zero. With widthChars 10, charWidth 9 and 20 characters, x goes from 99 to -180.
        easing.ff_StartValue = (widthChars + 1) * charWidth
        easing.ff_EndValue = -text.length * charWidth
        easing.ff_Duration = duration
        // Reset after assigning the new range so the pass restarts from the updated start value.
        easing.reset()

        FFContext.activate(FontAsset, fontAssetRef)
        FFContext.activate(viewId)
        FFContext.activate(entityId)
        FFContext.activate(easing)
        FFContext.registerListener(FFApp.UpdateEvent, ::colorTicker)
    }

    override fun deactivate() {
        FFContext.disposeListener(FFApp.UpdateEvent, ::colorTicker)
        FFContext.deactivate(entityId)
        FFContext.deactivate(viewId)
        FFContext.deactivate(easing)
    }

    /**
     * Deactivates first, then swaps in a fresh position so the easing no longer writes into the
     * deleted entity's transform.
     */
    override fun unload() {
        deactivate()
        entityPos = PositionF(0f, 0f)
        FFContext.deleteQuietly(entityId)
        FFContext.deleteQuietly(viewId)
    }

    /**
     * The constructor is private, so instances come from this factory.
     */
    companion object : SystemComponentSubType<Composite, TextScroller>(Composite, TextScroller::class.java) {
        override fun createEmpty(): TextScroller = TextScroller()
    }
}

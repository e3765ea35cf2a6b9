/*
 * Shows an info overlay in its own transparent view. Activation grows two centered panels from
 * tile sprites with eased scale animations. When the front panel finishes, initView adds an icon
 * and a line of text from the internal fields. Callers set yOffset, sprite or spriteBuilder, info,
 * textColor and callback before activate, because activate and initView read them. While active,
 * an update listener polls input, and Enter or Fire 1 disposes the overlay and then runs callback.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.FFApp
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.sprite.ProtoSprite
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.view.View
import com.talvolio.firefly.physics.animation.Animation
import com.talvolio.firefly.physics.animation.easing.EasedProperty
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.microdash.LifeCycle
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.util.geom.Easing
import com.talvolio.util.graphics.RGBColor
import java.util.BitSet

object PlayInfo : LifeCycle {

    /**
     * Indices of every entity built by activate and initView. Deactivate deletes exactly these and
     * then clears the set.
     */
    private var entityIds: BitSet = BitSet()

    private fun keyControl() {
        // Input is read only when the shared input schedule reports that an update is due.
        if ( Init.inputUpdateSchedule.needsUpdate()) {
            val input = FFContext.input.getDevice("MicroDashInput")
            // Both buttons end the overlay the same way, through take.
            if ( input.buttonTyped(FFInput.ButtonType.ENTER))
                take()
            else if ( input.buttonTyped(FFInput.ButtonType.FIRE_1))
                take()
        }
    }

    /**
     * Subtracted from every y position and added to both SCALE_Y end values. For example, a value
     * of 10 makes the back panel end at 74 and the front panel at 70.
     */
    internal var yOffset: Int = 0
    internal var sprite: ProtoSprite = ProtoSprite.of {}
    internal var info: String = ""
    internal var textColor: RGBColor = Init.Colors.RED_4.get()
    /**
     * Invoked by take only after dispose has run, so the overlay is already torn down when it
     * runs.
     */
    internal var callback: () -> Unit = {}
    /**
     * When set, it must build the icon entity itself and return its index, and the default sprite
     * entity is not built.
     */
    internal var spriteBuilder: (() -> Int)? = null

    override fun load() {
        View.build {
            ff_Name = Components.PLAY_INFO.name
            ff_Bounds (0, 69, Init.DEFAULT_SCREEN_WIDTH, PlaySystem.PLAY_CAMERA_SCREEN_HEIGHT)
            ff_Zoom = 1f / Init.screenScale
            ff_FboScale = 4f
            ff_BlendMode = BlendMode.NORMAL_ALPHA
            // Zero alpha in the clear color leaves areas without entities transparent.
            ff_ClearColor(0f, 0f, 0f, 0f)
        }
    }

    override fun activate() {
        FFContext.activate(Components.PLAY_INFO)
        val playView = FFContext[View, Components.PLAY_INFO]
        val globalTileSet = FFContext[GlobalTileSet, Components.GLOBAL_TILESET]
        // Center of the view in world units: half the bound size times zoom, plus the view's world
        // position. The y value is also shifted by yOffset.
        val x = playView.ff_Bounds.width / 2.0f * playView.ff_Zoom + playView.ff_WorldPosition.x
        val y = playView.ff_Bounds.height / 2.0f * playView.ff_Zoom + playView.ff_WorldPosition.y - yOffset


        // Back panel: it ends 4 units wider and taller than the front panel (124 against 120 and
        // 64 against 60, plus yOffset), leaving a border around it.
        entityIds.set(Entity.buildAndActivate {
            ff_With (ETransform) {
                ff_View (Components.PLAY_INFO)
                ff_Position (x, y)
                ff_Pivot (0.5f, 0.5f)
            }
            ff_With(ESprite) {
                ff_Sprite (globalTileSet.COLOR_21)
                ff_Blend = BlendMode.NONE
            }
            ff_With (EAnimation) {
                ff_WithActiveAnimation (EasedProperty) {
                    ff_Name = "quitFadeAnim12"
                    ff_PropertyRef = ETransform.Property.SCALE_X
                    ff_StartValue = 2.0f
                    ff_EndValue = 124.0f
                    ff_Duration = 500L
                    ff_Easing = Easing.Type.CIRC_OUT
                    ff_ResetOnFinish = false
                    // Both animations last 500 ms and start together, so the pair is deleted here.
                    // Because ResetOnFinish is false, the final scales stay on the entity.
                    ff_Callback = {
                        FFContext.delete(Animation, "quitFadeAnim12")
                        FFContext.delete(Animation, "quitFadeAnim22")
                    }
                }
                ff_WithActiveAnimation (EasedProperty) {
                    ff_Name = "quitFadeAnim22"
                    ff_PropertyRef = ETransform.Property.SCALE_Y
                    ff_StartValue = 2.0f
                    ff_EndValue = 64.0f + yOffset
                    ff_Duration = 500L
                    ff_Easing = Easing.Type.CIRC_OUT
                    ff_ResetOnFinish = false
                }
            }
        }.index)

        // Front panel, drawn over the back panel with COLOR_1.
        entityIds.set(Entity.buildAndActivate {
            ff_With (ETransform) {
                ff_View (Components.PLAY_INFO)
                ff_Position (x, y)
                ff_Pivot (0.5f, 0.5f)
            }
            ff_With(ESprite) {
                ff_Sprite (globalTileSet.COLOR_1)
                ff_Blend = BlendMode.NONE
            }
            ff_With (EAnimation) {
                ff_WithActiveAnimation (EasedProperty) {
                    ff_Name = "quitFadeAnim1"
                    ff_PropertyRef = ETransform.Property.SCALE_X
                    ff_StartValue = 1.0f
                    ff_EndValue = 120.0f
                    ff_Duration = 500L
                    ff_Easing = Easing.Type.CIRC_OUT
                    ff_ResetOnFinish = false
                    // This callback is the only caller of initView in the code, so the icon and
                    // text appear only after the front panel has finished growing.
                    ff_Callback = {
                        FFContext.delete(Animation, "quitFadeAnim1")
                        FFContext.delete(Animation, "quitFadeAnim2")
                        initView()
                    }
                }
                ff_WithActiveAnimation (EasedProperty) {
                    ff_Name = "quitFadeAnim2"
                    ff_PropertyRef = ETransform.Property.SCALE_Y
                    ff_StartValue = 1.0f
                    ff_EndValue = 60.0f + yOffset
                    ff_Duration = 500L
                    ff_Easing = Easing.Type.CIRC_OUT
                    ff_ResetOnFinish = false
                }
            }
        }.index)

        // Removed in deactivate through the same this::keyControl reference.
        FFContext.registerListener(FFApp.UpdateEvent, this::keyControl)

    }

    /**
     * Adds the icon, either from spriteBuilder or from sprite at 90, 33 - yOffset with 1.5 scale,
     * and then the info text. Both indices are recorded so that deactivate removes them.
     */
    internal fun initView() {
        (spriteBuilder?.invoke() ?: Entity.buildAndActivate {
            ff_With (ETransform) {
                ff_View (Components.PLAY_INFO)
                ff_Position (90, 33 - yOffset)
                ff_Scale (1.5f, 1.5f)
            }
            ff_With (ESprite) {
                ff_Sprite (sprite)
                ff_Blend = BlendMode.NONE
            }
        }.index).apply {
            entityIds.set(this)
        }

        entityIds.set(Entity.buildAndActivate {
            ff_With (ETransform) {
                ff_View (Components.PLAY_INFO)
                ff_Position (40, 50 - yOffset)
                ff_Scale (0.6f, 0.6f)
            }
            ff_With (EText) {
                ff_FontAsset (Components.FONT_1)
                // Copies info as it is now, so later changes to info do not update the shown text.
                ff_Text.append(info)
                ff_Tint = textColor
                ff_Blend = BlendMode.SRC_ATOP_DEST
            }
        }.index)
    }

    /**
     * Disposes before calling back, so the callback can start other work without this overlay's
     * listener or view still present.
     */
    private fun take() {
        dispose()
        callback.invoke()
    }

    /**
     * Clearing entityIds lets the next activate start with an empty set. The view is only
     * deactivated here, not deleted.
     */
    override fun deactivate() {
        FFContext.disposeListener(FFApp.UpdateEvent, this::keyControl)
        FFContext.deleteAllQuietly(Entity, entityIds)
        entityIds.clear()
        FFContext.deactivate (Components.PLAY_INFO)

    }

    /**
     * Also deletes the view built by load.
     */
    override fun dispose() {
        deactivate()
        FFContext.deleteQuietly(Components.PLAY_INFO)
    }
}

/*
 * Shows a loading caption whose letters turn red one at a time from the left, then all return to
 * normal, and the cycle repeats. activate builds one entity with a controller, a transform and
 * text. The controller steps redCharIndex and the text resolver reads it, so the two share that
 * counter. deactivate deletes the entity.
 */
package com.talvolio.microdash

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.NO_COMP_ID
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.EMeta
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.CharacterMetaData
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.text.ETextMeta

object LoadAnimation: Activation {

    private var entityId: CompId = NO_COMP_ID
    private var controlId: CompId = NO_COMP_ID

    private var redCharIndex = 0
    private var redChar = CharacterMetaData.of {
        ff_Tint(Init.Colors.RED_5.get())
        ff_Blend = BlendMode.NORMAL_ALPHA
    }

    override fun activate() {
        // Every activation starts with no red letters, whatever index the last run stopped at.
        redCharIndex = 0
        entityId = Entity.buildAndActivate {
            ff_With(EMeta) {
                controlId = ff_WithActiveController {
                    ff_UpdateResolution = 12f
                    ff_ControlExpr = {
                        redCharIndex++
                        if (redCharIndex > 21) {
                            // The index runs from 0 to 21 and the caption has 20 characters, so at
                            // 20 and 21 every letter is red before the wrap clears them.
                            redCharIndex = 0
                        }
                    }
                }
            }
            ff_With(ETransform) {
                ff_Position(230, 320)
                ff_Scale(6, 6)
            }
            ff_With(EText) {
                ff_FontAsset(Components.FONT_2)
                ff_Text.append("THE STORY IS LOADING")
            }
            ff_With(ETextMeta) {
                // characters before the running index are drawn red
                ff_Resolver = {
                    if (it < redCharIndex)
                        redChar
                    else
                        null
                }
            }
        }
    }

    override fun deactivate() {
        FFContext.deleteQuietly(entityId)
        entityId = NO_COMP_ID
    }
}

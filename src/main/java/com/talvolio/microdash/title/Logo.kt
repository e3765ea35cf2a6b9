/*
 * Builds the title screen's logo scene. It draws the "MICRO" and "DASH" sprites with a label above
 * them, a looping gem animation flanked by wall tiles on both sides, a scrolling orange text line,
 * two horizontal divider bars and a production credit. Everything is created in activate as
 * entities in TITLE_VIEW. Each returned component id is kept in componentIds so that deactivate,
 * and dispose through it, can delete the whole scene at once. activate and deactivate are meant to
 * alternate, because a second activate without a deactivate would build duplicates.
 */
package com.talvolio.microdash.title

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.entity.EMultiplier
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.BlendMode
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.physics.animation.entity.EAnimation
import com.talvolio.firefly.physics.animation.timeline.IntTimelineProperty
import com.talvolio.microdash.Components
import com.talvolio.microdash.Init
import com.talvolio.microdash.LifeCycle
import com.talvolio.microdash.graphics.TextScroller
import com.talvolio.microdash.graphics.sprites.GameTileSet
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.microdash.graphics.sprites.GlobalTileSet
import com.talvolio.util.collection.DynArray

object Logo : LifeCycle {

    /**
     * Holds every id created by activate, including the animation id registered inside the gem
     * entity. This list is the only handle deactivate has for removing them.
     */
    private val componentIds = DynArray.of<CompId>(5, 5)

    private const val LOGO_POS_Y = 30
    private const val MICRO_SPRITE_W = 136
    private const val DASH_SPRITE_W = 112

    private const val BACK_SPRITE_POS_X = 250
    private const val BACK_SPRITE_POS_Y = 70
    private const val BACK_SPRITE_M_X_SCALE = 41f

    /**
     * Nothing is prepared ahead of time, so the whole scene is built fresh on each activate.
     */
    override fun load() {}

    override fun activate() {
        val screenCenterX = 480
        // The global and general tile sets are activated before they are fetched, so their sprites
        // can be read from them below.
        FFContext.activate(Components.GLOBAL_TILESET)
        val globalTileSet = FFContext[GlobalTileSet, Components.GLOBAL_TILESET]
        FFContext.activate(Components.GENERAL_TILESET)
        val generalTileSet = FFContext[GeneralTileSet, Components.GENERAL_TILESET]
        val greenTileSet = FFContext[GameTileSet, Components.GAME_TILESET_GREEN]
        val redTileSet = FFContext[GameTileSet, Components.GAME_TILESET_RED]

        // logo group
        componentIds.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                // 480 - 136 = 344 centres MICRO, 2 * 136 wide at scale 2, on x 480. This label
                // shares that x with the MICRO sprite and sits just above it.
                ff_Position(screenCenterX - MICRO_SPRITE_W, 18)
                ff_Scale(2f, 2f)
            }
            ff_With(EText) {
                ff_FontAsset(Components.FONT_2)
                ff_Text.append("JANE'S")
                ff_Tint(Init.Colors.GREY_1.get())
                ff_Blend = BlendMode.NORMAL_ALPHA
            }
        })
        componentIds.plus(Entity.buildAndActivate {
            // "MICRO"
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                // Same x as the label but at y 30, so the label's y of 18 keeps it just above this
                // sprite.
                ff_Position(screenCenterX - MICRO_SPRITE_W, LOGO_POS_Y)
                ff_Scale(2f, 2f)
            }
            ff_With(ESprite) {
                ff_Sprite(globalTileSet.MICRO)
                ff_Blend = BlendMode.NORMAL_ALPHA
            }
        })
        componentIds.plus(Entity.buildAndActivate {
            // "DASH"
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                // 480 - 112 = 368 centres DASH under MICRO.
                ff_Position(screenCenterX - DASH_SPRITE_W, 90)
                ff_Scale(2f, 2f)
            }
            ff_With(ESprite) {
                ff_Sprite(globalTileSet.DASH)
                ff_Blend = BlendMode.NORMAL_ALPHA
            }
        })

        // fire and gem animation
        val yWall = 35f
        // Starts on FIRE_BALL_1 at (480, 65) and scale 3. The looping timeline then writes frames
        // from DIAMOND1 into the sprite reference, so the shown image is replaced by the
        // animation.
        componentIds.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(screenCenterX, LOGO_POS_Y + yWall.toInt())
                ff_Scale(3f, 3f)
            }
            ff_With(ESprite) {
                ff_Sprite(generalTileSet.FIRE_BALL_1)
            }
            ff_With(EAnimation) {
                // The animation component gets its own id, which is stored so that deactivate
                // deletes it along with the entity.
                componentIds.plus(ff_WithActiveAnimation(IntTimelineProperty) {
                    ff_Looping = true
                    ff_Timeline = redTileSet.DIAMOND1
                    ff_PropertyRef = ESprite.Property.SPRITE_REFERENCE
                })
            }
            ff_With(EMultiplier) {
                // The values are x, y pairs, giving four copies: two on the left at x -316 and
                // -266 and two on the right at 292 and 242, with the inner pair 24 lower.
                ff_Positions.addAll(
                    -316f, 0f,
                    292f, 0f,
                    -266f, 24f,
                    242f, 24f
                )
            }
        })
        componentIds.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(screenCenterX, 60)
                ff_Scale(3f, 3f)
            }
            ff_With(ESprite) {
                ff_Sprite(greenTileSet.ITEM_WALL_NORTH)
            }
            ff_With(EMultiplier) {
                // These are the same four x values as the gem, with every y raised by yWall (35).
                // The outer columns therefore start at 35 and the inner ones at 59, one 24-pixel
                // row down.
                ff_Positions.addAll(
                        -316f, yWall,
                        292f, yWall,
                        -266f, 24f + yWall,
                        242f, 24f + yWall
                )
            }
        })
        componentIds.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(screenCenterX, 60)
                ff_Scale(3f, 3f)
            }
            ff_With(ESprite) {
                ff_Sprite(greenTileSet.ITEM_WALL_V)
            }
            ff_With(EMultiplier) {
                // Continues each column below its top tile. The outer columns -316 and 292 get
                // rows at 59 and 83, while the inner columns -266 and 242 only get 83, so all four
                // columns end on the same row.
                ff_Positions.addAll(
                        -316f, 24f + yWall,
                        292f, 24f + yWall,
                        -266f, 48f + yWall,
                        242f, 48f + yWall,

                        -316f, 48f + yWall,
                        292f, 48f + yWall
                )
            }
        })

        // scroller text
        componentIds.plus(TextScroller.buildAndActivate {
            ff_Name = "Logo_Text"
            // The text is upper-cased before it is assigned, and the scroller loops over 30
            // visible characters for the given duration.
            ff_ScreenPosition(0, 590)
            ff_Font(Components.FONT_1)
            ff_Text = "**** In the middle 1980s I was a kid of seven or eight years My uncle had got a brand new commodore 64 computer and my younger brother and I used to play all the exciting games of that times The world was full of monsters dungeons and dragons hiding in the shadows It was a fantastic time and I remember myself fighting through all this particularly hard games lost in the 8-Bit worlds that turned into real adventures **** This is a tribute to that times and to two of my favorite games called Boulder Dash and Metroid So my first self created game Micro Dash became a Boulder Dash with new elements power-ups and secrets The sound and graphics are similar to the c-64 originals and also the game-play is almost the same But there is a tiny little story line in Micro Dash a lot of new caves and adventures to explore and enchanted places hidden in the shadows waiting to be found **** I want to devote this game to my son TOM He was four years old at the time of the release of Micro Dash and has already played some caves that we have designed together **** I want to thank all those who have helped me to create this game **** I hope you enjoy this demo as match as I do and if you want to donate and to help me making more games please buy the full game @ omegasoft.example this Very appreciated Thanks! **** Have a lot of fun!"
            .toUpperCase()
            ff_Loop = true
            ff_Duration = 150000L
            ff_WidthChars = 30
            ff_Zoom = 0.25f
            ff_BlendMode = BlendMode.NORMAL_ALPHA
            ff_TintColor = Init.Colors.ORANGE.get()
        })

        // group division line
        componentIds.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                // 480 - 350 - 24 = 106 is the left edge. A single colour tile scaled 750 by 2
                // becomes a thin horizontal bar.
                ff_Position(screenCenterX - 350 - 24, 170)
                ff_Scale(750f, 2f)
            }
            ff_With(ESprite) {
                ff_Sprite(globalTileSet.COLOR_21)
            }
            ff_With(EMultiplier) {
                // This gives two bars: one at the base position and one 400 lower.
                ff_Positions.addAll(
                    0f, 0f,
                    0f, 400f
                )
            }
        })

        // production
        componentIds.plus(Entity.buildAndActivate {
            ff_With(ETransform) {
                ff_View(Components.TITLE_VIEW)
                ff_Position(screenCenterX - 38, 142)
                ff_Scale(2f, 2f)
            }
            ff_With(EText) {
                ff_FontAsset(Components.FONT_2)
                ff_Text.append("AN OMEGA PRODUCTION")
                ff_Tint(Init.Colors.GREY_1.get())
                ff_Blend = BlendMode.NORMAL_ALPHA
            }
        })

    }

    override fun deactivate() {
        // Deletes every stored id, including the animation id, in the order they were added.
        for (compId in componentIds)
            FFContext.delete(compId)
        // Clearing the list stops a later deactivate or dispose from deleting ids that are already
        // gone, and lets the next activate start from an empty list.
        componentIds.clear()
    }

    override fun dispose() {
        // Teardown is the same as deactivate, so calling dispose after deactivate only iterates an
        // empty list.
        deactivate()
    }

}

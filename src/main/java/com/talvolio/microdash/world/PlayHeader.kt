/*
 * Drives the status header shown during play: a view across the top of the screen with text
 * entities for lives, bombs, diamonds, emeralds, time, score, keys and opals. Each entity setup
 * appends the current PlayHeader buffer into its own text and then rebinds PlayHeader's field to
 * that text, so later in-place character edits show on screen without rebuilding entities. Collect
 * events raise counters and dirty flags through collect and addScore, and the view's controller
 * calls updateStatus(false) to redraw only the flagged parts and to tick the timer.
 * load(playState) stores the states before calling load(), because load() ends with
 * updateStatus(true), which reads them; dispose restores the default buffers for the next load.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.FFContext
import com.talvolio.firefly.component.CompId
import com.talvolio.firefly.control.SimpleController
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.firefly.graphics.view.View
import com.talvolio.microdash.Components
import com.talvolio.microdash.Components.FONT_1
import com.talvolio.microdash.Components.PLAY_VIEW_STATUS
import com.talvolio.microdash.Init
import com.talvolio.microdash.Init.Colors
import com.talvolio.microdash.Init.Colors.WHITE
import com.talvolio.microdash.Init.Colors.YELLOW
import com.talvolio.microdash.LifeCycle
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.unit.systems.SpaceSystem
import com.talvolio.util.collection.DynArray
import com.talvolio.util.graphics.RGBColor

/**
 * Holds all header state in one object; the LifeCycle methods gate it with active and tear it down
 * in dispose.
 */
object PlayHeader : LifeCycle {

    /**
     * Stored once in init so that registerListener in load and disposeListener in dispose receive
     * the same listener instance.
     */
    private val collectListener: (MDUnitType) -> Unit
    /**
     * Polled in updateStatus; tickTime runs only when needsUpdate reports true and the header is
     * active.
     */
    private val counter = FFContext.timer.createUpdateScheduler(1f)
    private lateinit var playState: PlayState
    private lateinit var zoneState: ZoneState

    /**
     * Fixed-width buffers whose characters are overwritten in place by setCharAt. For example,
     * livesLine keeps its digits at indexes 0-1 and '&' at 2, and diamondsNeededLine keeps its
     * prefix at 0 and digits at 1-2. The entity setup objects below rebind these fields to the
     * displayed text builders.
     */
    internal var livesLine = StringBuilder("00&")
    internal var bombsLine = StringBuilder("00b")
    internal var diamondsLine = StringBuilder("00")
    internal var diamondsNeededLine = StringBuilder("+00")
    internal var emeraldsLine = StringBuilder("00")
    internal var emeraldsNeededLine = StringBuilder("e00")
    internal var scoreLine = StringBuilder("000000")
    internal var timeLine = StringBuilder("000")

    /**
     * Ids of the header's text entities and the view controller; dispose deletes them all and
     * clears the list.
     */
    internal val ids = DynArray.of<CompId>(50, 20)
    /**
     * Dirty flags set by collect and addScore; updateStatus redraws a field when its flag or init
     * is set.
     */
    internal var livesChanged = false
    internal var diamondsChanged = false
    internal var emeraldsChanged = false
    internal var scoreChanged = false
    internal var bombsChanged = false
    internal var keysChanged = false
    internal var opalChanged = false

    /**
     * True when the level starts with remainingTime above zero. Otherwise the time field shows
     * "---" and tickTime returns at once.
     */
    private var timerActive = false
    /**
     * While false, collect, addScore and the timer tick do nothing; load does not set it, so
     * activate or reload must follow.
     */
    private var active = false
    /**
     * Keeps the completion flash in updateStatus to a single firing.
     */
    private var flash = false

    /**
     * The score up to which bonus lives have already been granted; addScore moves it up in steps
     * of bonusLiveScore.
     */
    private var lastLiveUpScore = 0

    init {
        collectListener = { item : MDUnitType ->
            collect(item)
            Unit
        }
    }

    /**
     * Registers the listener and stores the play and zone state before load() builds entities,
     * since load() finishes with updateStatus(true).
     */
    fun load(playState: PlayState) {
        FFContext.registerListener(PlaySystem.CollectEvent, collectListener)
        PlayHeader.playState = playState
        PlayHeader.zoneState = playState.currentZone
        timerActive = playState.remainingTime > 0
        load()
    }

    /**
     * Reuses the existing entities for a new play state. It resets active, flash and the
     * bonus-life baseline, then updateStatus(true) rewrites every buffer in place.
     */
    fun reload(playState: PlayState) {
        active = true
        flash = false
        lastLiveUpScore = 0
        PlayHeader.playState = playState
        PlayHeader.zoneState = playState.currentZone
        timerActive = playState.remainingTime > 0
        updateStatus(true)
    }

    override fun load() {
        // The view is built first so the text entities can attach to PLAY_VIEW_STATUS.
        View.buildAndActivate(PlayHeaderViewSetup)
        ids + Entity.buildAndActivate(PlayHeaderLivesText)
        ids + Entity.buildAndActivate(PlayHeaderBombsText)
        ids + Entity.buildAndActivate(PlayHeaderDiamondsText)
        ids + Entity.buildAndActivate(PlayHeaderDiamondsNeededText)
        ids + Entity.buildAndActivate(PlayHeaderEmeraldsText)
        ids + Entity.buildAndActivate(PlayHeaderEmeraldsNeededText)
        ids + Entity.buildAndActivate(PlayHeaderTimeText)
        ids + Entity.buildAndActivate(PlayHeaderScoreText)
        // One indicator entity per Key and per Opal value; the index sets its horizontal slot.
        Key.values().forEachIndexed { i, key ->
            ids + Entity.buildAndActivate(PlayHeaderKeyText(i, key))
        }
        Opal.values().forEachIndexed { i, opal ->
            ids + Entity.buildAndActivate(PlayHeaderOpalText(i, opal))
        }
        // By this point every buffer field refers to a displayed text, so this first full write
        // appears on screen.
        updateStatus(true)
    }

    override fun activate() {
        active = true
    }

    /**
     * Applies a collected item to playState. Diamonds, emeralds and opals raise counters and add
     * score, and bombs only count up. Keys only set a boolean, so a second key of the same color
     * changes nothing. Any other unit type is ignored.
     */
    internal fun collect(item: MDUnitType) {
        if (!active) return

        when (item) {
            MDUnitType.DIAMOND -> {
                playState.collectedDiamonds++
                addScore(playState.cave.diamondScore)
                diamondsChanged = true
            }
            MDUnitType.EMERALD -> {
                playState.collectedEmeralds++
                addScore(playState.cave.emeraldScore)
                emeraldsChanged = true
            }

            MDUnitType.BOMB -> {
                playState.collectedBombs++
                bombsChanged = true
            }

            MDUnitType.KEY_BLU -> {
                playState.collectedKeyBlu = true
                keysChanged = true
            }
            MDUnitType.KEY_RED -> {
                playState.collectedKeyRed = true
                keysChanged = true
            }
            MDUnitType.KEY_GREEN -> {
                playState.collectedKeyGreen = true
                keysChanged = true
            }
            MDUnitType.KEY_WHITE -> {
                playState.collectedKeyWhite = true
                keysChanged = true
            }

            MDUnitType.OPAL_BLU -> {
                playState.collectedOpalBlu++
                addScore(playState.currentZone.cave.opalScore)
                opalChanged = true
            }
            MDUnitType.OPAL_RED -> {
                playState.collectedOpalRed++
                addScore(playState.currentZone.cave.opalScore)
                opalChanged = true
            }
            MDUnitType.OPAL_GREEN -> {
                playState.collectedOpalGreen++
                addScore(playState.currentZone.cave.opalScore)
                opalChanged = true
            }
            MDUnitType.OPAL_BLACK -> {
                playState.collectedOpalBlack++
                addScore(playState.currentZone.cave.opalScore)
                opalChanged = true
            }

            else -> { }
        }
    }

    /**
     * Adds to caveScore and grants at most one life per call when the score gained since
     * lastLiveUpScore exceeds bonusLiveScore. Example: with bonusLiveScore 500, lastLiveUpScore 0
     * and caveScore 490, adding 20 gives 510; 510 - 0 > 500, so lastLiveUpScore becomes 500 and
     * lives rises by one. A gain of exactly 500 grants nothing, and a bonusLiveScore of zero or
     * less turns lives off.
     */
    fun addScore(score: Int) {
        if (!active) return

        playState.caveScore += score
        scoreChanged = true

        if (playState.cave.bonusLiveScore > 0) {
            val gained = playState.caveScore - lastLiveUpScore
            if (gained > playState.cave.bonusLiveScore) {
                lastLiveUpScore += playState.cave.bonusLiveScore
                playState.lives++
                livesChanged = true
            }
        }
    }

    override fun deactivate() {
        active = false
    }

    /**
     * Called with true after load or reload to write every field, and with false by the view
     * controller on each update to redraw only the flagged fields.
     */
    internal fun updateStatus(init: Boolean) {
        if (counter.needsUpdate() && active)
            tickTime()

        // When both needed counts are reached, the flash and the crack sound fire once; flash
        // stays true until reload or dispose.
        if (active && !flash) {
            if (playState.collectedDiamonds >= playState.cave.neededDiamonds &&
                playState.collectedEmeralds >= playState.cave.neededEmeralds) {

                SpaceSystem.flash()
                PlaySystem.playFX(Init.Sounds.CRACK.soundInstId, 0)
                flash = true
            }
        }

        // The time is written only on init here; after that, tickTime rewrites it.
        if (init) {
            if (timerActive)
                addNumber(playState.remainingTime, 0, 3, timeLine)
            else
                timeLine.clear().append("---")
        }
        if (livesChanged || init) {
            addNumber(playState.lives, 0, 2, livesLine)
            livesChanged = false
        }
        if (diamondsChanged || init) {
            // Needed counts are written only on init. Example: needed 12 gives "+12", and once 12
            // diamonds are collected, indexes 1 and 2 become '+', giving "+++".
            if (init)
                addNumber(playState.cave.neededDiamonds, 1, 2, diamondsNeededLine)

            addNumber(playState.collectedDiamonds, 0, 2, diamondsLine)
            if (playState.collectedDiamonds >= playState.cave.neededDiamonds) {
                diamondsNeededLine.setCharAt(1, '+')
                diamondsNeededLine.setCharAt(2, '+')
            }
            diamondsChanged = false
        }
        if (emeraldsChanged || init) {
            // Same scheme as diamonds, with 'e' as the prefix and the fill character.
            if (init)
                addNumber(playState.cave.neededEmeralds, 1, 2, emeraldsNeededLine)
            addNumber(playState.collectedEmeralds, 0, 2, emeraldsLine)
            if (playState.collectedEmeralds >= playState.cave.neededEmeralds) {
                emeraldsNeededLine.setCharAt(1, 'e')
                emeraldsNeededLine.setCharAt(2, 'e')
            }
            emeraldsChanged = false
        }
        if ( bombsChanged || init) {
            if (init) {
                bombsLine.setCharAt(2, 'b')
            }
            addNumber(playState.collectedBombs, 0, 2, bombsLine)
            bombsChanged = false
        }
        if(scoreChanged || init) {
            // Six digits with zero padding, so a score of 1234 shows as "001234".
            addNumber(playState.caveScore, 0, 6, scoreLine)
            scoreChanged = false
        }
        if (keysChanged || init) {
            // The GOLDEN indicator follows collectedKeyWhite.
            Key.BLU.update(playState.collectedKeyBlu)
            Key.RED.update(playState.collectedKeyRed)
            Key.GREEN.update(playState.collectedKeyGreen)
            Key.GOLDEN.update(playState.collectedKeyWhite)
        }
        if (opalChanged || init) {
            // An opal lights once at least one of that color has been collected.
            Opal.BLU.update(playState.collectedOpalBlu > 0)
            Opal.RED.update(playState.collectedOpalRed > 0)
            Opal.GREEN.update(playState.collectedOpalGreen > 0)
            Opal.BLACK.update(playState.collectedOpalBlack > 0)
        }
    }

    /**
     * Counts the level time down by one per scheduler tick. It returns early unless the timer is
     * active, the header is active and NanoSystem.alive holds. The value never drops below zero.
     */
    fun tickTime() {
        if (!timerActive || !active || !NanoSystem.alive){
            return
        }

        if (playState.remainingTime > 0)
            playState.remainingTime--
        addNumber(playState.remainingTime, 0, 3, timeLine)

        // count-down sounds for the last nine seconds
        if (playState.remainingTime < 10) {
            // The mapping runs in reverse. Example: remainingTime 3 plays COUNT_DOWN_7, 1 plays
            // COUNT_DOWN_9, and 0 plays nothing.
            when (playState.remainingTime) {
                1 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_9.soundInstId, 10)
                2 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_8.soundInstId, 10)
                3 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_7.soundInstId, 10)
                4 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_6.soundInstId, 10)
                5 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_5.soundInstId, 10)
                6 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_4.soundInstId, 10)
                7 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_3.soundInstId, 10)
                8 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_2.soundInstId, 10)
                9 -> PlaySystem.playFX(Init.Sounds.COUNT_DOWN_1.soundInstId, 10)
                else -> { }
            }
        }

        // When the time runs out, the timeout is handed to NanoSystem.
        if (playState.remainingTime <= 0)
            NanoSystem.timeout()
    }

    /**
     * Writes exactly length characters starting at index. The buffer must already be at least
     * index + length long, because setCharAt throws instead of growing it.
     */
    private fun addNumber(number: Int, index: Int, length: Int, buffer: StringBuilder) {
        val strVal = toDisplayNumber(number, length)
        for (i in 0 until length)
            buffer.setCharAt(index + i, strVal[i])
    }

    /**
     * Left-pads with zeros, so 7 with length 3 gives "007"; a number with length digits or more is
     * returned unchanged.
     */
    private fun toDisplayNumber(number: Int, length: Int): String {
        var strVal = number.toString()
        while (strVal.length < length) {
            strVal = "0$strVal"
        }
        return strVal
    }

    /**
     * Removes the listener, deletes the entities and controller by id, and greys the indicators.
     * Each buffer is replaced with a fresh default builder, so the next load's entity setups
     * append defaults instead of the old displayed text.
     */
    override fun dispose() {
        FFContext.disposeListener(PlaySystem.CollectEvent, collectListener)
        FFContext.deleteAllQuietly(ids)
        ids.clear()
        Key.values().forEach { it.update(false) }
        Opal.values().forEach { it.update(false) }
        livesLine = StringBuilder("00&")
        bombsLine = StringBuilder("00b")
        diamondsLine = StringBuilder("00")
        diamondsNeededLine = StringBuilder("+00")
        emeraldsLine = StringBuilder("00")
        emeraldsNeededLine = StringBuilder("e00")
        scoreLine = StringBuilder("000000")
        timeLine = StringBuilder("000")
        lastLiveUpScore = 0
        livesChanged = false
        diamondsChanged = false
        emeraldsChanged = false
        scoreChanged = false
        bombsChanged = false
        keysChanged = false
        flash = false
        FFContext.deleteQuietly(Components.PLAY_VIEW_STATUS)
    }

    /**
     * One key indicator per value. PlayHeaderKeyText rebinds line and color to the entity's text
     * and tint.
     */
    enum class Key(val collectedColor: RGBColor) {
        BLU(Colors.BLUE_4.get()),
        RED(Colors.RED_4.get()),
        GREEN(Colors.GREEN_3.get()),
        GOLDEN(Colors.RED_2.get());

        var line = StringBuilder("k")
        var color: RGBColor = Colors.GREY_1.get()

        /**
         * Uses collectedColor when collected and grey otherwise, passing it through the color
         * property, which after rebinding is the entity's tint.
         */
        fun update(collected: Boolean) {
            color(if (collected) collectedColor else Colors.GREY_1.get())
        }
    }

    /**
     * Opal indicators work like Key, on the second header row.
     */
    enum class Opal(val collectedColor: RGBColor) {
        BLU(Colors.BLUE_4.get()),
        RED(Colors.RED_4.get()),
        GREEN(Colors.GREEN_3.get()),
        BLACK(Colors.GREY_5.get());

        var line = StringBuilder("o")
        /**
         * White is only the tint at entity creation; updateStatus(true) right after load sets grey
         * or collectedColor.
         */
        var color: RGBColor = Colors.WHITE.get()

        fun update(collected: Boolean) {
            color(if (collected) collectedColor else Colors.GREY_1.get())
        }
    }
}

/**
 * Builds a header view the width of the screen and 64 high, at zoom 0.25. Its controller
 * expression calls updateStatus(false), and the controller id goes into ids so dispose removes it.
 */
internal object PlayHeaderViewSetup : (View) -> Unit {
    override fun invoke(view: View) {
        view.ff_Name = Components.PLAY_VIEW_STATUS.name
        view.ff_Bounds(0, 0, FFContext.screenWidth, 64)

        view.ff_Zoom = 0.25f

        PlayHeader.ids + view.ff_WithActiveController(SimpleController) {
            ff_UpdateResolution = 10f
            ff_ControlExpr = { PlayHeader.updateStatus(false) }
        }
    }
}

/**
 * Lives text at (8, 1); it appends the current livesLine, then rebinds livesLine to the entity's
 * text so updateStatus edits appear here.
 */
internal object PlayHeaderLivesText : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            ff_Position(8, 1)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            ff_Text.append(PlayHeader.livesLine)
            PlayHeader.livesLine = ff_Text
            ff_Tint = WHITE.get()
        }
    }
}

/**
 * Bombs text below the lives, using the same append-then-rebind step for bombsLine.
 */
internal object PlayHeaderBombsText : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            ff_Position(8, 9)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            ff_Text.append(PlayHeader.bombsLine)
            PlayHeader.bombsLine = ff_Text
            ff_Tint = WHITE.get()
        }
    }
}

internal object PlayHeaderDiamondsText : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            ff_Position(40, 1)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            // After this step, diamondsLine points at this entity's buffer, so edits to it show here in
            // yellow.
            ff_Text.append(PlayHeader.diamondsLine)
            PlayHeader.diamondsLine = ff_Text
            ff_Tint = YELLOW.get()
        }
    }
}

/**
 * Needed-diamonds text to the right of the diamond count; diamondsNeededLine is rebound to this
 * text.
 */
object PlayHeaderDiamondsNeededText : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_STATUS)
            ff_Position(56, 1)
        }

        entity.ff_With(EText) {
            ff_FontAsset(Components.FONT_1)
            ff_Text.append(PlayHeader.diamondsNeededLine)
            PlayHeader.diamondsNeededLine = ff_Text
            ff_Tint = Init.Colors.WHITE.get()
        }
    }
}

/**
 * Emerald count at (40, 9) in yellow, below the diamond count.
 */
object PlayHeaderEmeraldsText : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_STATUS)
            ff_Position(40, 9)
        }

        entity.ff_With(EText) {
            ff_FontAsset(Components.FONT_1)
            ff_Text.append(PlayHeader.emeraldsLine)
            PlayHeader.emeraldsLine = ff_Text
            ff_Tint = Init.Colors.YELLOW.get()
        }
    }
}

/**
 * Needed-emeralds text below the needed diamonds; emeraldsNeededLine is rebound to this text.
 */
object PlayHeaderEmeraldsNeededText : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_STATUS)
            ff_Position(56, 9)
        }

        entity.ff_With(EText) {
            ff_FontAsset(Components.FONT_1)
            ff_Text.append(PlayHeader.emeraldsNeededLine)
            PlayHeader.emeraldsNeededLine = ff_Text
            ff_Tint = Init.Colors.WHITE.get()
        }
    }
}

/**
 * Time text at (96, 5), vertically between the two rows; tickTime writes into this buffer.
 */
object PlayHeaderTimeText : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_STATUS)
            ff_Position(96, 5)
        }

        entity.ff_With(EText) {
            ff_FontAsset(Components.FONT_1)
            ff_Text.append(PlayHeader.timeLine)
            PlayHeader.timeLine = ff_Text
            ff_Tint = Init.Colors.YELLOW.get()
        }
    }
}

/**
 * Score text at (136, 5); addScore marks it dirty and updateStatus rewrites all six digits.
 */
object PlayHeaderScoreText : (Entity) -> Unit {

    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(Components.PLAY_VIEW_STATUS)
            ff_Position(136, 5)
        }

        entity.ff_With(EText) {
            ff_FontAsset(Components.FONT_1)
            ff_Text.append(PlayHeader.scoreLine)
            PlayHeader.scoreLine = ff_Text
            ff_Tint = Init.Colors.WHITE.get()
        }
    }
}

/**
 * (i + 25) * 8 places the keys side by side in 8-unit steps, so index 0 sits at x 200 and index 3
 * at x 224.
 */
internal class PlayHeaderKeyText(private val i: Int, private val key: PlayHeader.Key) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            ff_Position((i + 25) * 8, 1)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            // Append before rebinding key.line, so later edits to key.line change this text.
            ff_Text.append(key.line)
            key.line = ff_Text
            // The tint is set from key.color, then key.color is rebound to the tint, so Key.update
            // acts on this entity's tint.
            ff_Tint(key.color)
            key.color = ff_Tint
        }
    }
}

/**
 * Same layout as PlayHeaderKeyText but on row 9, so each opal sits under the key with the same
 * index.
 */
internal class PlayHeaderOpalText(private val i: Int, private val opal: PlayHeader.Opal) : (Entity) -> Unit {
    override fun invoke(entity: Entity) {
        entity.ff_With(ETransform) {
            ff_View(PLAY_VIEW_STATUS)
            ff_Position((i + 25) * 8, 9)
        }
        entity.ff_With(EText) {
            ff_FontAsset(FONT_1)
            // Copy opal.line in first, then opal.line refers to this displayed buffer.
            ff_Text.append(opal.line)
            opal.line = ff_Text
            ff_Tint(opal.color)
            opal.color = ff_Tint
        }
    }
}

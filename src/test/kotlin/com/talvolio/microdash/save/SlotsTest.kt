/*
 * Checks the slot screen built from a written save: the EMPTY and stats texts, the name tint, the
 * batch icons and cursor moves on the 2×2 grid. The file also holds the helpers the package's
 * tests share. game and world build save records keyed by name. writeGames serialises a full
 * SaveData with Jackson into the harness save before start, and saved parses the current save
 * back. textEntity and isColor find a text entity and compare tints.
 */
package com.talvolio.microdash.save

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.talvolio.firefly.FFContext
import com.talvolio.firefly.entity.Entity
import com.talvolio.firefly.external.FFInput.ButtonType.*
import com.talvolio.firefly.graphics.ETransform
import com.talvolio.firefly.graphics.sprite.ESprite
import com.talvolio.firefly.graphics.text.EText
import com.talvolio.microdash.*
import com.talvolio.microdash.Harness.press
import com.talvolio.microdash.Harness.texts
import com.talvolio.microdash.graphics.sprites.GeneralTileSet
import com.talvolio.util.graphics.RGBColor
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SlotsTest {

    // Job 5: names (green with all six batches), stats lines, batch icons, the 2×2 grid without wrap, ESC to the menu.
    @Test
    fun `slots show names, stats and batches`() {
        // ANNA's records add up to a score of 120 + 30 = 150 and 2 + 1 = 3 opals over both worlds.
        writeGames(
            game(1, "ANNA", world("First Caves", 0, SaveCaveData("Cave 1", 120), SaveCaveData("Cave 3", 0, 2)),
                world("Deep Caves", 0, SaveCaveData("Dark Cave", 30, 1)), lives = 0, tries = 2, batches = Array(6) { true }),
            game(2, "BOB", batches = arrayOf(true, false, false, false, true, false)))
        Harness.start()
        press(ENTER)
        val t = texts()
        // Only slots 3 and 4 are empty.
        assertEquals(2, t.count { it == "EMPTY" }, "$t")
        assertTrue("#000150 o003 C002 &01-02" in t, "$t")
        // BOB and both empty slots show the same all-zero stats line, so empty slots carry a stats
        // line too.
        assertEquals(3, t.count { it == "#000000 o000 C000 &03-00" })
        // Only ANNA, with all six batches set, is drawn GREEN_3.
        assertTrue(textEntity("ANNA").ff_Tint.isColor(Init.Colors.GREEN_3))
        assertFalse(textEntity("BOB").ff_Tint.isColor(Init.Colors.GREEN_3))
        assertEquals(List(6) { true }, batchIcons(1))
        assertEquals(listOf(true, false, false, false, true, false), batchIcons(2))
        assertEquals(List(6) { false }, batchIcons(3))
        assertEquals(1, selectedSlot())
        // From slot 1 the moves go 1→2→2→4→4, so they stop at the edges instead of wrapping.
        press(RIGHT, RIGHT, DOWN, DOWN)
        assertEquals(4, selectedSlot())
        press(LEFT, LEFT, UP, UP)
        assertEquals(1, selectedSlot())
        press(QUIT)
        assertTrue("PLAY" in texts() && "EMPTY" !in texts(), "${texts()}")
    }

    /**
     * Exactly one SLOT sprite must be tinted RED_4; single fails on none or several.
     */
    private fun selectedSlot() = (1..4).single { FFContext["SLOT_$it", ESprite].ff_Tint.isColor(Init.Colors.RED_4) }

    /** Per Batch ordinal, whether the slot shows an owned icon rather than the place holder. */
    private fun batchIcons(slot: Int): List<Boolean> {
        // The place holder's sprite id, to tell empty batch icons from owned ones.
        val holder = FFContext[GeneralTileSet, Components.GENERAL_TILESET].BATCH_PLACE_HOLDER.spriteId
        // Even slots sit 410 px right and slots 3 and 4 180 px lower; slot 4 starts at x 520, y
        // 440, and each icon is 20 px right of the last.
        val x = 110f + if (slot % 2 == 0) 410 else 0
        val y = 260f + if (slot > 2) 180 else 0
        return (0..5).map { i ->
            val e = Entity.withComponent(ESprite).single {
                FFContext[it.index, ETransform].ff_Position.let { p -> p.x == x + i * 20 && p.y == y }
            }
            FFContext[e.index, ESprite].ff_Sprite.spriteId != holder
        }
    }
}

// Helpers of the tests in this package.

private val mapper = ObjectMapper().registerModule(KotlinModule())

/**
 * Worlds are keyed by worldName in a LinkedHashMap that keeps the given order; a repeated name
 * keeps the last world.
 */
internal fun game(
    slot: Int, name: String, vararg worlds: SaveWorldData, lives: Int = 3, tries: Int = 0,
    batches: Array<Boolean> = Array(6) { false }, currentWorld: String = "[[NO_NAME]]"
) = GameData(slot, lives, tries, name, batches, currentWorld = currentWorld,
    worldData = worlds.associateByTo(LinkedHashMap()) { it.worldName })

/**
 * Caves are keyed by caveName in a mutable map, so a repeated name keeps the last cave.
 */
internal fun world(name: String, currentCave: Int, vararg caves: SaveCaveData) =
    SaveWorldData(name, currentCave, caves.associateByTo(mutableMapOf()) { it.caveName })

/** Writes a save file holding these games (by their slot) before the game starts. */
internal fun writeGames(vararg games: GameData, settings: Settings = Settings()) {
    // A slot with no game gets a default GameData; if two games share a slot, the first one wins.
    val g = { s: Int -> games.firstOrNull { it.slot == s } ?: GameData() }
    // All four slots are always written, with the given settings.
    Harness.writeSave(mapper.writeValueAsString(SaveData(settings, g(1), g(2), g(3), g(4))))
}

/**
 * The target type comes from the declared return type through the reified readValue.
 */
internal fun saved(): SaveData = mapper.readValue(Harness.readSave())

/**
 * Fails unless exactly one text entity shows this text.
 */
internal fun textEntity(text: String): EText =
    Entity.withComponent(EText).map { FFContext[it.index, EText] }.single { it.ff_Text.toString() == text }

/**
 * Compares red, green and blue only; alpha is ignored.
 */
internal fun RGBColor.isColor(c: Init.Colors) = c.get().let { it.r == r && it.g == g && it.b == b }

package com.talvolio.microdash.save

import com.talvolio.microdash.*
import com.talvolio.microdash.world.CaveData
import com.talvolio.microdash.world.PlayUtils
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** The rules of GameState and PlayUtils under jobs 5 to 12, on the shipped worlds; each test loads a game of its own. */
class GameStateRulesTest {

    companion object {
        private var booted = false
    }

    private fun play(vararg worlds: SaveWorldData) {
        // boots first: Harness sets user.home before Init is touched
        if (!booted) Harness.start().also { booted = true }
        Init.saveData.game1 = game(1, "R", *worlds)
        GameState.loadGame(1)
    }

    private fun caveOpen(cave: CaveData, vararg caves: SaveCaveData): Boolean {
        play(world("First Caves", 0, *caves))
        return PlayUtils.isCaveUnlocked("First Caves", cave)
    }

    // Job 11: a world opens when the opals of all worlds together reach its unlockOpals (Deep Caves: 2).
    @Test
    fun `world unlocks by the opals of all worlds`() {
        play(world("First Caves", 0, SaveCaveData("Cave 3", 100, 1)))
        assertFalse(GameState.isWorldUnlocked("Deep Caves"))
        play(world("First Caves", 0, SaveCaveData("Cave 3", 100, 1)), world("Deep Caves", 0, SaveCaveData("Dark Cave", 0, 1)))
        assertTrue(GameState.isWorldUnlocked("Deep Caves"))
    }

    // Job 12: a cave needs its own world's score (summed over caves) and opals at its thresholds, both when both are set.
    @Test
    fun `cave unlocks at score and opal thresholds`() {
        play()
        val caves = Init.worlds.getValue("First Caves").caves
        assertFalse(caveOpen(caves[1], SaveCaveData("Cave 1", 20), SaveCaveData("Cave 3", 9)))
        assertTrue(caveOpen(caves[1], SaveCaveData("Cave 1", 20), SaveCaveData("Cave 3", 10)))
        play(world("First Caves", 0), world("Deep Caves", 0, SaveCaveData("Dark Cave", 100, 5)))
        assertFalse(PlayUtils.isCaveUnlocked("First Caves", caves[1]))
        assertFalse(caveOpen(caves[5], SaveCaveData("Cave 3", 0, 1)))
        assertTrue(caveOpen(caves[5], SaveCaveData("Cave 3", 0, 2)))
        val both = CaveData("Both", unlockScore = 30, unlockOpals = 2)
        assertFalse(caveOpen(both, SaveCaveData("Cave 3", 30, 1)))
        assertFalse(caveOpen(both, SaveCaveData("Cave 3", 29, 2)))
        assertTrue(caveOpen(both, SaveCaveData("Cave 3", 30, 2)))
    }

    // Job 10: score and opals only go up, the time (limit of the selected cave − remaining) only down; nothing is
    // recorded for a cave without a record, and entering a cave again keeps its record.
    @Test
    fun `best records only improve`() {
        play()
        GameState.setCaveBestScore("Cave 1", "First Caves", 50)
        assertEquals(0, GameState.getCaveBestScore("Cave 1", "First Caves"))
        GameState.setCaveSelection("First Caves", 0)
        GameState.initCave("Cave 1", "First Caves")
        listOf(50, 40).forEach { GameState.setCaveBestScore("Cave 1", "First Caves", it) }
        listOf(2, 1).forEach { GameState.setCaveCollectedOpals("Cave 1", "First Caves", it) }
        listOf(20, 30, 10).forEach { GameState.setCaveBestTime("Cave 1", "First Caves", it) }
        GameState.initCave("Cave 1", "First Caves")
        val record = GameState.currentGame.worldData["First Caves"]!!.cavesData["Cave 1"]!!
        assertEquals(listOf(50, 2, 30), listOf(record.score, record.opals, record.time))
    }

    // Jobs 7, 12, 34: the world falls back to the first listed one; the cave to the first one when none is stored or
    // the stored index is one past the last cave.
    @Test
    fun `selections fall back to the first world and cave`() {
        play()
        assertEquals("First Caves", GameState.selectedWorld.worldName)
        assertEquals("Cave 1", GameState.getSelectedCave("First Caves").caveName)
        GameState.setCaveSelection("First Caves", 2)
        assertEquals("Cave 3", GameState.getSelectedCave("First Caves").caveName)
        GameState.setCaveSelection("First Caves", 6)
        assertEquals("Cave 1", GameState.getSelectedCave("First Caves").caveName)
    }
}

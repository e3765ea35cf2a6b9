/*
 * Tracks one play through a cave: lives, the timer, collected items, the score and a saved map for
 * each zone. init() takes the lives from the current game and calls startCave(), which resets the
 * counters, registers the cave with GameState, rebuilds every zone state and finds the entry
 * point. During play, saveCurrentZoneState() records the active zone's map and changeToZone()
 * switches zones. saveCave() writes the results back into GameState and persists them.
 */
package com.talvolio.microdash.world

import com.talvolio.firefly.FFContext
import com.talvolio.microdash.GameState
import com.talvolio.microdash.Init
import com.talvolio.microdash.unit.EUnit
import com.talvolio.microdash.unit.MDUnitSystem.Companion.MDUnitType
import com.talvolio.util.geom.Position

class PlayState(
    val world: WorldData,
    val cave: CaveData,
) {
    
    var lives: Int = 3
    /**
     * Stays -1 until startCave() copies cave.time into it.
     */
    var remainingTime: Int = -1
    var collectedDiamonds: Int = 0
    var collectedEmeralds: Int = 0
    var collectedBombs: Int = 0
    var collectedOpalRed: Int = 0
    var collectedOpalGreen: Int = 0
    var collectedOpalBlu: Int = 0
    var collectedOpalBlack: Int = 0
    var collectedKeyRed: Boolean = false
    var collectedKeyGreen: Boolean = false
    var collectedKeyBlu: Boolean = false
    var collectedKeyWhite: Boolean = false
    var caveScore: Int = 0
    /**
     * A value of -1 means no batch was awarded; saveCave() only marks a batch when this is 0 or
     * more.
     */
    var awardedBatch = -1
    var gameFinished = false

    var zoneState: Array<ZoneState>
    var startZone: ZoneState
    var currentZone: ZoneState
    var startPoint: Position
    
    init {
        zoneState = Array(cave.zones.size) { i ->
            ZoneState(world, world.caves[0], cave.zones[i])
        }
        startZone = ZoneState(world, cave, ZoneData())
        currentZone = startZone
        startPoint = Position()
    }

    fun init () {
        // Lives are clamped to at least one, so a stored count of zero or less still starts a
        // play.
        lives = if (GameState.currentGame.lives > 1) GameState.currentGame.lives else 1
        startCave()
    }

    fun startCave() {
        remainingTime = cave.time
        collectedBombs = 0
        collectedDiamonds = 0
        collectedEmeralds = 0
        collectedBombs = 0
        collectedOpalRed = 0
        collectedOpalGreen = 0
        collectedOpalBlu = 0
        collectedOpalBlack = 0
        collectedKeyRed = false
        collectedKeyGreen = false
        collectedKeyBlu = false
        collectedKeyWhite = false
        caveScore = 0

        GameState.initCave(cave.caveName, world.worldName)

        initZones()
        val inIndex = startZone.mapState.indexOf(MDUnitType.CAVE_IN)
        // The map is stored row by row, so with width 20 the index 45 gives x 5 and y 2.
        val startX = inIndex % startZone.zone.width
        val startY = inIndex / startZone.zone.width
        startPoint = Position(startX, startY)
    }

    private fun initZones() {
        zoneState = Array(cave.zones.size) { i ->
            ZoneState(world, cave, cave.zones[i])
        }
        // the start zone is the one whose map contains the cave entrance
        val startZoneName = cave.zones.firstOrNull { zd -> zd.map.any { it == MDUnitType.CAVE_IN.code } }!!.name
        // This throws if no zone contains the entrance.
        startZone = zoneState.firstOrNull { it.zone.name == startZoneName }!!
        currentZone = startZone
    }

    fun saveCurrentZoneState(entityIds: IntIterator) {
        // Reads one entity id per cell, in order, so entityIds must supply at least map.size ids.
        // NANO cells are saved as SPACE.
        currentZone.mapState = Array(currentZone.zone.map.size) { i ->
            val unit = FFContext.get(entityIds.nextInt(), EUnit)
            val result = unit.type
            if (result == MDUnitType.NANO) {
                return@Array MDUnitType.SPACE
            }
            result
        }
    }

    fun changeToZone(name: String) {
        // This throws if no zone has that name.
        currentZone = zoneState.firstOrNull { name == it.zone.name }!!
    }

    fun continueCave() {
        // The collected items and the score are kept; only the zone and the timer are reset.
        currentZone = startZone
        remainingTime = cave.time
    }

    fun saveCave(remainingTime: Int) {
        val opals = collectedOpalBlack + collectedOpalBlu + collectedOpalGreen + collectedOpalRed
        GameState.setCaveBestScore(cave.caveName, world.worldName, caveScore)
        GameState.setCaveCollectedOpals(cave.caveName, world.worldName, opals)
        // The best time is recorded only when some time is left.
        if (remainingTime > 0) {
            GameState.setCaveBestTime(cave.caveName, world.worldName, remainingTime)
        }
        GameState.currentGame.lives = lives
        if (awardedBatch >= 0) {
            GameState.currentGame.batches[awardedBatch] = true
        }
        if (gameFinished)
            GameState.currentGame.finished =  true

        Init.saveData()
    }
    

}

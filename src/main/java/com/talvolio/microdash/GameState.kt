/*
 * Holds the one active save game in memory and answers progress queries about worlds and caves.
 * newGame and loadGame point currentGame at the GameData held in one of four save slots, so later
 * changes also show through that slot's reference. Only newGame calls Init.saveData(). The cave
 * setters do nothing unless initCave has already created the world and cave records.
 */
package com.talvolio.microdash

import com.talvolio.microdash.world.CaveData
import com.talvolio.microdash.world.WorldData

object GameState {

    var currentGame = GameData()
        private set

    /**
     * If the stored world name is unknown, this falls back to the first entry of Init.worldList
     * and fails only when that is missing too.
     */
    val selectedWorld: WorldData
        get() = Init.worlds[currentGame.currentWorld] ?: Init.worlds[Init.worldList[0]] ?: error("Failed to find world")

    fun setWorldSelection(worldName: String) {
        currentGame.currentWorld = worldName
    }

    fun getSelectedCave(worldName: String): CaveData {
        val index = currentGame.worldData[worldName]?.currentCave ?: 0
        val world = Init.worlds[worldName] ?: error("No world: $worldName")
        // A saved index past the end, such as cave 5 in a world of 3 caves, falls back to the
        // first cave.
        return if (index < world.caves.size)
            world.caves[index]
        else
            world.caves[0]
    }

    fun setCaveSelection(worldName: String, caveNumber: Int) {
        // Creates the world record on first selection, so the choice is kept even before initCave
        // runs.
        currentGame.worldData.computeIfAbsent(worldName) { SaveWorldData(worldName) }.currentCave = caveNumber
    }

    // same as getCaveBestScore, with world and cave arguments swapped
    fun getBestCaveScore(worldName: String, caveName: String): Int =
        getCaveBestScore(caveName, worldName)

    fun getCollectedOpals(worldName: String, caveName: String): Int =
        getCaveCollectedOpals(caveName, worldName)

    fun deleteGame(slot: Int) {
        // Replaces only the in-memory game with a blank one for this slot and writes nothing to
        // Init.saveData.
        currentGame = GameData(slot = slot)
    }

    fun newGame(slot: Int, name: String) {
        currentGame = GameData(slot = slot, playerName = name)
        // Valid slots are 1 to 4, and any other number throws.
        when (slot) {
            1 -> Init.saveData.game1 = currentGame
            2 -> Init.saveData.game2 = currentGame
            3 -> Init.saveData.game3 = currentGame
            4 -> Init.saveData.game4 = currentGame
            else -> throw IllegalStateException()
        }
        Init.saveData()
    }

    fun loadGame(slot: Int) {
        currentGame = when (slot) {
            1 -> Init.saveData.game1
            2 -> Init.saveData.game2
            3 -> Init.saveData.game3
            4 -> Init.saveData.game4
            else -> throw IllegalStateException()
        }
    }

    fun initCave(name: String, worldName: String) {
        // The world record must exist first so that the next line has a cavesData map to fill.
        currentGame.worldData.putIfAbsent(worldName, SaveWorldData(worldName))
        currentGame.worldData[worldName]?.cavesData?.putIfAbsent(name, SaveCaveData(name))
    }

    /**
     * takeIf guards reduce, which throws on an empty list. For example, cave scores 100 and 250
     * give 350.
     */
    fun getWorldScore(name: String): Int =
        currentGame.worldData[name]
            ?.cavesData
            ?.values
            ?.map { caveData -> caveData.score }
            ?.takeIf { it.isNotEmpty() }
            ?.reduce { accu, i -> accu + i } ?: 0

    fun getWorldCollectedOpals(name: String): Int =
        currentGame.worldData[name]
            ?.cavesData
            ?.values
            ?.map { caveData -> caveData.opals }
            ?.takeIf { it.isNotEmpty() }
            ?.reduce { accu, i -> accu + i } ?: 0

    /**
     * A cave counts as won once its stored score is above zero.
     */
    fun getWorldCavesWon(worldName: String) =
        currentGame.worldData[worldName]
            ?.cavesData?.values
            ?.fold(0) { count, caveData ->
                if (caveData.score > 0) count + 1 else count
            } ?: 0

    fun getCaveBestScore(name: String, worldName: String): Int =
        currentGame.worldData[worldName]
            ?.cavesData
            ?.get(name)
            ?.score ?: 0

    fun setCaveBestScore(name: String, worldName: String, score: Int) {
        currentGame.worldData[worldName]
            ?.cavesData
            ?.get(name)
            ?.let {
                // Keeps only the highest score and ignores lower ones.
                if (it.score < score) {
                    it.score = score
                }
            }
    }

    fun setCaveBestTime(caveName: String, worldName: String, remainingTime: Int) {
        currentGame.worldData[worldName]
            ?.cavesData
            ?.get(caveName)
            ?.let {
                // Elapsed time is the limit minus the time left, so a limit of 150 with 40 left
                // gives 110. The limit comes from the world's selected cave, not from caveName.
                val time = getSelectedCave(worldName).time - remainingTime
                // A stored time of zero or less means no time has been recorded yet, so the first
                // finish is always stored.
                if (it.time <= 0 || time < it.time) {
                    it.time = time
                }
            }
    }

    fun getCaveCollectedOpals(name: String, worldName: String): Int =
        currentGame.worldData[worldName]
            ?.cavesData
            ?.get(name)
            ?.opals ?: 0

    fun setCaveCollectedOpals(name: String, worldName: String, opals: Int) {
        currentGame.worldData[worldName]
            ?.cavesData
            ?.get(name)
            ?.let {
                if (it.opals < opals) {
                    it.opals = opals
                }
            }
    }

    /**
     * Indexed by enum ordinal, so reordering Batch constants changes which flag is read.
     */
    fun hasBatch(batch: Batch) =
        currentGame.batches[batch.ordinal]

    fun getCollectedOpals(): Int =
        currentGame.worldData.keys
            .map { getWorldCollectedOpals(it) }
            .takeIf { it.isNotEmpty() }
            ?.reduce { acc, i -> acc + i } ?: 0

    /**
     * An unknown world needs 0 opals, so it counts as unlocked.
     */
    fun isWorldUnlocked(worldName: String) =
        getCollectedOpals() >= (Init.worlds[worldName]?.unlockOpals ?: 0)
}

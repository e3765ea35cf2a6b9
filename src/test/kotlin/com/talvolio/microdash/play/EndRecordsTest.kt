package com.talvolio.microdash.play

import com.talvolio.firefly.external.FFInput.ButtonType.LEFT
import com.talvolio.firefly.external.FFInput.ButtonType.RIGHT
import com.talvolio.microdash.Harness
import com.talvolio.microdash.unit.systems.NanoSystem
import com.talvolio.microdash.world.PlaySystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EndRecordsTest {
    private fun walkThroughPortal(cells: Int) {
        EndPlay.walk(RIGHT, cells)
        Harness.stepUntil { NanoSystem.alive }
    }

    // Job 33 rules: Cave 3 has no time limit, so the win moves on at once and stores no best time;
    // the opals saved are the sum of the four colours and only go up; a higher saved score stays.
    @Test
    fun recordsAreBests() {
        EndPlay.writeSave(EndPlay.inCave("First Caves", 2,
            "\"Cave 3\":{\"caveName\":\"Cave 3\",\"score\":9999,\"opals\":2}"))
        Harness.start()
        Harness.enterCave(0, 0)
        walkThroughPortal(13)
        walkThroughPortal(8)
        walkThroughPortal(9)
        assertEquals(listOf(3, 430), listOf(PlaySystem.playState.collectedDiamonds, PlaySystem.playState.caveScore))
        holdUntil(LEFT) { Harness.hasText("BEST SCORE") }
        val cave = EndPlay.save()["game1"]["worldData"]["First Caves"]["cavesData"]["Cave 3"]
        assertEquals(listOf(9999, 4, -1), listOf(cave["score"].asInt(), cave["opals"].asInt(), cave["time"].asInt()))
    }
}

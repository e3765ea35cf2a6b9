package com.talvolio.microdash.save

import com.talvolio.microdash.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** Starts in the given production mode (null = unset) and returns what the game printed meanwhile. */
private fun startIn(mode: String?, vararg mdsFiles: Pair<String, String>): String {
    File(Harness.home, "microdash").mkdirs()
    mdsFiles.forEach { (name, text) -> File(Harness.home, "microdash/$name").writeText(text) }
    if (mode == null) System.clearProperty("microdash.production") else System.setProperty("microdash.production", mode)
    val out = ByteArrayOutputStream()
    val stdout = System.out
    System.setOut(PrintStream(out, true))
    try {
        Harness.start()
    } finally {
        System.setOut(stdout)
    }
    return out.toString()
}

class WorldFilesDefaultTest {

    // Job 13: without the property every *.mda under ./assets loads, then the *.mds files of ~/microdash/; a broken
    // file is skipped.
    @Test
    fun `assets and mds files`() {
        startIn(null, "extra.mds" to """{"worldName":"Extra World"}""", "broken.mds" to """{"worldName":""")
        assertEquals(setOf("First Caves", "Deep Caves"), Init.worldList.take(2).toSet())
        assertEquals(listOf("Extra World"), Init.worldList.drop(2))
    }
}

class WorldFilesDemoTest {

    // Job 13: `demo` loads /world1.mda alone.
    @Test
    fun `demo loads world1`() {
        startIn("demo")
        assertEquals(listOf("First Caves"), Init.worldList)
    }
}

class WorldFilesProdTest {

    // Job 13: `prod` loads /world1.mda to /world7.mda in order; the missing ones are reported and skipped.
    @Test
    fun `prod loads world1 to world7`() {
        val out = startIn("prod")
        assertEquals(listOf("First Caves", "Deep Caves"), Init.worldList)
        assertTrue((3..7).all { "Failed to load world from resource: /world$it.mda" in out }, out)
    }
}

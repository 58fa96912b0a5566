/*
 * Checks the JSON extensions: object round trip, single-field lookup with a typed default, how
 * toMap types numbers and nested objects, and reading from a file without leaking open
 * descriptors.
 */
package com.velberia.shiyou.omnisdk.basic

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonUtilsTest {
    data class Role(val name: String, val level: Int)

    @Test
    fun roundTripAndValueLookup() {
        val json = Role("hero", 7).toJson()
        assertEquals(Role("hero", 7), json.fromJson<Role>())
        /**
         * getValue returns the stored field when present and the given default, of the same type,
         * when the key is absent.
         */
        assertEquals(7, json.getValue("level", 0))
        assertEquals("fallback", json.getValue("missing", "fallback"))
    }

    @Test
    fun toMapKeepsWholeNumbersAndNestedMapsUsable() {
        val map = """{"count":3,"at":1700000000000,"rate":1.5,"inner":{"a":"b"},"list":[1,2]}""".toMap()!!
        // Whole numbers become Int when they fit and Long when they don't (1700000000000 exceeds
        // the Int range); only fractions become Double.
        assertEquals(3, map["count"] as Int)
        assertEquals(1700000000000L, map["at"] as Long)
        assertEquals(1.5, map["rate"] as Double, 0.0)
        @Suppress("UNCHECKED_CAST")
        val inner = map["inner"] as MutableMap<String, Any>
        // Nested objects come back as mutable maps, so adding a key must not throw.
        inner["c"] = "d"
        assertTrue(inner.containsKey("c"))
        assertEquals(listOf(1, 2), map["list"])
    }

    @Test
    fun readingJsonFromAFileLeavesNoFileOpen() {
        val file = File.createTempFile("role", ".json").apply { deleteOnExit() }
        file.writeText(Role("hero", 7).toJson())
        // On Linux, /proc/self/fd lists the process's open file descriptors; 100 reads adding
        // fewer than 10 entries shows that each read closes its stream.
        val openFiles = File("/proc/self/fd")
        val before = openFiles.list()!!.size
        repeat(100) { assertEquals(Role("hero", 7), file.fromJson(Role::class.java)) }
        assertTrue(openFiles.list()!!.size - before < 10)
    }
}

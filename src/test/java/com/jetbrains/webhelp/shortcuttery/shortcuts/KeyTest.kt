/*
 * Checks Key.find lookups: aliases such as CTRL, names like OemMinus, NumPad5 and D7 that map to
 * character ids, and an empty list for an unknown name.
 */
package com.jetbrains.webhelp.shortcuttery.shortcuts

import kotlin.test.Test
import kotlin.test.assertEquals

class KeyTest {
    private fun ids(alias: String) = Key.find(alias).map { it.id }

    @Test
    fun findsKeysByAliasesAndFallbacks() {
        assertEquals(listOf<Key>(Key.Modifier.Control), Key.find("CTRL"))
        assertEquals(listOf("char--"), ids("OemMinus"))
        assertEquals(listOf("char-NumPad-5"), ids("NumPad5"))
        // A single alias can stand for several keys, which is why find returns a list.
        assertEquals(listOf<Key>(Key.Click.LeftClick, Key.Click.LeftClick), Key.find("double click"))
        assertEquals(listOf("char-7"), ids("D7"))
        assertEquals(emptyList(), Key.find("Foo"))
    }
}

/*
 * Checks that Shortcut.fromString turns PC text such as Ctrl+K, Ctrl+C and Mac symbol text into
 * keystrokes, and gives Shortcut.Incorrect when a key is unknown. Commas split keystrokes, and
 * Page Up becomes one key even though it contains a space.
 */
package com.jetbrains.webhelp.shortcuttery.shortcuts

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class ShortcutTest {
    /**
     * Reduces a shortcut to nested key-id lists so tests compare ids rather than key objects.
     */
    private fun Shortcut.keyIds() = keystrokes.map { keystroke -> keystroke.keys.map { it.id } }

    @Test
    fun parsesKeystrokesOnEachPlatform() {
        assertEquals(
            listOf(listOf("mod-Control", "char-K"), listOf("mod-Control", "char-C")),
            Shortcut.fromString("Ctrl+K, Ctrl+C", Key.Platform.PC).keyIds()
        )
        assertEquals(Shortcut.fromString("Ctrl+K, Ctrl+C", Key.Platform.PC), Shortcut.fromString("Ctrl+K, Ctrl+C", Key.Platform.PC))
        assertEquals(
            listOf(listOf("mod-Control", "key-PageUp")),
            Shortcut.fromString("Ctrl+Page Up", Key.Platform.PC).keyIds()
        )
        // ShortcutUtil.fromString parses as well, and the result keeps the MAC platform.
        val mac = ShortcutUtil.fromString("⌘ ⇧ N", Key.Platform.MAC)
        assertEquals(listOf(listOf("mod-Command", "mod-Shift", "char-N")), mac.keyIds())
        assertEquals(Key.Platform.MAC, mac.platform)
    }

    @Test
    fun unknownKeyGivesIncorrectShortcut() {
        // Foo is not a known key, so parsing gives an Incorrect value. That value has two
        // fallbacks: asUsualShortcut keeps Control and makes Foo a custom key, while asSingleKey
        // turns the whole text into one custom key.
        val shortcut = assertIs<Shortcut.Incorrect>(Shortcut.fromString("Ctrl+Foo", Key.Platform.PC))
        assertEquals("\"Foo\"", shortcut.unknownKeysAsString)
        assertEquals<Shortcut>(shortcut, Shortcut.fromString("Ctrl+Foo", Key.Platform.PC))
        assertEquals(shortcut.asUsualShortcut, shortcut.asUsualShortcut)
        assertEquals(listOf(listOf("mod-Control", "custom-Foo")), shortcut.asUsualShortcut.keyIds())
        assertEquals(listOf(listOf("custom-Ctrl+Foo")), shortcut.asSingleKey.keyIds())
    }
}

/*
 * Checks that Keymap.parseKeymap builds Keymap, Action and Shortcut values that compare equal by
 * content, with shortcuts kept in document order. It also checks that an element it does not
 * expect makes parsing throw.
 */
package com.jetbrains.webhelp.shortcuttery.keymaps.xml

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class KeymapTest {
    @Test
    fun readsKeymapXml() {
        val keymap = Keymap.parseKeymap(
            """<Keymap id="Demo"><Action id="EditorCopy"><Description>Copy</Description>
              <Shortcut layout="primary">Ctrl+C</Shortcut><Shortcut layout="mac">⌘ C</Shortcut></Action></Keymap>"""
        )
        assertEquals(
            Keymap("Demo", listOf(Action("EditorCopy", "Copy", listOf(Shortcut("primary", "Ctrl+C"), Shortcut("mac", "⌘ C"))))),
            keymap
        )
    }

    @Test
    fun undeclaredElementThrows() {
        assertFailsWith<Exception> {
            // Note is not accepted inside Action, so parsing must fail rather than skip it.
            Keymap.parseKeymap("""<Keymap id="Demo"><Action id="A"><Note>x</Note></Action></Keymap>""")
        }
    }
}

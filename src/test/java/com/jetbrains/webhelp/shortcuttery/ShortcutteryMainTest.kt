/*
 * Runs the command-line entry point end to end on a temporary folder of XML keymaps and checks the
 * JSON it writes. The test writes two keymaps, one in a subfolder, passes the input and output
 * folders through the --xml-keymap and --json-keymap options, then compares each output file's
 * exact text. So it also fixes the mirrored folder layout, the .xml to .json renaming and the JSON
 * field order.
 */
package com.jetbrains.webhelp.shortcuttery

import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class ShortcutteryMainTest {
    @Test
    fun convertsFolderOfXmlKeymapsToJson(@TempDir dir: Path) {
        val input = dir.resolve("xml")
        input.resolve("sub").createDirectories()
        input.resolve("demo.xml").writeText(
            """<Keymap id="Demo"><Action id="EditorCopy"><Description>Copy</Description><Shortcut layout="primary">Ctrl+C</Shortcut></Action></Keymap>"""
        )
        input.resolve("sub/mac.keymap.xml").writeText(
            """<Keymap id="Mac"><Action id="New"><Shortcut layout="mac">⌘ ⇧ N</Shortcut><Shortcut layout="primary">Ctrl+Foo</Shortcut></Action></Keymap>"""
        )
        val output = dir.resolve("json")

        main(arrayOf("--xml-keymap", input.toString(), "--json-keymap", output.toString()))

        assertEquals(
            """{"id":"Demo","actions":[{"id":"EditorCopy","description":"Copy","shortcuts":[{"layout":"primary","value":{"keystrokes":[{"keys":["mod-Control","char-C"]}],"platform":"PC"}}]}]}""",
            output.resolve("demo.json").readText()
        )
        // With no Description the expected description is an empty string, and the unknown key Foo
        // is expected as UNKNOWN-Foo.
        assertEquals(
            """{"id":"Mac","actions":[{"id":"New","description":"","shortcuts":[""" +
                """{"layout":"mac","value":{"keystrokes":[{"keys":["mod-Command","mod-Shift","char-N"]}],"platform":"MAC"}},""" +
                """{"layout":"primary","value":{"keystrokes":[{"keys":["mod-Control","UNKNOWN-Foo"]}],"platform":"PC"}}]}]}""",
            output.resolve("sub/mac.keymap.json").readText()
        )
    }
}

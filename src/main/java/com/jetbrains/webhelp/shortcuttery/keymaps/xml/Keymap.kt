/*
 * Binds the Keymap root element to an id attribute and a flat list of Action children. The
 * companion object offers three parseKeymap overloads, taking a Path, a File, or raw XML text;
 * each overload builds a new XmlMapper and passes errors to the caller.
 */
package com.jetbrains.webhelp.shortcuttery.keymaps.xml

import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement
import java.io.File
import java.nio.file.Path

/**
 *
 * Keymap xml looks like this:
 *
 * ```xml
 * <Keymap id="Sublime Text">
 *   <Action id="...">
 *     <Description>A description of action</Description>
 *     <Shortcut layout="primary">Alt X</Shortcut>
 *     ...
 *   </Action>
 *   ...
 * </Keymap>
 * ```
 */
@JacksonXmlRootElement(localName = "Keymap")
data class Keymap(
    @set:JacksonXmlProperty(isAttribute = true, localName = "id")
    var id: String = "",

    @set:JacksonXmlProperty(localName = "Action")
    @set:JacksonXmlElementWrapper(useWrapping = false)
    var actions: List<Action> = emptyList()
) {
    companion object {
        /**
         * JvmStatic lets Java callers use these as static methods on Keymap.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun parseKeymap(path: Path) : Keymap? {
            // Delegates to the File overload, so both share the same parsing behaviour.
            return parseKeymap(path.toFile())
        }

        @JvmStatic
        @Throws(Exception::class)
        fun parseKeymap(file: File) : Keymap? {
            // Malformed XML or an unreadable file makes readValue throw rather than return a
            // partial Keymap.
            return XmlMapper().readValue(file, Keymap::class.java)
        }

        @JvmStatic
        @Throws(Exception::class)
        fun parseKeymap(xmlText: String) : Keymap? {
            // The argument is the XML content itself, not a path to it.
            return XmlMapper().readValue(xmlText, Keymap::class.java)
        }
    }
}

package com.jetbrains.webhelp.shortcuttery.keymaps.xml

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText

/**
 * Unknown attributes or elements in a Shortcut make parsing fail, since no properties are declared
 * as ignorable.
 */
data class Shortcut(
    /**
     * A keyboard layout this shortcut is working for.
     */
    @set:JacksonXmlProperty(isAttribute = true, localName = "layout")
    var layout: String = "",

    /**
     * Shortcut description as textual keys.
     */
    @set:JacksonXmlText
    var value: String = ""
)

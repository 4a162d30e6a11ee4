/*
 * Binds one Action element through Jackson: id from an attribute, description from a child
 * element, and each repeated, unwrapped Shortcut child into the shortcuts list.
 */
package com.jetbrains.webhelp.shortcuttery.keymaps.xml

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * The defaults give a no-argument constructor for Jackson, and elements that are absent keep their
 * empty values.
 */
data class Action(
    /**
     * Action id
     */
    @set:JacksonXmlProperty(isAttribute = true, localName = "id")
    var id: String = "",

    /**
     * Action description
     */
    @set:JacksonXmlProperty(isAttribute = false, localName = "Description")
    var description: String = "",

    /**
     * Shortcuts for the action
     */
    @set:JacksonXmlProperty(localName = "Shortcut")
    @set:JacksonXmlElementWrapper(useWrapping = false)
    var shortcuts: List<Shortcut> = emptyList()
)

/*
 * Models the keys, clicks and characters that make up a shortcut and resolves text aliases to
 * them. Lookup runs through find: it tries the lazily built map of every Modifier, Generic and
 * Click alias, then the fixed character aliases, then the fallback parsers, and returns an empty
 * list when nothing matches. Both sides are lowercased with the default locale, so matching
 * ignores case.
 */
package com.jetbrains.webhelp.shortcuttery.shortcuts

import com.fasterxml.jackson.annotation.JsonValue
import java.util.Locale

/**
 * A key, mouse click or character that can be part of a shortcut.
 *
 * @see Key.find
 */
interface Key {
  val name: String
  val type: Type
  val aliases: Array<out String>

  /**
   * Jackson writes each key as this one string, so Control becomes mod-Control and a numpad 5
   * becomes char-NumPad-5.
   */
  @get:JsonValue
  val id get() = "${type.abbreviation}-$name"

  /**
   * Names and aliases are kept in original and lowercase form, so "CTRL" matches Control through
   * "ctrl".
   */
  fun hasAlias(alias: String) = alias in this.allAliases || alias.lowercase(Locale.getDefault()) in this.allAliases
  val allAliases get() = setOf(name, name.lowercase(Locale.getDefault())) + aliases.flatMap { listOf(it, it.lowercase(Locale.getDefault())) }

  companion object {
    // Map lowercased aliases directly to character keys
    val characterAliases = mapOf(
      "minus" to Character("-"),
      "subtract" to Character("-"),
      "OemMinus" to Character("-"),
      "plus" to Character("+"),
      "OemPlus" to Character("+"),
      "add" to Character("+"),
      "comma" to Character(","),
      "OemComma" to Character(","),
      "quote" to Character("'"),
      "OemPeriod" to Character("."),
      "OemQuestion" to Character("?"),
      "OemSemicolon" to Character(";"),
      "OemTilde" to Character("~"),
      "OemPipe" to Character("|"),
      "OemOpenBrackets" to Character("["),
      "OemCloseBrackets" to Character("]"),

    ).mapKeys { it.key.lowercase(Locale.getDefault()) }

    // Fallback parsers for aliases that match no known key; each returns null when it does not apply
    val aliasProcessors: List<(String) -> List<Key>?> = listOf(
      aliasProcessor@ {
        // The rest after a ⌨ or NumPad prefix is resolved through find again. For "NumPadMinus",
        // "Minus" gives Character("-"), which is rebuilt as "NumPad--". "5" matches nothing, so it
        // becomes Character("5") and then "NumPad-5".
        Regex("(?:⌨|NumPad)(?: |-|)(.+)").find(it)?.groupValues?.getOrNull(1)?.let { key ->
          find(key).firstOrNull { it is Character } ?: Character(key)
        }?.let { listOf(Character(it.name, true)) }
      },

      aliasProcessor@ {
        // Only this phrase, case aside, yields two left clicks in a row.
        if (it.lowercase(Locale.getDefault()) == "double click") listOf(Click.LeftClick, Click.LeftClick) else null
      },

      aliasProcessor@ {
        // This takes the digits after a D anywhere in the alias, so "D7" gives the character 7.
        Regex("[Dd](\\d+)").find(it)?.groupValues?.getOrNull(1)?.let { listOf(Character(it)) }
      }
    )

    /**
     * This is built on first use. If two entries share a lowercase alias, toMap and mapKeys keep
     * the later entry.
     */
    val aliasesToKeys: Map<String, Key> by lazy {
      with(listOf(Modifier.entries, Generic.entries, Click.entries)) {
        with(flatMap { keyDefs -> keyDefs.flatMap { key -> key.allAliases.map { it to key } } }.toMap()) {

          mapKeys { it.key.lowercase(Locale.getDefault()) }
        }
      }
    }

    fun findByAlias(alias: String): Key? = aliasesToKeys[alias.lowercase(Locale.getDefault())]

    /**
     * map is eager, so every processor runs, and the first result that is not null wins.
     */
    fun findKeysByNonStandardAlias(alias: String) = characterAliases[alias.lowercase(Locale.getDefault())]?.let { listOf(it) }
        ?: aliasProcessors.map { processAlias -> processAlias(alias) }.firstOrNull { it != null } ?: listOf()

    fun find(alias: String) = findByAlias(alias)?.let { listOf(it) } ?: findKeysByNonStandardAlias(alias)
  }

  enum class Type(val abbreviation: String) {
    MODIFIER("mod"),
    KEY("key"),
    CLICK("click"),
    CHARACTER("char"),
    CUSTOM("custom"),
    UNKNOWN("UNKNOWN")
  }

  enum class Platform(
    val defaultSeparatorRegex: Regex,
    val keystrokeSeparatorRegex: Regex,
    val keySeparators: Set<String>,
    val keystrokeSeparators: Set<String>,
  ) {
    /**
     * Lookarounds split without consuming, so separators stay as their own tokens. A comma splits
     * keystrokes only when a non-comma follows, so "⌘," stays whole.
     */
    MAC(Regex("(?<= )|(?= )"), Regex("(?<=,(?=[^,]))|(?=,(?=[^,]+))"), setOf(" "), setOf(",")),
    /**
     * "Ctrl+K, Ctrl+C" splits into "Ctrl+K", ",", " " and "Ctrl+C".
     */
    PC(Regex("(?<=\\+)|(?=\\+)"), Regex("(?<=\\s|,(?=[^,]))|(?=\\s|,(?=[^,]))"), setOf("+"), setOf(",", " ")),
  }

  /**
   * Each entry's own name is also an alias through allAliases, so Windows needs no other spelling.
   */
  enum class Modifier(vararg aliases: String) : Key {
    Control("ControlKey", "Ctrl", "⌃"),
    Alt("⌥", "Opt", "Option"),
    Shift("⇧", "ShiftKey"),
    Meta("Super"),
    Command("⌘", "Cmd"),
    Windows;

    override val aliases: Array<out String> = aliases
    override val type: Type = Type.MODIFIER
  }

  enum class Generic(vararg aliases: String) : Key {
    Menu("Context Menu"),
    Escape("⎋", "Esc"),
    Function("Fn"),
    Insert("Ins"),
    PrintScreen("Snapshot"),
    Pause,
    Break,

    Space,
    Tab("⇥"),
    Delete("⌦"),
    Backspace("⌫", "Back"),
    Enter("⏎", "Return"),
    Home("↖"),
    End("↘"),
    PageUp("⇞", "Page Up", "PgUp", "Page ↑", "Prior"),
    PageDown("⇟", "Page Down", "PgDn", "Page ↓", "Next"),

    CapsLock("Capital"),
    NumLock,
    ScrollLock("Scroll"),

    F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12,

    ArrowLeft("Left", "←"),
    ArrowRight("Right", "→"),
    ArrowDown("Down", "↓"),
    ArrowUp("Up", "↑");

    override val aliases: Array<out String> = aliases
    override val type: Type = Type.KEY
  }

  enum class Click(vararg aliases: String) : Key {
    LeftClick("Left-Click", "Click", "LButton"),
    RightClick("Right-Click", "RButton"),
    MiddleClick("Middle-Click", "MButton"),

    Button4("Button 4 Click"),
    Button5("Button 5 Click"),

    ForceTouch("Force touch"),

    WheelUp("Wheel up"),
    WheelDown("Wheel down");

    override val aliases: Array<out String> = aliases
    override val type: Type = Type.CLICK
  }

  /**
   * A numpad character gets the prefix in its name, so its id and its single alias differ from the
   * plain character.
   */
  class Character(name: String, val numPad: Boolean = false) : Key {
    override val name = if (numPad) "NumPad-$name" else name
    override fun toString() = name
    override fun equals(other: Any?) = other is Character && other.name == name
    override fun hashCode() = name.hashCode()
    override val type = Type.CHARACTER
    override val aliases get() = arrayOf(toString())
  }

  class Custom(override val name: String) : Key {
    override fun toString() = name
    override fun equals(other: Any?) = other is Custom && other.name == name
    override fun hashCode() = name.hashCode()
    override val type = Type.CUSTOM
    override val aliases get() = arrayOf(name)
  }

  /**
   * With no aliases, hasAlias matches only the name, in either case.
   */
  class Unknown(override val name: String) : Key {
    override fun equals(other: Any?) = other is Unknown && other.name == name
    override fun hashCode() = name.hashCode()
    override val type = Type.UNKNOWN
    override val aliases = arrayOf<String>()
  }
}

package com.jetbrains.webhelp.shortcuttery.shortcuts

/**
 * Static utilities for interacting with [Shortcut]
 */
object ShortcutUtil {

  /**
   * Converts a String into a [Shortcut]
   *
   * @param string the String representing the shortcut
   * @param platform the platform the key will be used on
   *
   * @return the shortcut representation of the string
   */
  fun fromString(string: String, platform: Key.Platform): Shortcut {
    // Delegates unchanged to Shortcut.fromString, so parsing rules and failure behaviour come
    // entirely from there.
    return Shortcut.fromString(string, platform)
  }
}

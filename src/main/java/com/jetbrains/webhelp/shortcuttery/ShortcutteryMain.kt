/*
 * Converts XML keymap files into JSON files. main reads the two path options, gathers the input
 * files, and parses each one through Keymap.parseKeymap; if any of them fails, it stops with exit
 * code -1. It then parses each distinct shortcut once with Shortcut.fromString, choosing the
 * platform from the shortcut's layout. Finally it writes one JSON file per keymap, placed
 * according to whether the input and output paths are folders.
 */
package com.jetbrains.webhelp.shortcuttery

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.webhelp.shortcuttery.keymaps.xml.Keymap
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key
import com.jetbrains.webhelp.shortcuttery.shortcuts.Shortcut
import java.nio.file.Files
import java.nio.file.Path
import java.util.stream.Collectors
import kotlin.system.exitProcess
import kotlinx.cli.ArgParser
import kotlinx.cli.ArgType
import kotlinx.cli.default

@Suppress("SpellCheckingInspection")
private val parser = ArgParser("shortcuttery")

/**
 * The option delegates hold the command-line value only after parser.parse has run, so they must
 * not be read before main's first line.
 */
@Suppress("SpellCheckingInspection")
val xmlKeymapName by parser.option(ArgType.String, "xml-keymap", "xk", "Path to XML keymap or a folder with them to convert")
    .default(".")

@Suppress("SpellCheckingInspection")
val jsonKeymapName by parser.option(ArgType.String, "json-keymap", "jk", "Path where to save JSON keymap or keymaps")
    .default(".")

fun main(args: Array<String>) {
    parser.parse(args)

    val xmlKeymapPath = Path.of(xmlKeymapName).toAbsolutePath()
    if (Files.notExists(xmlKeymapPath) || !Files.isReadable(xmlKeymapPath)) {
        printError("Cannot read XML keymap path: $xmlKeymapPath")
        exitProcess(-1)
    }

    // Collecting keymaps to process
    val xmlFiles = if (Files.isDirectory(xmlKeymapPath)) {
        // The walk is recursive and keeps every regular file, not only .xml files, so any stray
        // file that fails to parse aborts the whole run.
        Files.walk(xmlKeymapPath).use { paths -> paths.filter { Files.isRegularFile(it) }.collect(Collectors.toList()) }
    } else {
        listOf(xmlKeymapPath)
    }

    // Reading these XML files
    var keymapsHaveErrors = false
    // A failure sets the flag but parsing goes on, so every broken file is reported before
    // exiting; a null result is dropped without any error.
    val keymaps: List<Pair<Path, Keymap>> = xmlFiles.mapNotNull { f ->
        try {
            Keymap.parseKeymap(f)?.let { f to it }
        } catch (e: Exception) {
            printError("Error processing ${f.fileName}: ${e.message}")
            keymapsHaveErrors = true
            null
        }
    }

    if (keymapsHaveErrors) {
        printError("Cannot parse some of the keymaps")
        exitProcess(-1)
    }

    val actions = keymaps.flatMap { (_, k) -> k.actions }
    // distinct uses data-class equality on layout and value, so the same key text under two
    // layouts is parsed twice, once per platform.
    val shortcuts = actions.flatMap { a -> a.shortcuts }.distinct()
    val parsedShortcuts = shortcuts.associateWith {
        // We look at layout and not platform in keymaps:
        // primary layouts are read as PC, all others as Mac.
        val platform = when (it.layout.startsWith("primary")) {
            true -> Key.Platform.PC
            false -> Key.Platform.MAC
        }
        Shortcut.fromString(it.value, platform)
    }

    // Each keymap keeps its XML structure, with every shortcut text replaced by its parsed Shortcut.
    val jsonKeymapPath = Path.of(jsonKeymapName).toAbsolutePath()
    val mapper = ObjectMapper()
    keymaps.forEach { (file, keymap) ->
        val jsonName = file.fileName.toString().substringBeforeLast('.') + ".json"
        val jsonPath = when {
            // With an input folder /in and output /out, the file /in/a/b.xml is written to
            // /out/a/b.json, mirroring the subfolders.
            Files.isDirectory(xmlKeymapPath) -> jsonKeymapPath.resolve(xmlKeymapPath.relativize(file)).resolveSibling(jsonName)
            // A missing output path is not a directory, so a single input is written to that path
            // as a file name.
            Files.isDirectory(jsonKeymapPath) -> jsonKeymapPath.resolve(jsonName)
            else -> jsonKeymapPath
        }
        Files.createDirectories(jsonPath.parent)
        // The lookup always finds a value because every shortcut here was a key when
        // parsedShortcuts was built; existing files are overwritten.
        mapper.writeValue(jsonPath.toFile(), mapOf(
            "id" to keymap.id,
            "actions" to keymap.actions.map { a ->
                mapOf(
                    "id" to a.id,
                    "description" to a.description,
                    "shortcuts" to a.shortcuts.map { s -> mapOf("layout" to s.layout, "value" to parsedShortcuts[s]) }
                )
            }
        ))
    }
}

fun printError(message: String) {
    System.err.println(message)
}

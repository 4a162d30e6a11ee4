package com.jetbrains.webhelp.shortcuttery.shortcuts

import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * Represents a shortcut. Shortcut has a [platform] on which it is pressed and a list of [keystrokes].
 *
 * To create Shortcut instances use [Companion.fromString] function.
 * @see Key
 * @see Keystroke
 * @see Key.Platform
 */
open class Shortcut(
    val keystrokes: List<Keystroke>,
    val platform: Key.Platform = Key.Platform.PC,
    @get:JsonIgnore
    val source: String = ""
) {

    /**
     * Wraps the whole source string as one custom key in one keystroke; on an instance built
     * without a source this is a single empty-named key.
     */
    val asSingleKey: Shortcut
        @JsonIgnore
        get() = Shortcut(
            listOf(Keystroke(listOf(Key.Custom(source)))),
            platform,
            source
        )


    /**
     * Data class for representing shortcut keystroke.
     * @see Key
     */
    data class Keystroke(val keys: List<Key>)


    /**
     * [toString] creates a string joining shortcut [keystrokes] keys by [platform] [keySeparators].
     */
    override fun toString() = keystrokes.joinToString { keystroke ->
        keystroke.keys.joinToString(
            separator = platform.keySeparators.first(),
            transform = { key -> key.toString() }
        )
    }


    /**
     * Equality ignores source, so shortcuts parsed from differently spelled strings compare equal
     * when their keys and platform match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Shortcut

        if (keystrokes != other.keystrokes) return false
        if (platform != other.platform) return false

        return true
    }

    /**
     * Uses the same fields as equals, keeping the hashCode contract.
     */
    override fun hashCode(): Int {
        var result = keystrokes.hashCode()
        result = 31 * result + platform.hashCode()
        return result
    }

    /**
     * Built from an empty keystroke list; as Missing is a singleton, equals makes it equal only to
     * itself or another empty-keystroke instance of the same class.
     */
    object Missing : Shortcut(emptyList()) {
        override fun toString() = "Shortcut is missing"
    }

    class Incorrect(keystrokes: List<Keystroke>, platform: Key.Platform, source: String) : Shortcut(
        keystrokes, platform, source
    ) {
        override fun toString() = "Incorrect shortcut, unknown keys: $unknownKeysAsString"

        /**
         * [unknownKeys] will return a list of keystrokes keys cast to [Key.Unknown]
         */
        @get:JsonIgnore
        val unknownKeys: List<Key.Unknown>
            get() = keystrokes.flatMap(Keystroke::keys).filterIsInstance<Key.Unknown>()

        /**
         * [unknownKeysAsString] will joins [unknownKeys] with [Key.Unknown.name] to string.
         */
        @get:JsonIgnore
        val unknownKeysAsString: String
            get() = unknownKeys.joinToString { '"' + it.name + '"' }

        /**
         * Keeps keystroke layout and turns each unknown key into a custom key with the same name,
         * so the shortcut can be used as an ordinary one.
         */
        @get:JsonIgnore
        val asUsualShortcut: Shortcut
            get() = Shortcut(
                keystrokes.map {
                    Keystroke(
                        it.keys.map { key ->
                            when (key) {
                                is Key.Unknown -> Key.Custom(key.name)
                                else -> key
                            }
                        }
                    )
                },
                platform,
                source
            )
    }

    companion object {

        /**
         * [fromString] creates [Shortcut] instances from string like "Ctrl+End" / "Ctrl⌘+P" / "Ctrl⌘" on [platform].
         *
         * To split shortcut by keystrokes - [platform]'s keystrokeSeparators.
         * Key separators are different on each platform.
         *
         * Returns [Incorrect] if any of the keys is [Key.Unknown].
         */
        fun fromString(string: String, platform: Key.Platform) =
            splitAndMapToKeys(SourceString(string, platform))
                .fold(mutableListOf<Keystroke>() to mutableListOf<Key>()) { (keystrokes, currentKeys), mapping ->

                    if (
                        mapping.source.size == 1
                        && mapping.result.isEmpty()
                    ) {
                        // Keyless single-separator mappings come only from the separator branch in
                        // splitAndMapToKeys; separators that were matched as keys carry a result
                        // and are added as keys below.
                        val mappingSource = mapping.source.first()
                        if (mappingSource is SourceToken.KeySeparator) {
                            return@fold (keystrokes to currentKeys)
                        }
                        if (mappingSource is SourceToken.KeystrokeSeparator) {
                            // Saves a copy of currentKeys before clearing it, because the same
                            // list is reused for the next keystroke.
                            return@fold keystrokes.apply { add(Keystroke(currentKeys.toList())) } to currentKeys.apply {
                                clear()
                            }
                        }
                    }

                    // The last keystroke has no trailing separator; the let below flushes whatever
                    // is left in currentKeys.
                    currentKeys.addAll(mapping.result)
                    (keystrokes to currentKeys)
                }
                .let { (keystrokes, currentKeys) ->
                    currentKeys
                        .takeIf { it.isNotEmpty() }
                        ?.let { keystrokes.apply { add((Keystroke(it.toList()))) } }
                        ?: keystrokes
                }
                .let { keystrokes ->

                    val containsUnknown =
                        keystrokes
                            .flatMap(Keystroke::keys)
                            .any { key -> key is Key.Unknown }

                    // The source string is kept in both cases so asSingleKey and asUsualShortcut
                    // can rebuild from it.
                    if (containsUnknown) Incorrect(keystrokes, platform, string)
                    else Shortcut(keystrokes, platform, string)
                }


        /**
         * Maps the tokens of the [source] string to keys on its platform.
         *
         * @see SourceString
         */
        fun splitAndMapToKeys(source: SourceString): List<MappingResult> {
            val mappings = mutableListOf<MappingResult>()
            var start = 0
            var end = 1
            // Greedy scan: the window tokens[start, end) grows one token at a time until the
            // joined text matches a key, so a multi-token name like "Page Up" is matched even
            // though it was split on separators.
            while (start < source.tokens.size) {
                val currentTokens = source.tokens.subList(start, end)
                // A separator becomes a keyless mapping only when the previous mapping produced
                // keys; after a keyless mapping it falls through and is joined into the window, so
                // runs such as "+" "+" can still resolve to a key.
                if (
                    currentTokens.size == 1
                    && currentTokens.first() is SourceToken.Separator
                    && mappings.lastOrNull()?.result?.isEmpty() != true
                ) {
                    mappings.add(MappingResult(currentTokens, emptyList()))
                    start += 1
                    end += 1
                    continue
                }

                val keyToLookFor = currentTokens
                    .joinToString("") { token -> token.value }
                    .trim()
                // Lookup order: named keys first, then any single character as Key.Character;
                // longer unmatched text gives an empty list, which makes the window grow.
                val foundKeys = Key.find(keyToLookFor)
                    .takeIf { list -> list.isNotEmpty() }
                    ?: listOf<Key>(Key.Character(keyToLookFor))
                        .takeIf { keyToLookFor.length == 1 }
                    ?: emptyList()
                when {


                    // map keys when keys found and add to mappings if yes
                    // and jump to next keys
                    foundKeys.isNotEmpty() -> {
                        mappings.add(MappingResult(currentTokens, foundKeys))
                        // On a match, the next window starts right after it: with start=0 and
                        // end=2, start becomes 2 and end becomes 3.
                        start = end++
                    }



                    // check next keys if there are any
                    end < source.tokens.size -> {
                        end++
                    }



                    // no key found for any run of tokens from start:
                    // take first token and add it to the
                    // mapping result as unknown key
                    else -> {
                        // Only the first token is marked unknown and scanning restarts one token
                        // later, so a single bad token never hides keys that follow it.
                        mappings.add(
                            MappingResult(
                                source = listOf(currentTokens.first()),
                                result = listOf(Key.Unknown(currentTokens.first().value))
                            )
                        )
                        start += 1
                        end = start + 1
                    }
                }


            }
            return mappings
        }

        @Deprecated(
            message = "",
            ReplaceWith(
                "fromString(string, platform)",
                "com.jetbrains.webhelp.shortcuttery.shortcuts.Shortcut.Companion.fromString"
            )
        )
        fun fromWholeString(string: String, platform: Key.Platform) = fromString(string, platform)
    }


    /**
     * [SourceString] class parses string into [SourceToken]s
     * that are later being used to create shortcut keystroke keys
     *
     * Initializer splits tokens by [Key.Platform.defaultSeparatorRegex] and
     * [Key.Platform.keystrokeSeparatorRegex]
     */
    class SourceString(private val source: String, private val platform: Key.Platform) {
        /**
         * The string is split on keystroke separators first, then each part on default separators;
         * empty pieces are dropped, so leading, trailing or doubled separators add no tokens.
         */
        val tokens: List<SourceToken> =
            source
                .split(platform.keystrokeSeparatorRegex)
                .flatMap { it.split(platform.defaultSeparatorRegex) }
                .filter(String::isNotEmpty)
                .map { sourceToken ->
                    when {
                        // A piece is classed as a separator only when it exactly equals one of the
                        // platform's separator strings; anything else is a KeyToken.
                        platform.keySeparators.contains(sourceToken) -> SourceToken.KeySeparator(sourceToken)
                        platform.keystrokeSeparators.contains(sourceToken) -> SourceToken.KeystrokeSeparator(sourceToken)
                        else -> SourceToken.KeyToken(sourceToken)
                    }
                }

        override fun toString() = "SourceString(platform=$platform, tokens=$tokens)"
    }


    /**
     * Smallest part of [SourceString]
     *
     * @property value that can be key, key separator or keystroke separator
     */
    abstract class SourceToken(val value: String) {
        class KeyToken(value: String) : SourceToken(value)
        abstract class Separator(value: String) : SourceToken(value)
        class KeySeparator(value: String) : Separator(value)
        class KeystrokeSeparator(value: String) : Separator(value)

        override fun toString() = value
    }


    /**
     * [MappingResult] holds both source tokens and the keys they were mapped to.
     *
     * Class keeps original order of tokens.
     */
    class MappingResult(source: List<SourceToken>, result: List<Key>) {
        /**
         * Copies the inputs so later changes to the caller's lists, such as subList views over
         * tokens, do not change the mapping.
         */
        val source: List<SourceToken> = ArrayList(source)
        val result: List<Key> = ArrayList(result)
    }
}

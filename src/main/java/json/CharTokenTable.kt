/*
 * Builds the lexer's character-class table once, when the object is first used.
 */
package json

/**
 * The JSON lexer's token for each character code below 126 (AudioUtils.charToByte): 0 any other
 * character, 1 '"', 2 '\', 3 whitespace, 4 ',', 5 ':', 6 '{', 7 '}', 8 '[', 9 ']', 127 a control
 * character that may not appear outside a string.
 */
object CharTokenTable {
    val charToToken = ByteArray(126).also { table ->
        for (code in 0 until 0x20) table[code] = 127
        // This loop must come after the control-code loop: tab, newline and carriage return are
        // below 0x20, so it replaces their 127 with 3. For example, '\n' (10) ends as 3. Codes
        // never set stay 0, since a new ByteArray starts zeroed.
        for (ch in charArrayOf('\t', '\n', '\r', ' ')) table[ch.code] = 3
        table['"'.code] = 1
        table['\\'.code] = 2
        table[','.code] = 4
        table[':'.code] = 5
        table['{'.code] = 6
        table['}'.code] = 7
        table['['.code] = 8
        table[']'.code] = 9
    }
}

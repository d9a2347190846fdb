/*
 * Supplies the Pascal keyword regex, covering reserved words and type names, in place of the
 * GlobalPatterns one.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for Pascal.
 */
public class PascelPatterns extends GlobalPatterns {

  @Override
  public Pattern keywords() {
    // Only lowercase spellings are listed and no case-insensitive flag is passed, so "Begin" stays
    // uncolored. For "real48", "real" matches first, \b fails on "4", and backtracking reaches
    // "real48".
    return Pattern.compile("\\b(abs|addr|and|ansichar|ansistring|array|as|asm|begin|boolean|byte|cardinal|case|char|class|comp|const|constructor|currency|destructor|div|do|double|downto|else|end|except|exports|extended|false|file|finalization|finally|for|function|goto|if|implementation|in|inherited|int64|initialization|integer|interface|is|label|library|longint|longword|mod|nil|not|object|of|on|or|packed|pansichar|pansistring|pchar|pcurrency|pdatetime|pextended|pint64|pointer|private|procedure|program|property|pshortstring|pstring|pvariant|pwidechar|pwidestring|protected|public|published|raise|real|real48|record|repeat|set|shl|shortint|shortstring|shr|single|smallint|string|then|threadvar|to|true|try|type|unit|until|uses|val|var|varirnt|while|widechar|widestring|with|word|write|writeln|xor)\\b");
  }

}

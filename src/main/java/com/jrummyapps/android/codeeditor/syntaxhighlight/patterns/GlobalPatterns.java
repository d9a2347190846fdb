package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns shared by every language, and used alone for text of an unknown
 * language. It has no keywords and no variables; the language subclasses add them.
 */
public class GlobalPatterns implements LanguagePatterns {

  public Pattern bools() {
    return Pattern.compile("\\b(true|false)\\b");
  }

  public Pattern comments() {
    // Block comments may span lines. A "//" right after ':' (as in "http://") starts no comment.
    return Pattern.compile("/\\*(?:.|[\\n\\r])*?\\*/|(?<!:)//.*");
  }

  public Pattern keywords() {
    return null;
  }

  public Pattern numbers() {
    return Pattern.compile("\\b(0[xX][0-9a-fA-F]+|\\d*[.]?\\d+)\\b");
  }

  public Pattern operators() {
    return Pattern.compile("[-+*/%=<>!&|^~?:]");
  }

  public Pattern strings() {
    // A string ends at its line; a backslash escapes the next character.
    return Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'");
  }

  public Pattern symbols() {
    return Pattern.compile("[-!,()+*<>=.?;:{}\\[\\]&|%^~/]");
  }

  public Pattern variables() {
    return null;
  }

}

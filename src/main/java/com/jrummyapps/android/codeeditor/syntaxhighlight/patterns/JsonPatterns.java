package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for JSON.
 */
public class JsonPatterns extends GlobalPatterns {

  @Override
  public Pattern bools() {
    // null shares the boolean color.
    return Pattern.compile("\\b(true|false|null)\\b");
  }

  @Override
  public Pattern numbers() {
    return Pattern.compile("-?\\b\\d+(\\.\\d+)?([eE][+-]?\\d+)?\\b");
  }

  @Override
  public Pattern strings() {
    // JSON strings take double quotes only.
    return Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"");
  }

  @Override
  public Pattern symbols() {
    return Pattern.compile("[{}\\[\\],:]");
  }

}

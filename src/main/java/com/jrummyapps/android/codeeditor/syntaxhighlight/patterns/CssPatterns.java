/*
 * Replaces the GlobalPatterns comment and symbol regexes for CSS and adds attrs and values for
 * declarations.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for CSS.
 */
public class CssPatterns extends GlobalPatterns {

  public Pattern attrs() {
    return Pattern.compile("(.+?):(.+?);");
  }

  @Override
  public Pattern comments() {
    return Pattern.compile("/\\*(?:.|[\\n\\r])*?\\*/");
  }

  @Override
  public Pattern symbols() {
    return Pattern.compile("(!|,|\\(|\\)|\\+|\\-|\\*|<|>|=|\\.|\\?|;|:|\\{|\\}|\\[|\\])");
  }

  public Pattern values() {
    return Pattern.compile(":(.+?);");
  }

}

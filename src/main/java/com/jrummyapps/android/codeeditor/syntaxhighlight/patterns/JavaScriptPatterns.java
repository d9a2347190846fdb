/*
 * Supplies the JavaScript keyword regex for the keywords() slot of GlobalPatterns; true, false and
 * null are listed, so they take the keyword color.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for JavaScript.
 */
public class JavaScriptPatterns extends GlobalPatterns {

  @Override
  public Pattern keywords() {
    return Pattern.compile("\\b(break|case|catch|continue|default|delete|do|else|false|for|function|if|in|instanceof|new|null|return|super|switch|this|throw|true|try|typeof|var|while|with)\\b");
  }

}

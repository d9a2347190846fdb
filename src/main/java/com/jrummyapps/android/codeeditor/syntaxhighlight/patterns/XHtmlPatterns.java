package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for HTML, XHTML and XML markup.
 */
public class XHtmlPatterns extends GlobalPatterns {

  public Pattern attrs() {
    // An attribute name is the word right before '='.
    return Pattern.compile("[\\w:.-]+(?=\\s*=)");
  }

  @Override
  public Pattern comments() {
    return Pattern.compile("<!--(?:.|[\\n\\r])*?-->");
  }

  @Override
  public Pattern operators() {
    return Pattern.compile("=");
  }

  @Override
  public Pattern strings() {
    // Attribute values may span lines.
    return Pattern.compile("\"[^\"]*\"|'[^']*'");
  }

  public Pattern tagsClose() {
    return Pattern.compile("/?>|\\?>");
  }

  public Pattern tagsOpen() {
    // "<" with its tag name, as in "<div", "</div", "<?xml" and "<!DOCTYPE".
    return Pattern.compile("</?[!?]?[A-Za-z][\\w:.-]*");
  }

}

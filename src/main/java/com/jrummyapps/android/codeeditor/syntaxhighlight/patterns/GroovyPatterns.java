/*
 * Supplies the Groovy keyword regex in place of the GlobalPatterns one; words match whole and
 * case-sensitively, so "Class" or "classes" stay uncolored.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for Groovy.
 */
public class GroovyPatterns extends GlobalPatterns {

  @Override
  public Pattern keywords() {
    return Pattern.compile("\\b(as|assert|break|case|catch|class|continue|def|default|do|else|extends|finally|if|in|implements|import|instanceof|interface|new|package|property|return|switch|throw|throws|try|while|public|protected|private|static)\\b");
  }

}

package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for Java.
 */
public class JavaPatterns extends GlobalPatterns {

  public Pattern annotations() {
    return Pattern.compile("@[A-Za-z_][\\w.]*");
  }

  @Override
  public Pattern keywords() {
    return Pattern.compile("\\b(abstract|assert|boolean|break|byte|case|catch|char|class|const|continue|default|do|double|else|enum|extends|false|final|finally|float|for|goto|if|implements|import|instanceof|int|interface|long|native|new|null|package|private|protected|public|return|short|static|strictfp|super|switch|synchronized|this|throw|throws|transient|true|try|void|volatile|while)\\b");
  }

  @Override
  public Pattern numbers() {
    // Hex, decimal and floating point literals with their type suffix, e.g. 0xFF, 10L, 1.5e3f.
    return Pattern.compile("\\b(0[xX][0-9a-fA-F_]+[lL]?|\\d[\\d_]*(\\.\\d+)?([eE][+-]?\\d+)?[fFdDlL]?)\\b");
  }

}

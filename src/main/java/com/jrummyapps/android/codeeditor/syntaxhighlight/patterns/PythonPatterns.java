package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for Python.
 */
public class PythonPatterns extends GlobalPatterns {

  @Override
  public Pattern comments() {
    // Line comments, and triple-quoted strings, which Python code uses as block comments.
    return Pattern.compile("#.*|\"\"\"(?:.|[\\n\\r])*?\"\"\"|'''(?:.|[\\n\\r])*?'''");
  }

  @Override
  public Pattern keywords() {
    return Pattern.compile("\\b(False|None|True|and|as|assert|async|await|break|class|continue|def|del|elif|else|except|finally|for|from|global|if|import|in|is|lambda|nonlocal|not|or|pass|raise|return|try|while|with|yield)\\b");
  }

}

/*
 * Supplies the ActionScript keyword regex, overriding keywords() from GlobalPatterns.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for ActionScript.
 */
public class ActionScriptPatterns extends GlobalPatterns {

  @Override
  public Pattern keywords() {
    // ...rest sits outside the \b group because \b before its first dot would demand a word
    // character just before it, so "f(...rest)" could never match.
    return Pattern.compile("\\.\\.\\.rest\\b|\\b(-Infinity|Array|as|AS3|Boolean|break|case|catch|const|continue|Date|decodeURI|decodeURIComponent|default|delete|do|dynamic|each|else|encodeURI|encodeURIComponent|escape|extends|false|final|finally|flash_proxy|for|get|if|implements|import|in|include|Infinity|instanceof|int|internal|is|isFinite|isNaN|isXMLName|label|namespace|NaN|native|new|null|Null|Number|Object|object_proxy|override|parseFloat|parseInt|private|protected|public|return|set|static|String|super|switch|this|throw|true|try|typeof|uint|undefined|unescape|use|void|while|with)\\b");
  }

}

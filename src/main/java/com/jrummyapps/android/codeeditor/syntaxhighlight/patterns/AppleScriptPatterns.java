/*
 * Supplies the AppleScript keyword regex in place of the GlobalPatterns one.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for AppleScript.
 */
public class AppleScriptPatterns extends GlobalPatterns {

  @Override
  public Pattern keywords() {
    // No flags are passed, so matching is case-sensitive, and the \b on each side stops "the" from
    // matching inside "then".
    return Pattern.compile("\\b(after|before|beginning|continue|copy|each|end|every|from|return|get|global|in|local|named|of|set|some|that|the|then|times|to|where|whose|with|without|first|second|third|fourth|fifth|sixth|seventh|eighth|ninth|tenth|last|front|back|middle|activate|add|alias|AppleScript|ask|attachment|boolean|class|constant|delete|duplicate|empty|exists|false|id|integer|list|make|message|modal|modified|new|no|paragraph|pi|properties|quit|real|record|remove|rest|result|reveal|reverse|run|running|save|string|true|word|yes)\\b");
  }
}

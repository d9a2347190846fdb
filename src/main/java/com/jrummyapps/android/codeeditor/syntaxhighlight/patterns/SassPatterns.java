/*
 * Gives the Sass highlighter a single keyword pattern; every other pattern is inherited from
 * GlobalPatterns. The list holds CSS property names first and then value words, such as color
 * names and display, list-style and font values. Matching is on whole words and case-sensitive,
 * and each call compiles a new Pattern.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

public class SassPatterns extends GlobalPatterns {

    @Override
    public Pattern keywords() {
        // Because '-' is not a word character, the closing \b holds after any prefix that ends
        // before a hyphen, and the first listed alternative that fits wins. Longer names must
        // therefore come before their stems: "background-color" is listed ahead of "background",
        // and "list-style-image" ahead of "list-style", so each is highlighted as one word. For
        // the same reason "color" inside "$link-color" also matches. Names that occur twice, such
        // as "baseline", "top" and "right", change nothing, and upper-case forms such as "COLOR"
        // are not matched.
        return Pattern.compile("\\b(ascent|azimuth|background-attachment|background-color|background-image|background-position" +
                "|background-repeat|background|baseline|bbox|border-collapse|border-color|border-spacing|border-style|border-top" +
                "|border-right|border-bottom|border-left|border-top-color|border-right-color|border-bottom-color|border-left-color" +
                "|border-top-style|border-right-style|border-bottom-style|border-left-style|border-top-width|border-right-width" +
                "|border-bottom-width|border-left-width|border-width|border|bottom|cap-height|caption-side|centerline|clear|clip|color" +
                "|content|counter-increment|counter-reset|cue-after|cue-before|cue|cursor|definition-src|descent|direction|display" +
                "|elevation|empty-cells|float|font-size-adjust|font-family|font-size|font-stretch|font-style|font-variant|font-weight" +
                "|font|height|left|letter-spacing|line-height|list-style-image|list-style-position|list-style-type|list-style" +
                "|margin-top|margin-right|margin-bottom|margin-left|margin|marker-offset|marks|mathline|max-height|max-width|min-height" +
                "|min-width|orphans|outline-color|outline-style|outline-width|outline|overflow|padding-top|padding-right|padding-bottom" +
                "|padding-left|padding|page|page-break-after|page-break-before|page-break-inside|pause|pause-after|pause-before|pitch" +
                "|pitch-range|play-during|position|quotes|right|richness|size|slope|src|speak-header|speak-numeral|speak-punctuation" +
                "|speak|speech-rate|stemh|stemv|stress|table-layout|text-align|top|text-decoration|text-indent|text-shadow|text-transform" +
                "|unicode-bidi|unicode-range|units-per-em|vertical-align|visibility|voice-family|volume|white-space|widows|width|widths" +
                "|word-spacing|x-height|z-index|zoom|above|absolute|all|always|aqua|armenian|attr|aural|auto|avoid|baseline|behind" +
                "|below|bidi-override|black|blink|block|blue|bold|bolder|both|bottom|braille|capitalize|caption|center|center-left" +
                "|center-right|circle|close-quote|code|collapse|compact|condensed|continuous|counter|counters|crop|cross|crosshair" +
                "|cursive|dashed|decimal|decimal-leading-zero|digits|disc|dotted|double|embed|embossed|e-resize|expanded|extra-condensed" +
                "|extra-expanded|fantasy|far-left|far-right|fast|faster|fixed|format|fuchsia|gray|green|groove|handheld|hebrew|help|hidden" +
                "|hide|high|higher|icon|inline-table|inline|inset|inside|invert|italic|justify|landscape|large|larger|left-side|left" +
                "|leftwards|level|lighter|lime|line-through|list-item|local|loud|lower-alpha|lowercase|lower-greek|lower-latin|lower-roman" +
                "|lower|low|ltr|marker|maroon|medium|message-box|middle|mix|move|narrower|navy|ne-resize|no-close-quote|none|no-open-quote" +
                "|no-repeat|normal|nowrap|n-resize|nw-resize|oblique|olive|once|open-quote|outset|outside|overline|pointer|portrait|pre" +
                "|print|projection|purple|red|relative|repeat|repeat-x|repeat-y|rgb|ridge|right|right-side|rightwards|rtl|run-in|screen" +
                "|scroll|semi-condensed|semi-expanded|separate|se-resize|show|silent|silver|slower|slow|small|small-caps|small-caption" +
                "|smaller|soft|solid|speech|spell-out|square|s-resize|static|status-bar|sub|super|sw-resize|table-caption|table-cell" +
                "|table-column|table-column-group|table-footer-group|table-header-group|table-row|table-row-group|teal|text-bottom|text-top" +
                "|thick|thin|top|transparent|tty|tv|ultra-condensed|ultra-expanded|underline|upper-alpha|uppercase|upper-latin|upper-roman" +
                "|url|visible|wait|white|wider|w-resize|x-fast|x-high|x-large|x-loud|x-low|x-slow|x-small|x-soft|xx-large|xx-small|yellow)\\b");
    }

}

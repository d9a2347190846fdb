/*
 * Case-sensitive whole-word pattern for Ruby keywords and core class names; each call compiles a
 * new Pattern.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

public class RubyPatterns extends GlobalPatterns {

    @Override
    public Pattern keywords() {
        // ':' is not a word character, so "File::Stat" must stay ahead of "File" for the whole
        // name to match instead of only "File".
        return Pattern.compile("\\b(alias|and|BEGIN|begin|break|case|class|def|define_method|defined|do|each" +
                "|else|elsif|END|end|ensure|false|for|if|in|module|new|next|nil|not" +
                "|or|raise|redo|rescue|retry|return|self|super|then|throw|true|undef" +
                "|unless|until|when|while|yield|Array|Bignum|Binding|Class|Continuation|Dir" +
                "|Exception|FalseClass|File::Stat|File|Fixnum|Fload|Hash|Integer|IO|MatchData" +
                "|Method|Module|NilClass|Numeric|Object|Proc|Range|Regexp|String" +
                "|Struct::TMS|Symbol|ThreadGroup|Thread|Time|TrueClass)\\b");
    }

}

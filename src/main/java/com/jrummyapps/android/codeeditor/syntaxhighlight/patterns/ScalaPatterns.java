package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

public class ScalaPatterns extends GlobalPatterns {

    @Override
    public Pattern keywords() {
        // All entries are plain words, so list order never changes a match; "types" and "caseOf"
        // stay unmatched.
        return Pattern.compile("\\b(val|sealed|case|def|true|trait|implicit|forSome|import|match|object|null|finally" +
                "|super|override|try|lazy|for|var|catch|throw|type|extends|class|while|with|new|final|yield|abstract" +
                "|else|do|if|return|protected|private|this|package|false)\\b");
    }

}

/*
 * Property-file patterns: '#' comments, the '=' operator, the text after it, and numeric values.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

public class PropPatterns extends GlobalPatterns {

    public Pattern assignment() {
        return Pattern.compile("=.*");
    }

    @Override
    public Pattern comments() {
        return Pattern.compile("\\s#.*|^#.*");
    }

    @Override
    public Pattern numbers() {
        // The match includes the '=', so "port=8080" gives "=8080", while "port = 8080" fails the
        // \b after '='.
        return Pattern.compile("=\\b(\\d*[.]?\\d+)\\b");
    }

    @Override
    public Pattern operators() {
        return Pattern.compile("=");
    }

}

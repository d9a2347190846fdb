/*
 * A marker with no methods; implementing it makes a type Serializable.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.io.Serializable;

public interface LanguagePatterns extends Serializable {
}

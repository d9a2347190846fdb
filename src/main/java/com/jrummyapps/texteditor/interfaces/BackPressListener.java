/*
 * Declares one callback that reports whether a back press was handled.
 */
package com.jrummyapps.texteditor.interfaces;

public interface BackPressListener {

    public boolean onBackPressed();

}

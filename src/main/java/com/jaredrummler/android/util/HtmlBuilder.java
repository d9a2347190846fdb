/*
 * Appends escaped text and tags to one buffer while a stack records which tags are open. The font
 * and small(String) helpers open, write and close in one call, small() leaves its tag open for
 * later text, and build closes whatever is left before parsing.
 */
package com.jaredrummler.android.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Builds a small piece of HTML text and turns it into styled text. Text given to it is escaped.
 * <p>
 * Example: {@code new HtmlBuilder().small().font(Color.RED, "*").append("a.txt").close().build()}
 * gives a small red star before a small "a.txt".
 */
public class HtmlBuilder {

  private final StringBuilder html = new StringBuilder();
  /**
   * Names of the open tags, with the last one opened on top.
   */
  private final Deque<String> openTags = new ArrayDeque<>();

  /**
   * Opens a &lt;small&gt; tag that lasts until {@link #close()}.
   */
  public HtmlBuilder small() {
    return open("small", "");
  }

  /**
   * Adds small text.
   */
  public HtmlBuilder small(String text) {
    return small().append(text).close();
  }

  /**
   * Adds text in a color.
   */
  public HtmlBuilder font(@ColorInt int color, String text) {
    // The mask drops alpha, which the font tag cannot carry, so 0x80FF0000 becomes "#FF0000".
    String hex = String.format(Locale.ENGLISH, "#%06X", 0xFFFFFF & color);
    return open("font", " color=\"" + hex + "\"").append(text).close();
  }

  /**
   * Adds text.
   */
  public HtmlBuilder append(String text) {
    html.append(TextUtils.htmlEncode(text));
    return this;
  }

  /**
   * Closes the tag opened last. Does nothing when no tag is open.
   */
  public HtmlBuilder close() {
    if (!openTags.isEmpty()) {
      html.append("</").append(openTags.pop()).append('>');
    }
    return this;
  }

  private HtmlBuilder open(String tag, String attributes) {
    html.append('<').append(tag).append(attributes).append('>');
    openTags.push(tag);
    return this;
  }

  /**
   * The styled text, with tags still open closed at its end.
   */
  @SuppressWarnings("deprecation")
  public Spanned build() {
    // A copy is closed so that the buffer keeps its open tags and more can be added after build.
    // The deque iterates from the last tag pushed, so inner tags close first.
    StringBuilder closed = new StringBuilder(html);
    for (String tag : openTags) {
      closed.append("</").append(tag).append('>');
    }
    return Html.fromHtml(closed.toString());
  }
}

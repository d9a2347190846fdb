/*
 * Loads one colour theme from the test assets, picks highlighters by file name through
 * SyntaxHighlighter.getHighlighter and checks the spans they lay on sample text. assertColor finds
 * the first occurrence of a part and checks that the last colour span over it covers it fully with
 * the expected theme colour.
 */
package com.jrummyapps.android.codeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.robolectric.RuntimeEnvironment;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.BuildPropHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.GlobalHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.HtmlHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JavaHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JsonHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.ShellHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.GlobalPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyntaxHighlighterTest {

  private SyntaxColorTheme theme;

  @Before
  public void setUp() {
    // Reloaded before each test so every highlighter gets a newly read theme.
    theme = SyntaxColorTheme.fromAssets(
        RuntimeEnvironment.getApplication().getAssets(),
        "syntaxcolorthemes/notepadplusplus.json");
  }

  @Test
  public void picksHighlighterByExtension() {
    assertSame(BuildPropHighlighter.class, highlighter("build.prop").getClass());
    assertSame(JavaHighlighter.class, highlighter("Main.java").getClass());
    assertSame(JsonHighlighter.class, highlighter("a.json").getClass());
    assertSame(HtmlHighlighter.class, highlighter("index.html").getClass());
    assertSame(ShellHighlighter.class, highlighter("run.sh").getClass());
    SyntaxHighlighter unknown = highlighter("notes.xyz");
    // An unknown extension falls back to the global highlighter and patterns.
    assertSame(GlobalHighlighter.class, unknown.getClass());
    assertSame(GlobalPatterns.class, unknown.getPatterns().getClass());
  }

  @Test
  public void javaColorsKeywordStringAndComment() {
    Editable text = highlight("Main.java", "int s = \"a\"; // note\n");
    assertColor(theme.keyword, text, "int");
    assertColor(theme.string, text, "\"a\"");
    assertColor(theme.comment, text, "// note");
  }

  @Test
  public void shellColorsKeywordStringAndComment() {
    Editable text = highlight("run.sh", "echo 'hi'\n# done\n");
    assertColor(theme.keyword, text, "echo");
    assertColor(theme.string, text, "'hi'");
    assertColor(theme.comment, text, "# done");
  }

  @Test
  public void shellHereDocumentEndsAtItsDelimiter() {
    // Each here-document body should take the here-document colour, and highlighting must resume
    // after the delimiter, for both the quoted <<'EOF' form and the <<- form.
    Editable text = highlight("run.sh", "cat <<'EOF'\nhi\nEOF\necho a\ncat <<-END\nx\nEND\nexit\n");
    // "hi" first occurs in the first body, so that is where it is checked.
    assertColor(theme.hereQ, text, "hi");
    assertColor(theme.keyword, text, "echo");
    assertColor(theme.keyword, text, "exit");
  }

  @Test
  public void propColorsBoolAndComment() {
    Editable text = highlight("build.prop", "# props\nro.debuggable=true\n");
    assertColor(theme.comment, text, "# props");
    assertColor(theme.bool, text, "true");
    // The = between key and value is a symbol.
    assertColor(theme.symbol, text, "=");
  }

  @Test
  public void jsonColorsStringNumberAndBool() {
    Editable text = highlight("a.json", "{\"k\": 12, \"b\": false}");
    assertColor(theme.string, text, "\"k\"");
    assertColor(theme.number, text, "12");
    assertColor(theme.bool, text, "false");
  }

  @Test
  public void htmlColorsTagAttributeStringAndComment() {
    Editable text = highlight("index.html", "<a href=\"x\">y</a><!-- c -->");
    assertColor(theme.tagBegin, text, "<a");
    assertColor(theme.attribute, text, "href");
    assertColor(theme.string, text, "\"x\"");
    assertColor(theme.comment, text, "<!-- c -->");
  }

  @Test
  public void unknownExtensionColorsStringsAndCommentsButNoKeywords() {
    Editable text = highlight("notes.xyz", "int \"s\" /* c */");
    // Not even a default-coloured span may touch "int".
    assertEquals(0, spansOn(text, "int").length);
    assertColor(theme.string, text, "\"s\"");
    assertColor(theme.comment, text, "/* c */");
  }

  @Test
  public void highlighterFromParcelStillHighlights() {
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(highlighter("Main.java"), 0);
    // The parcel is rewound to its start before reading back.
    parcel.setDataPosition(0);
    SyntaxHighlighter restored = parcel.readParcelable(SyntaxHighlighter.class.getClassLoader());
    parcel.recycle();
    // The restored highlighter must still colour keywords with the theme's colour, so its theme
    // and patterns survive the parcel.
    Editable text = restored.highlight(new SpannableStringBuilder("return 1;"));
    assertColor(theme.keyword, text, "return");
  }

  private SyntaxHighlighter highlighter(String name) {
    // The directory is the same for all, so only the name differs between tests.
    return SyntaxHighlighter.getHighlighter(theme, new File("/sdcard/" + name));
  }

  private Editable highlight(String name, String text) {
    return highlighter(name).highlight(new SpannableStringBuilder(text));
  }

  private static ForegroundColorSpan[] spansOn(Editable text, String part) {
    // The first occurrence only; parts are chosen to occur first where they are checked.
    int start = text.toString().indexOf(part);
    // The part is the message, so a missing part is named in the failure.
    assertTrue(part, start >= 0);
    // getSpans returns every span that overlaps the range, not just those covering it.
    return text.getSpans(start, start + part.length(), ForegroundColorSpan.class);
  }

  /** The last span set over the part covers all of it and has the attribute's colour. */
  private static void assertColor(ThemeAttribute attribute, Editable text, String part) {
    int start = text.toString().indexOf(part);
    ForegroundColorSpan[] spans = spansOn(text, part);
    assertTrue("no colour on " + part, spans.length > 0);
    ForegroundColorSpan span = spans[spans.length - 1];
    // Checked first, since unboxing a null foreground would throw before the comparison.
    assertNotNull(attribute.foreground);
    assertEquals(part, (int) attribute.foreground, span.getForegroundColor());
    // A span that covers only part of the text fails here.
    assertTrue(part, text.getSpanStart(span) <= start
        && text.getSpanEnd(span) >= start + part.length());
  }
}

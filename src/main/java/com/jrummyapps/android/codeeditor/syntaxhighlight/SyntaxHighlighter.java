package com.jrummyapps.android.codeeditor.syntaxhighlight;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.BuildPropHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.CssHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.GlobalHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.HtmlHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JavaHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JsonHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.ShellHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.ActionScriptPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.AppleScriptPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.CPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.CSharpPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.ColdFusionPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.GlobalPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.GroovyPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.JavaScriptPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.LanguagePatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.PascelPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.PerlPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.PhpPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.PowerShellPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.PythonPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.RubyPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.SassPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.ScalaPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.SqlPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.VisualBasicPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import java.io.File;

/**
 * Base for language highlighters: holds a color theme, the language patterns and the extension it
 * was chosen for, and can be written to a Parcel.
 */
public abstract class SyntaxHighlighter<Patterns extends LanguagePatterns> implements Parcelable {

    /**
     * Read once when the class loads; true on API 23 and later.
     */
    protected static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * May be null when built through the public constructor.
     */
    protected final String extension;
    protected SyntaxColorTheme theme;
    protected Patterns patterns;


    /**
     * The extension is set first because setThemeAndPatterns is overridable; an override runs here
     * before the subclass's own field initializers, so it sees them unset.
     */
    public SyntaxHighlighter(@NonNull SyntaxColorTheme theme, @NonNull Patterns patterns, @Nullable String extension) {
        this.extension = extension;
        setThemeAndPatterns(theme, patterns);
    }

    /**
     * Gets a {@link SyntaxHighlighter} for the given file.
     *
     * @param theme internal syntax highlighting color theme
     * @param file  the file to be edited
     * @return a {@link SyntaxHighlighter} for the given file extension
     */
    @NonNull
    public static SyntaxHighlighter getHighlighter(@NonNull SyntaxColorTheme theme,
                                                  @NonNull File file) {
        // getName drops the directory part, so dots in folder names are not read as an extension.
        String name = file.getName();
        // The last dot wins: "backup.tar.sh" gives "sh". A dot at index 0 is not taken as a
        // separator, so ".bashrc" and "Makefile" both give "", as does "file.".
        int i = name.lastIndexOf(".");
        String ext = i > 0 ? name.substring(i + 1) : "";
        return getHighlighter(theme, ext);
    }

    /**
     * Gets a {@link SyntaxHighlighter} for the given file extension.
     *
     * @param theme     internal syntax highlighting color theme
     * @param extension the extension or language of the file to highlight
     * @return a {@link SyntaxHighlighter} for the given file extension
     */
    @NonNull
    public static SyntaxHighlighter getHighlighter(@NonNull SyntaxColorTheme theme,
                                                   @NonNull String extension) {
        // Matching is exact and case-sensitive, so "JAVA" falls to the default; a null extension
        // throws NullPointerException. Anything unlisted, including "", gets GlobalPatterns.
        switch (extension) {
            case "as":
                return new GlobalHighlighter(theme, new ActionScriptPatterns(), extension);

            case "applescript":
            case "scpt":
                return new GlobalHighlighter(theme, new AppleScriptPatterns(), extension);

            case "c":
            case "cpp":
                return new GlobalHighlighter(theme, new CPatterns(), extension);

            case "cs":
                return new GlobalHighlighter(theme, new CSharpPatterns(), extension);

            case "css":
                return new CssHighlighter(theme, extension);

            case "cfm":
            case "cfml":
                return new GlobalHighlighter(theme, new ColdFusionPatterns(), extension);

            case "conf":
            case "prop":
            case "properties":
                return new BuildPropHighlighter(theme, extension);

            case "groovy":
                return new GlobalHighlighter(theme, new GroovyPatterns(), extension);

            case "htm":
            case "html":
            case "rss":
            case "svg":
            case "xhtm":
            case "xhtml":
            case "xml":
                return new HtmlHighlighter(theme, extension);

            case "es":
            case "js":
                return new GlobalHighlighter(theme, new JavaScriptPatterns(), extension);

            case "java":
                return new JavaHighlighter(theme, extension);

            case "json":
                return new JsonHighlighter(theme, extension);

            case "pl":
            case "plx":
                return new GlobalHighlighter(theme, new PerlPatterns(), extension);

            case "php":
            case "php3":
            case "php4":
            case "php5":
            case "phps":
            case "phtml":
                return new GlobalHighlighter(theme, new PhpPatterns(), extension);

            case "pas":
            case "pascal":
                return new GlobalHighlighter(theme, new PascelPatterns(), extension);

            case "ps1":
                return new GlobalHighlighter(theme, new PowerShellPatterns(), extension);

            case "py":
                return new GlobalHighlighter(theme, new PythonPatterns(), extension);

            case "rb":
            case "rbw":
                return new GlobalHighlighter(theme, new RubyPatterns(), extension);

            case "rc":
            case "sh":
            case "bsh":
                return new ShellHighlighter(theme, extension);

            case "sass":
            case "scss":
                return new GlobalHighlighter(theme, new SassPatterns(), extension);

            case "scl":
            case "scala":
                return new GlobalHighlighter(theme, new ScalaPatterns(), extension);

            case "sql":
                return new GlobalHighlighter(theme, new SqlPatterns(), extension);

            case "vb":
            case "vbs":
                return new GlobalHighlighter(theme, new VisualBasicPatterns(), extension);

            default:
                return new GlobalHighlighter(theme, new GlobalPatterns(), extension);
        }
    }

    /**
     * Remove {@link CharacterStyle}s that match the specified class from an {@link Editable}.
     *
     * @param editable the {@link Editable} from which to remove the spans
     * @param type     class of style to remove from the text
     */
    public static void removeSpans(Editable editable,
                                   Class<? extends CharacterStyle> type) {
        // getSpans returns an array, so removing spans while looping over it does not change what
        // is iterated.
        CharacterStyle[] spans = editable.getSpans(0, editable.length(), type);
        for (CharacterStyle span : spans) {
            editable.removeSpan(span);
        }
    }

    /**
     * Remove {@link CharacterStyle}s that match the specified class within a range of an {@link Editable}.
     *
     * @param editable   the {@link Editable} from which to remove the spans
     * @param queryStart the start of the range to match
     * @param queryEnd   the end of the range to match
     * @param type       class of style to remove from the text
     */
    public static void removeSpans(Editable editable,
                                   int queryStart,
                                   int queryEnd,
                                   Class<? extends CharacterStyle> type) {
        // Spans that overlap the range are removed whole, including any part lying outside it.
        CharacterStyle[] spans = editable.getSpans(queryStart, queryEnd, type);
        for (CharacterStyle span : spans) {
            editable.removeSpan(span);
        }
    }

    /**
     * Sets the {@link SyntaxColorTheme} and {@link LanguagePatterns}.
     *
     * @param theme    the color theme
     * @param patterns the language patterns
     */
    @CallSuper
    protected void setThemeAndPatterns(SyntaxColorTheme theme,
                                       Patterns patterns) {
        // Subclasses override this to rebuild state from the theme or patterns and must call super
        // so these fields stay current.
        this.patterns = patterns;
        this.theme = theme;
        initHighlighters(theme, patterns);
    }

    /**
     * Called from {@link #setThemeAndPatterns} once the fields are set; subclasses build their
     * pattern highlighters from the theme and patterns here.
     *
     * @param theme    the color theme
     * @param patterns the language patterns
     */
    @CallSuper
    protected void initHighlighters(SyntaxColorTheme theme,
                                    Patterns patterns) {
    }

    /**
     * Clears any highlighting from the editable by removing spans.
     *
     * @param editable the editable object
     * @return the cleared highlighted editable
     */
    public Editable clear(@NonNull Editable editable) {
        // Only these three span types are cleared; any other span on the text is left in place.
        removeSpans(editable, ForegroundColorSpan.class);
        removeSpans(editable, BackgroundColorSpan.class);
        removeSpans(editable, TypefaceSpan.class);
        return editable;
    }

    /**
     * Performs highlighting on the text. The base implementation only clears existing highlighting.
     *
     * @param text the editable text
     */
    @CallSuper
    public Editable highlight(Editable text) {
        // Overrides call this first so old spans are gone before new ones are added; otherwise
        // each rehighlight would stack spans on top of the last.
        return clear(text);
    }

    /**
     * Set a different {@link SyntaxColorTheme}
     *
     * @param theme the new {@link SyntaxColorTheme}
     */
    public void setTheme(@NonNull SyntaxColorTheme theme) {
        // Goes through setThemeAndPatterns with the current patterns so overrides react to the
        // theme change too.
        setThemeAndPatterns(theme, patterns);
    }

    // -------------------------------------------------------------------------------------------------------------- \\
    // -------------------------------------------- Accessor Methods ------------------------------------------------ \\
    // -------------------------------------------------------------------------------------------------------------- \\

    public String getExtension() {
        return extension;
    }

    public Patterns getPatterns() {
        return patterns;
    }

    public SyntaxColorTheme getTheme() {
        return theme;
    }

    // -------------------------------------------------------------------------------------------------------------- \\
    // ------------------------------------------------ Parcelable -------------------------------------------------- \\
    // -------------------------------------------------------------------------------------------------------------- \\

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest,
                                        int flags) {
        // Write order must match the reading order in SyntaxHighlighter(Parcel): extension, theme,
        // then patterns.
        dest.writeString(this.extension);
        dest.writeParcelable(this.theme, flags);
        // Patterns are written with Java serialization, so LanguagePatterns implementations must
        // be Serializable.
        dest.writeSerializable(this.patterns);
    }

    /**
     * Goes through setThemeAndPatterns, so a restored highlighter rebuilds its pattern highlighters.
     */
    protected SyntaxHighlighter(Parcel in) {
        this.extension = in.readString();
        setThemeAndPatterns(in.<SyntaxColorTheme>readParcelable(SyntaxColorTheme.class.getClassLoader()),
                (Patterns) in.readSerializable());
    }

}

/*
 * Colours Java source in an Editable using JavaPatterns, plus a class-name pass built from the
 * text itself. highlight runs the base SyntaxHighlighter pass, then class names, operators,
 * numbers, keywords, annotations, strings and comments, in that order. ClassNameHighlighter has no
 * fixed pattern. On each call it compiles one from a built-in list of type names, the simple names
 * of the text's imports and the names after "class ", and it leaves the import block uncoloured.
 * Strings and comments come last and get setRemovePreviousSpans.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.patterns.JavaPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaHighlighter extends SyntaxHighlighter<JavaPatterns> {

  private PatternHighlighter annotations;
  private PatternHighlighter classes;
  private PatternHighlighter comments;
  private PatternHighlighter keywords;
  private PatternHighlighter numbers;
  private PatternHighlighter operators;
  private PatternHighlighter strings;

  public JavaHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String extension) {
    super(theme, new JavaPatterns(), extension);
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme theme, JavaPatterns patterns) {
    super.initHighlighters(theme, patterns);
    annotations = new PatternHighlighter(theme.annotation, patterns.annotations());
    // The class-name pass takes only a colour; its regex is rebuilt from the text on every
    // highlight call.
    classes = new ClassNameHighlighter(theme.classname);
    comments = new PatternHighlighter(theme.comment, patterns.comments())
        .setRemovePreviousSpans(isMarshmallowOrLater);
    keywords = new PatternHighlighter(theme.keyword, patterns.keywords());
    numbers = new PatternHighlighter(theme.number, patterns.numbers());
    operators = new PatternHighlighter(theme.operator, patterns.operators());
    // Strings and comments take setRemovePreviousSpans from the isMarshmallowOrLater flag; the
    // other passes do not.
    strings = new PatternHighlighter(theme.string, patterns.strings())
        .setRemovePreviousSpans(isMarshmallowOrLater);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    // Class names run first, so any keyword, string or comment pass matching the same characters
    // is applied after them. A type name inside a string or comment is therefore marked again by
    // those later passes.
    classes.highlight(editable);
    operators.highlight(editable);
    numbers.highlight(editable);
    keywords.highlight(editable);
    annotations.highlight(editable);
    strings.highlight(editable);
    comments.highlight(editable);
    return editable;
  }

  /**
   * Colours type names with a regex assembled on each call, because the names to colour include
   * those imported or declared in the current text.
   */
  private static class ClassNameHighlighter extends PatternHighlighter {

    /**
     * Built-in type names are joined by '|' so they drop straight into the alternation that
     * getPattern wraps in word boundaries.
     */
    private static final String CLASSNAMES =
        "AbsListView|ActionBar|Activity|Adapter|AdapterView|AlarmManager|AlertDialog|Animation|AnimationListener|AnimationSet|" +
            "AnimationUtils|Animator|Application|ApplicationInfo|Array|ArrayIndexOutOfBoundsException|ArrayList|Arrays|ArrayStoreException|ArrayType|" +
            "AssertionError|AsyncHandler|AtomicBoolean|AtomicInteger|AtomicIntegerArray|AtomicIntegerFieldUpdater|AtomicLong|AtomicLongArray|" +
            "AtomicLongFieldUpdater|AtomicMarkableReference|AtomicMoveNotSupportedException|AtomicReference|AtomicReferenceArray|" +
            "AtomicReferenceFieldUpdater|AtomicStampedReference|Attr|Attribute|Attributes|BackgroundColorSpan|BackupAgent|BackupManager|" +
            "Base64|BaseAdapter|BigDecimal|BigInteger|Bitmap|BitmapDrawable|BitmapFactory|Boolean|Buffer|BufferedInputStream|BufferedOutputStream|" +
            "BufferedReader|BufferedWriter|Byte|ByteArrayInputStream|ByteArrayOutputStream|ByteBuffer|Calendar|Callable|CallableStatement|" +
            "Callback|CallbackHandler|CallSite|Canvas|Certificate|Character|Characters|Charset|CharSequence|CharsetDecoder|CharsetEncoder|" +
            "CharsetProvider|Cipher|CipherInputStream|CipherOutputStream|Class|ClassCastException|ClassLoader|Clipboard|Cloneable|Closeable|" +
            "Collection|Collections|Color|Comparable|Comparator|Component|Configuration|ContentProvider|Context|Cursor|Date|DateFormat|" +
            "DateFormatter|DateUtils|DecimalFormat|Dialog|Double|Drawable|EditText|Element|Enum|Enumeration|EnumMap|EnumSet|Environment|" +
            "EOFException|Exception|Executor|Field|File|FileReader|Files|FileWriter|Float|Format|Formatter|FragmentActivity|" +
            "GestureDetectory|GridLayout|GridView|GZIPInputStream|GZIPOutputStream|Handler|HandlerHorizontalScrollView|HashMap|HashSet|" +
            "Hashtable|Html|HttpRequest|HttpURLException|IBinder|IllegalArgumentException|InputMethod|InputStream|InputStreamReader|Integer|" +
            "Intent|IntentFilter|IOException|Iterable|JarEntry|JarException|JarFile|JarInputStream|JarOutputStream|JobInfo|JSONArray|" +
            "JSONException|JSONObject|JsonReader|JsonWriter|Keyboard|LayoutParams|LayoutParams|LinkedList|Linkify|ListView|LoaderManager|" +
            "Locale|Log|Long|Looper|Map|Matcher|Matcher|Math|Media|MediaPlayer|Menu|NumberFormat|NumberFormatException|Object|Objects|" +
            "OnClickListener|OnKeyListener|OnTouchListener|OutputStream|OutputStreamWriter|PackageInfo|PackageManager|PagerAdapter|" +
            "PagerTabStrip|Paint|Parcelable|Point|PointF|Popup|PopupMenu|PopupMenu|PopupWindow|Preferences|PreferenceScreen|Process|R.id|" +
            "R.layout|R.menu|R.mipmap|R.string|R.style|R.styleable|R.xml|RadioButton|RadioGroup|RandomAccessFile|RatingBar|RectF|RecyclerView|" +
            "RemoteView|RSAKey|Runnable|RunTime|RuntimeException|Scanner|ScrollView|SearchBar|SearchView|SecurityException|Service|Set|Settings|" +
            "Shader|Short|Signature|SimpleAdapter|Socket|String|StringBuffer|StringBufferInputStream|StringBuilder|StringWriter|Switch|" +
            "SwitchCompat|System|TabHost|TextUtils|TextView|Thread|Throwable|Timer|TimeUtils|Toast|ToggleButton|Toolbar|Uri|URI|URI|URL|Util|" +
            "UUID|View|Void|WebViewZipEntry|ZipError|ZipException|ZipFile|ZipInputStream|ZipOutputStream";
    /**
     * Matches single-line imports made only of letters and dots, such as "import java.util.List;".
     * Imports with digits, underscores or '*' in them do not match.
     */
    private static final Pattern IMPORTS = Pattern.compile("import [A-Za-z\\.]*;");
    /**
     * Matches "class " followed by letters; those letters are taken as a declared type name.
     */
    private static final Pattern INNER_CLASSES = Pattern.compile("class [A-Za-z]*");
    /**
     * End offset of the last import match. Names ending before it are not coloured, which leaves
     * the import block plain. The value is reset on each call.
     */
    private int endImportsIndex;

    ClassNameHighlighter(ThemeAttribute theme) {
      // The inherited pattern is null because highlight below builds its own regex and never uses
      // it.
      super(theme, null);
    }

    /**
     * Builds "\b(" + built-in names + imported names + class names + ")\b". As a side effect it
     * records endImportsIndex, so it must run before the loop in highlight reads that field.
     */
    private Pattern getPattern(Editable editable) {
      StringBuilder sb = new StringBuilder();
      sb.append("\\b(");
      sb.append(CLASSNAMES);
      String editableString = editable.toString();
      Matcher m = IMPORTS.matcher(editable);
      endImportsIndex = 0;
      while (m.find()) {
        try {
          // For "import java.util.List;", the text after the last '.' and before the ';' is
          // "List". It is appended as "|List", and endImportsIndex moves to the end of that
          // import.
          String imports = editableString.substring(m.start(), m.end());
          if (imports.contains(" static ")) {
            continue;
          }
          imports = imports
              .substring(imports.lastIndexOf(".") + 1, imports.length() - 1);
          sb.append('|').append(imports);
          endImportsIndex = m.end();
        } catch (Exception ignored) {
        }
      }
      m = INNER_CLASSES.matcher(editable);
      while (m.find()) {
        try {
          // The offset 6 skips "class ", so "class Foo" adds "|Foo".
          String match = editableString.substring(m.start() + 6, m.end());
          sb.append('|').append(match);
        } catch (IndexOutOfBoundsException ignored) {
        }
      }
      // The word boundaries stop a listed name from matching inside a longer identifier: "Map" is
      // not coloured inside "HashMapper".
      sb.append(")\\b");
      // The pattern is compiled fresh on every call, so its size grows with the number of imports
      // and class declarations in the text.
      return Pattern.compile(sb.toString());
    }

    @Override
    public void highlight(Editable editable) {
      Matcher m = getPattern(editable).matcher(editable);
      while (m.find()) {
        // Names ending before the last import are skipped. If the imports end at offset 120, a
        // "List" ending at 80 stays plain, while one ending at 200 is coloured.
        if (m.end() < endImportsIndex) {
          continue;
        }
        highlight(editable, m.start(), m.end());
      }
    }
  }

  /**
   * CREATOR rebuilds a JavaHighlighter from a Parcel through the protected constructor.
   */
  public static final Parcelable.Creator<JavaHighlighter> CREATOR =
      new Parcelable.Creator<JavaHighlighter>() {
        public JavaHighlighter createFromParcel(Parcel source) {
          return new JavaHighlighter(source);
        }

        public JavaHighlighter[] newArray(int size) {
          return new JavaHighlighter[size];
        }
      };

  protected JavaHighlighter(Parcel in) {
    super(in);
  }
}

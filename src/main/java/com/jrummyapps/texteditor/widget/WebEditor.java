package com.jrummyapps.texteditor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jrummyapps.android.codeeditor.prefs.CodeEditorPrefs;
import com.jrummyapps.texteditor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Editor that renders text through an HTML template and draws a fast scroller over the page.
 */
public class WebEditor extends WebView {

  /**
   * Shared by all instances and read from assets only once.
   */
  private static String template;
  private static final String TEXTEDITOR_TEMPLATE = "html/texteditor_template.html";

  private String fontFamily;
  private int textColor;
  private int textSize;

  private CodeEditorPrefs preferences;
  private WebViewFastScroller scroller;

  /**
   * The interface that communicates with the javascript in the {@link WebEditor}.
   * This is used to detect when text in the WebView has changed.
   */
  public interface EditableInterface {
    @JavascriptInterface
    void onTextChanged();
  }

  public WebEditor(Context context) {
    super(context);
    init(context, null);
  }

  public WebEditor(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public WebEditor(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public int getTextSize() {
    return textSize;
  }

  /**
   * Any read failure throws, and the template stays null, so the next call retries.
   */
  private static String getTemplate(Context context) {
    if (template == null) {
      InputStream is = null;
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      try {
        is = context.getAssets().open(TEXTEDITOR_TEMPLATE);
        int read;
        while ((read = is.read(buffer)) != -1) {
          result.write(buffer, 0, read);
        }
      } catch (Exception e) {
        throw new RuntimeException("Error reading asset file. Are you sure it is included in the APK?");
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException ignored) {
          }
        }
      }
      // Decodes with the platform default charset.
      template = result.toString();
    }
    return template;
  }

  /**
   * All initialization for the WebView is done in this method.
   * This method is called in each constructor.
   *
   * @param context the context used to create the view
   * @param attrs   the attributes set in the xml
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void init(Context context, AttributeSet attrs) {
    preferences = new CodeEditorPrefs(context);
    scroller = new WebViewFastScroller(this);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CodeEditor);
    fontFamily = a.getString(R.styleable.CodeEditor_codeeditor_font_family);
    // An XML attribute wins over the saved preference.
    textSize = a.getInt(R.styleable.CodeEditor_codeeditor_text_size, preferences.getWebViewTextSize());
    a.recycle();

    // A missing or empty XML font falls back to the saved preference.
    if (TextUtils.isEmpty(fontFamily)) {
      fontFamily = preferences.getFontFamily();
    }

    requestFocus(View.FOCUS_DOWN);

    final WebSettings settings = getSettings();
    settings.setSaveFormData(false);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    // Needed for the javascript: calls below and the "editable" interface.
    settings.setJavaScriptEnabled(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    // These overrides can run from the superclass constructor, before init() assigns scroller.
    if (scroller != null) {
      int scrollY = getScrollY();
      // The canvas is in scrolled content coordinates. Translating by scrollY keeps the scroller
      // on screen. For example, at scrollY 300 it draws at content y 300, the visible top.
      if (scrollY != 0) {
        int restoreCount = canvas.save();
        canvas.translate(0, scrollY);
        scroller.draw(canvas);
        canvas.restoreToCount(restoreCount);
      } else {
        scroller.draw(canvas);
      }
    }
  }

  /**
   * Set the JavaScript interface for the WebEditor.
   *
   * @param editableInterface the interface that handles the tracking of text changes
   */
  @SuppressLint("AddJavascriptInterface")
  public void setEditableInterface(EditableInterface editableInterface) {
    // Page scripts reach it as "editable". Only @JavascriptInterface methods are callable.
    addJavascriptInterface(editableInterface, "editable");
  }

  /***
   * {@inheritDoc}
   */
  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

    // Replace the variation with the web password one so the keyboard offers no suggestions
    int clearMask = InputType.TYPE_MASK_VARIATION;
    int setMask = InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;

    // Clearing all variation bits first makes the OR yield exactly the web password variation, not
    // a mix with the previous one.
    outAttrs.inputType &= ~clearMask;
    outAttrs.inputType |= setMask;

    return inputConnection;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scroller != null) {
      scroller.onScroll(t);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
    if (scroller != null) {
      scroller.onSizeChanged(w, h, ow, oh);
    }
  }

  /**
   * Set the font family to be used in the WebView.
   *
   * @param fontFamily the font family of the WebView text
   */
  public void setFontFamily(String fontFamily) {
    // Applies to the loaded page without reloading, then persists and stores the font for the next
    // setText().
    loadUrl(String.format("javascript:setFontFamily('%s');", fontFamily));
    preferences.setFontFamily(fontFamily);
    this.fontFamily = fontFamily;
  }

  /**
   * Sets the editor text.
   *
   * @param text the text to display in the WebView
   */
  public void setText(CharSequence text) {
    String template = getTemplate(getContext());
    // Alpha is dropped: 0x80FF0000 gives "#FF0000". Before setTextColor(), the color is 0 and
    // gives "#000000".
    String textColor = String.format("#%06X", (0xFFFFFF & this.textColor));
    String textSize = String.valueOf(this.textSize);
    String escapedText;

    try {
      // "&" must be replaced before "<", or the new "&lt;" would become "&amp;lt;". For example,
      // "a<b&c" gives "a&lt;b&amp;c".
      escapedText = text.toString().replace("&", "&amp;").replace("<", "&lt;");
    } catch (Throwable th) {
      escapedText = text.toString();
      th.printStackTrace();
    }

    // The template takes color, size, font and text in that order. Any literal % in it must be
    // written as %%.
    String html = String.format(template, textColor, textSize, fontFamily, escapedText);
    loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
  }

  /**
   * Set the color of the text displayed in the WebView.
   *
   * @param color the text color
   */
  public void setTextColor(int color) {
    // Changes only the current page. The stored value is used on the next setText() and, unlike
    // size and font, is not persisted.
    loadUrl(String.format("javascript:setFontColor('%s');", String.format("#%06X", (0xFFFFFF & color))));
    textColor = color;
  }

  /**
   * Set the size of the text displayed in the WebView.
   *
   * @param size the size of the text
   */
  public void setTextSize(int size) {
    // Locale.ENGLISH keeps %d as ASCII digits in every locale.
    loadUrl(String.format(Locale.ENGLISH, "javascript:setTextSize(%d);", size));
    preferences.setWebViewTextSize(size);
    textSize = size;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVerticalScrollbarPosition(int position) {
    super.setVerticalScrollbarPosition(position);
    if (scroller != null) {
      scroller.setScrollbarPosition(position);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The scroller sees the event first; if it takes it, the WebView does not.
    return scroller != null && scroller.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return scroller != null && scroller.onTouchEvent(ev) || super.onTouchEvent(ev);
  }
}

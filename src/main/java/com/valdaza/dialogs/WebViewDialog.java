/*
 * Collects dialog settings in fields through chained setters that return the builder, then
 * create() builds a titleless Dialog from the dialog_webview layout, looks up its views and has
 * init() push every stored value onto them. The void setters such as setBackgroundImage() or
 * setPositiveButtonText(String) work on those looked-up views, so they need create() to have run.
 * The web view gets a URL, an HTML file path or raw HTML markup; the three optional buttons and
 * their dividers are shown or hidden by how many have text. show() and create() build a new Dialog
 * on each call, and mDialog keeps only the latest one.
 */
package com.valdaza.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a dialog with a {@link WebView WebView}, a title bar and no buttons by default.
 * 
 */
public class WebViewDialog {
	private Context mContext;
	/**
	 * Most recent dialog built by create(). It is null until then and is replaced on every later
	 * create() call.
	 */
	Dialog mDialog;
	private int mDialogTheme;
	private Typeface titleFont;
	private Typeface mainFont;
	private String url;
	
	private ImageView titleIcon;
	private TextView titleText;
	private ProgressBar progressBar;
	private WebView webView;
	
	private String positiveButtonText;
	private Button positiveButton;
	OnClickListener positiveButtonClickListener;
	private String neutralButtonText;
	private Button neutralButton;
	OnClickListener neutralButtonClickListener;
	private String negativeButtonText;
	private Button negativeButton;
	OnClickListener negativeButtonClickListener;
	private OnCancelListener onCancelListener;
	private OnKeyListener onKeyListener;
	
	/**
	 * -1 means no resource was set. setBackgroundImage() prefers backgroundImage over this when
	 * both are set.
	 */
	private int backgroundResource = -1;
	private Drawable backgroundImage;
	/**
	 * -1 keeps the layout's own button backgrounds.
	 */
	private int buttonBackground = -1;
	/**
	 * Used only when a url is set. The default 0 is a fully transparent ARGB colour in Android.
	 */
	private int webViewBackgroundColor = 0;
	
	private Drawable dialogIcon;
	private String dialogTitle;
	private boolean showProgress;
	/**
	 * When true, links followed in the web view load inside it (see setWebView).
	 */
	private boolean overrideLoading;
	private boolean isCancelable = true;
	private boolean canceledOnTouchOutside;
	
	/**
	 * Builder for a dialog with the default theme
	 * 
	 * @param context
	 *            The parent context
	 */
	public WebViewDialog(Context context) {
		// Picks the Holo-based style on API 11 (Honeycomb) and later, and the older style below
		// that.
		this(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
				R.style.Dialog_Holo : R.style.Dialog);
	}

	/**
	 * Builder for a dialog with a custom theme
	 * 
	 * @param context
	 *            The parent context
	 * @param dialogTheme
	 *            The theme to use
	 */
	public WebViewDialog(Context context, int dialogTheme) {
		// Nothing is built here; views exist only after create().
		mContext = context;
		mDialogTheme = dialogTheme;
	}

	/**
	 * Apply all the values and listeners to the created dialog
	 */
	private void init() {
		// Every step reads views looked up in create(), so this runs only after those lookups.
		// Order matters for the title: setMainFont() sets the title typeface, then setTitleFont()
		// replaces it when a separate title font exists.
		this.setBackgroundImage();
		this.setButtonBackground();
		this.setMainFont();
		this.setTitleFont();
		this.setTitleIcon(dialogIcon);
		this.setTitleText(dialogTitle);
		this.setTitleProgress(showProgress);
		this.setWebView(url, overrideLoading);
		this.setupButtons();
		this.setKeyListener();
		this.setCancelListener();
	}

	/**
	 * Creates a dialog with specified values
	 * 
	 * @return A new dialog built with the specified values for the builder
	 */
	public Dialog create() {
		// Settings stay in the builder, so two create() calls give two dialogs with the same
		// content, and mDialog points at the second.
		mDialog = new Dialog(mContext, mDialogTheme);
		// Must come before setContentView, since Android rejects window feature requests once
		// content is added. The layout supplies its own title bar instead.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_webview);

		mDialog.setCancelable(isCancelable);
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		
		// These lookups fill the view fields that init() and the public void setters rely on.
		titleIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
		titleText = (TextView) mDialog.findViewById(R.id.dialog_title);
		progressBar = (ProgressBar) mDialog
				.findViewById(R.id.dialog_progress);
		webView = (WebView) mDialog.findViewById(R.id.webview);
		positiveButton = (Button) mDialog
				.findViewById(R.id.positive_dialog_button);
		neutralButton = (Button) mDialog
				.findViewById(R.id.neutral_dialog_button);
		negativeButton = (Button) mDialog
				.findViewById(R.id.negative_dialog_button);

		init();
		return mDialog;
	}

	public void dismiss() {
		// Does nothing before create(). After several create() calls, only the latest dialog is
		// dismissed.
		if (mDialog != null)
			mDialog.dismiss();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	/**
	 * Stored only; setWebView applies it to the web view.
	 */
	public WebViewDialog setBackgroundColor(int color) {
		webViewBackgroundColor = color;
		return this;
	}

	/**
	 * Needs create() first. A Drawable from setDialogBackground(Drawable) wins over a resource id,
	 * and with neither the theme's background stays. The root of the content view's hierarchy is
	 * coloured, so the whole dialog window is covered.
	 */
	public void setBackgroundImage() {
		if (backgroundImage != null)
			((ViewGroup) mDialog.findViewById(android.R.id.content)
					.getRootView()).setBackgroundDrawable(backgroundImage);
		else if (backgroundResource != -1)
			((ViewGroup) mDialog.findViewById(android.R.id.content).getRootView())
			.setBackgroundResource(backgroundResource);
	}

	public WebViewDialog setButtonBackground(int resId) {
		buttonBackground = resId;
		return this;
	}

	/**
	 * Applies to all three buttons, including those setupButtons() later hides.
	 */
	public void setButtonBackground() {
		if (buttonBackground != -1) {
			positiveButton.setBackgroundResource(buttonBackground);
			neutralButton.setBackgroundResource(buttonBackground);
			negativeButton.setBackgroundResource(buttonBackground);
		}
	}

	/**
	 * Runs from init(). A listener stored after create() only reaches dialogs created later.
	 */
	public void setCancelListener() {
		if (onCancelListener != null)
			mDialog.setOnCancelListener(onCancelListener);
	}

	public WebViewDialog setCancelable(boolean cancelable) {
		isCancelable = cancelable;
		return this;
	}
	
	public WebViewDialog setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		return this;
	}

	public WebViewDialog setDialogBackground(int resId) {
		backgroundResource = resId;
		return this;
	}

	public WebViewDialog setDialogBackground(Drawable image) {
		backgroundImage = image;
		return this;
	}

	/**
	 * One typeface for both the title and the buttons.
	 */
	public WebViewDialog setFont(Typeface font) {
		titleFont = font;
		mainFont = font;
		return this;
	}

	public WebViewDialog setFonts(Typeface titleFont, Typeface mainFont) {
		this.titleFont = titleFont;
		this.mainFont = mainFont;
		return this;
	}

	/**
	 * Resolves the drawable at once through the context's resources, so the id must be valid when
	 * this is called.
	 */
	public WebViewDialog setIcon(int resId) {
		dialogIcon = mContext.getResources().getDrawable(resId);
		return this;
	}

	public WebViewDialog setIcon(Drawable icon) {
		dialogIcon = icon;
		return this;
	}

	/**
	 * Like setCancelListener(), this only takes effect through init() during create().
	 */
	public void setKeyListener() {
		if (onKeyListener != null)
			mDialog.setOnKeyListener(onKeyListener);
	}

	/**
	 * Also sets the title typeface. setTitleFont(), which init() calls next, overrides it when a
	 * title font exists.
	 */
	public void setMainFont() {
		if (mainFont != null) {
			titleText.setTypeface(mainFont);
			positiveButton.setTypeface(mainFont);
			neutralButton.setTypeface(mainFont);
			negativeButton.setTypeface(mainFont);
		}
	}

	/**
	 * The string is resolved now, not at create() time.
	 */
	public WebViewDialog setNegativeButton(int resId, OnClickListener listener) {
		negativeButtonText = mContext.getString(resId);
		negativeButtonClickListener = listener;
		return this;
	}

	public WebViewDialog setNegativeButton(String text, OnClickListener listener) {
		negativeButtonText = text;
		negativeButtonClickListener = listener;
		return this;
	}

	/**
	 * Updates the view directly, so it needs create() to have run.
	 */
	public void setNegativeButtonText(String text) {
		negativeButton.setText(text);
	}

	public WebViewDialog setNeutralButton(int resId, OnClickListener listener) {
		neutralButtonText = mContext.getString(resId);
		neutralButtonClickListener = listener;
		return this;
	}

	public WebViewDialog setNeutralButton(String text, OnClickListener listener) {
		neutralButtonText = text;
		neutralButtonClickListener = listener;
		return this;
	}

	public void setNeutralButtonText(String text) {
		neutralButton.setText(text);
	}
	
	public WebViewDialog setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
		return this;
	}

	public WebViewDialog setOnKeyListener(OnKeyListener onKeyListener) {
		this.onKeyListener = onKeyListener;
		return this;
	}

	public WebViewDialog setOverrideLoading(boolean overrideLoading) {
		this.overrideLoading = overrideLoading;
		return this;
	}

	/**
	 * A null listener still shows the button, which then does nothing on click.
	 */
	public WebViewDialog setPositiveButton(int resId, OnClickListener listener) {
		positiveButtonText = mContext.getString(resId);
		positiveButtonClickListener = listener;
		return this;
	}

	public WebViewDialog setPositiveButton(String text, OnClickListener listener) {
		positiveButtonText = text;
		positiveButtonClickListener = listener;
		return this;
	}

	public void setPositiveButtonText(String text) {
		positiveButton.setText(text);
	}

	public WebViewDialog setTitle(int resId) {
		dialogTitle = mContext.getString(resId);
		return this;
	}

	public WebViewDialog setTitle(String text) {
		dialogTitle = text;
		return this;
	}

	/**
	 * Needs create() first; with no title font, the main font or the layout's font remains.
	 */
	public void setTitleFont() {
		if (titleFont != null) {
			titleText.setTypeface(titleFont);
		}
	}

	/**
	 * A null icon hides the image view. A non-null one only sets the drawable and leaves
	 * visibility as the layout set it.
	 */
	public void setTitleIcon(Drawable icon) {
		if (icon != null) {
			titleIcon.setImageDrawable(icon);
		} else {
			titleIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no space in the title bar.
	 */
	public void setTitleProgress(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * null is shown as empty text, so the title view keeps no stale value.
	 */
	public void setTitleText(String text) {
		if (text != null) {
			titleText.setText(text);
		} else {
			titleText.setText("");
		}
	}
	
	public WebViewDialog setUrl(String url) {
		this.url = url;
		return this;
	}

	/**
	 * A null url hides the web view. Otherwise a string starting with "http" or ending with
	 * "html", such as a path ending in page.html, is loaded as an address. Any other string, such
	 * as "<p>Hi</p>", goes to loadData as HTML markup.
	 */
	public void setWebView(String url, boolean overrideLoading) {
		if (url != null) {
			webView.setVisibility(View.VISIBLE);
			/*
			 * Keep followed links inside the dialog's webview instead of
			 * handing them to the browser app
			 */
			if (overrideLoading)
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the clicked url in the same view and returning true tells
						// WebView the click is handled here, so no other app is asked to open it.
						view.loadUrl(url);
						return true;
					}
				});
			// anything that doesn't look like a URL or html file is loaded as raw html
			if (url.startsWith("http") || url.endsWith("html"))
					webView.loadUrl(url);
			else
				webView.loadData(url, "text/html", null);
			// Set after loading starts; it colours the view behind the page content.
			webView.setBackgroundColor(webViewBackgroundColor);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * A button with text is shown and counted, and a button without text is hidden. The count then
	 * hides dividers: 0 hides all three, 1 hides btn1_divider and btn2_divider, 2 hides
	 * btn2_divider, and 3 keeps all. For example, only positive and negative text gives 2, so only
	 * btn2_divider goes.
	 */
	public void setupButtons() {
		// Each button hands its listener the dialog it belongs to, not a newer one.
		final Dialog dialog = mDialog;
		int visibleButtons = 0;
		if (positiveButtonText != null) {
			visibleButtons++;
			setPositiveButtonText(positiveButtonText);
			// The listener field is read when the click happens, not captured here. A later
			// setPositiveButton call on the builder therefore changes what existing dialogs run.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveButtonClickListener != null)
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
				}
			});
		} else {
			positiveButton.setVisibility(View.GONE);
		}
		if (neutralButtonText != null) {
			visibleButtons++;
			setNeutralButtonText(neutralButtonText);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (neutralButtonClickListener != null)
						neutralButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEUTRAL);
				}
			});
		} else {
			neutralButton.setVisibility(View.GONE);
		}
		if (negativeButtonText != null) {
			visibleButtons++;
			setNegativeButtonText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeButtonClickListener != null)
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
				}
			});
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		if (visibleButtons == 0) {
			mDialog.findViewById(R.id.btn_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn1_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		} else if (visibleButtons == 1) {
			mDialog.findViewById(R.id.btn1_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		} else if (visibleButtons == 2) {
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		}
	}

	/**
	 * Creates a dialog with the specified values and then shows it
	 */
	public void show() {
		// Each call builds and shows a new dialog; none is reused.
		create().show();
	}

	public WebViewDialog showProgressBar(boolean visible) {
		showProgress = visible;
		return this;
	}
}

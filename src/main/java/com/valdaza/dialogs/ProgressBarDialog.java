/*
 * Builds a themed progress dialog in two phases. The chained setters only record the title,
 * message, icon, fonts, background, buttons and listeners in fields. create() then inflates the
 * dialog_progress layout, looks up its views and has init() push every recorded value onto them.
 * The void setters that touch views, such as setTitleText or setupButtons, use view fields that
 * are assigned in create(), so they only work after create() has run. show() builds a fresh Dialog
 * on each call, while dismiss() and getDialog() act on the most recently created one.
 */
package com.valdaza.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressBarDialog {
	private Drawable backgroundImage;
	private boolean canceledOnTouchOutside;
	private Drawable dialogIcon;
	private String dialogMessage;
	private String dialogTitle;
	Dialog mDialog;
	private Typeface mainFont;
	private TextView messageText;
	private Button negativeButton;
	DialogInterface.OnClickListener negativeButtonClickListener;
	private String negativeButtonText;
	private Button neutralButton;
	DialogInterface.OnClickListener neutralButtonClickListener;
	private String neutralButtonText;
	private DialogInterface.OnCancelListener onCancelListener;
	private DialogInterface.OnKeyListener onKeyListener;
	private Button positiveButton;
	DialogInterface.OnClickListener positiveButtonClickListener;
	private String positiveButtonText;
	private ProgressBar progressBar;
	private boolean showProgress;
	private Typeface titleFont;
	private ImageView titleIcon;
	private TextView titleText;
	/**
	 * The value -1 marks that no background resource was given, and setBackgroundImage checks for
	 * it before applying anything.
	 */
	private int backgroundResource = -1;
	/**
	 * The value -1 means the buttons keep their theme background, and setButtonBackground() checks
	 * for it.
	 */
	private int buttonBackground = -1;
	/**
	 * Dialogs are cancelable unless setCancelable(false) is recorded before create().
	 * canceledOnTouchOutside starts as false.
	 */
	private boolean isCancelable = true;
	private Context mContext;
	private int mDialogTheme;
	
	/**
	 * Picks the Holo dialog style on Honeycomb (API 11) and later and the plain Dialog style on
	 * older releases.
	 */
	public ProgressBarDialog(Context context) {
		this(context, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? R.style.Dialog_Holo : R.style.Dialog);
	}
	
	public ProgressBarDialog(Context context, int theme) {
		this.mContext = context;
		this.mDialogTheme = theme;
	}

	/**
	 * Order matters here: setMainFont runs before setTitleFont. With setFonts(a, b) the title
	 * first gets b and then a, ending with a, while the message and buttons keep b.
	 */
	private void init() {
		setBackgroundImage();
		setButtonBackground();
		setMainFont();
		setTitleFont();
		setTitleIcon(dialogIcon);
		setTitleText(dialogTitle);
		setTitleProgress(showProgress);
		setDialogMessage(dialogMessage);
		setupButtons();
		setKeyListener();
		setCancelListener();
	}

	/**
	 * Settings take effect only if recorded before this call. Each call builds a new Dialog and
	 * replaces mDialog and every view field, so a setter changed afterwards needs another create()
	 * to show up.
	 */
	public Dialog create() {
		mDialog = new Dialog(mContext, mDialogTheme);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_progress);
		mDialog.setCancelable(isCancelable);
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		titleIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
		titleText = (TextView) mDialog.findViewById(R.id.dialog_title);
		progressBar = (ProgressBar) mDialog.findViewById(R.id.progressbar);
		messageText = (TextView) mDialog.findViewById(R.id.progress_message);
		positiveButton = (Button) mDialog.findViewById(R.id.positive_dialog_button);
		neutralButton = (Button) mDialog.findViewById(R.id.neutral_dialog_button);
		negativeButton = (Button) mDialog.findViewById(R.id.negative_dialog_button);
		init();
		return mDialog;
	}
	
	/**
	 * Does nothing when create() has not run yet, because mDialog is still null.
	 */
	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}
	
	public Dialog getDialog() {
		return mDialog;
	}

	/**
	 * A Drawable given through setDialogBackground(Drawable) wins over a resource id. With neither
	 * given (drawable null, id still -1), the window keeps its theme background. The background is
	 * applied to the root view above the window content.
	 */
	public void setBackgroundImage() {
		if (backgroundImage != null)
			((ViewGroup) mDialog.findViewById(android.R.id.content).getRootView()).setBackgroundDrawable(backgroundImage);
		else if (backgroundResource != -1)
			((ViewGroup) mDialog.findViewById(android.R.id.content).getRootView()).setBackgroundResource(backgroundResource);
	}
	
	public ProgressBarDialog setButtonBackground(int buttonBackground) {
		this.buttonBackground = buttonBackground;
		return this;
	}

	/**
	 * Applies one resource to all three buttons, including those that setupButtons later hides.
	 */
	public void setButtonBackground() {
		if (buttonBackground != -1) {
			positiveButton.setBackgroundResource(buttonBackground);
			neutralButton.setBackgroundResource(buttonBackground);
			negativeButton.setBackgroundResource(buttonBackground);
		}
	}
	
	public void setCancelListener() {
		if (onCancelListener != null)
			mDialog.setOnCancelListener(onCancelListener);
	}
	
	public ProgressBarDialog setCancelable(boolean cancelable) {
		isCancelable = cancelable;
		return this;
	}
	
	public ProgressBarDialog setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		return this;
	}
	
	public ProgressBarDialog setDialogBackground(Drawable image) {
		backgroundImage = image;
		return this;
	}
	
	public ProgressBarDialog setDialogBackground(int resId) {
		backgroundResource = resId;
		return this;
	}

	/**
	 * A null message hides the text view entirely instead of showing it empty, unlike
	 * setTitleText, which keeps the title visible.
	 */
	public void setDialogMessage(String message) {
		if (message != null)
			messageText.setText(message);
		else
			messageText.setVisibility(View.GONE);
	}

	public ProgressBarDialog setFont(Typeface font) {
		// One typeface becomes both the title font and the main font.
		mainFont = titleFont = font;
		return this;
	}
	
	public ProgressBarDialog setFonts(Typeface titleFont, Typeface mainFont) {
		this.titleFont = titleFont;
		this.mainFont = mainFont;
		return this;
	}

	public ProgressBarDialog setIcon(Drawable icon) {
		dialogIcon = icon;
		return this;
	}
	
	public ProgressBarDialog setIcon(int resId) {
		// The drawable is resolved from the context's resources at call time, not at create().
		dialogIcon = mContext.getResources().getDrawable(resId);
		return this;
	}
	
	public void setKeyListener() {
		if (onKeyListener != null)
			mDialog.setOnKeyListener(onKeyListener);
	}

	/**
	 * Covers the title, the message and the three buttons. The title's typeface can then be
	 * replaced by setTitleFont in init().
	 */
	public void setMainFont() {
		if (mainFont != null) {
			titleText.setTypeface(mainFont);
			messageText.setTypeface(mainFont);
			positiveButton.setTypeface(mainFont);
			neutralButton.setTypeface(mainFont);
			negativeButton.setTypeface(mainFont);
		}
	}

	public ProgressBarDialog setMessage(int stringId) {
		// The string is resolved immediately from the context, so later locale changes are not
		// picked up until this is called again.
		dialogMessage = mContext.getString(stringId);
		return this;
	}

	public ProgressBarDialog setMessage(String message) {
		dialogMessage = message;
		return this;
	}

	/**
	 * Sets negative button text and click listener.
	 */
	public ProgressBarDialog setNegativeButton(int stringId, DialogInterface.OnClickListener listener) {
		negativeButtonText = mContext.getString(stringId);
		this.negativeButtonClickListener = listener;
		return this;
	}

	/**
	 * Sets negative button text and click listener.
	 */
	public ProgressBarDialog setNegativeButton(String buttonText, DialogInterface.OnClickListener listener) {
		negativeButtonText = buttonText;
		this.negativeButtonClickListener = listener;
		return this;
	}
	
	public void setNegativeButtonText(String text) {
		negativeButton.setText(text);
	}

	/**
	 * Sets neutral button text and click listener.
	 */
	public ProgressBarDialog setNeutralButton(int stringId, DialogInterface.OnClickListener listener) {
		neutralButtonText = mContext.getString(stringId);
		this.neutralButtonClickListener = listener;
		return this;
	}

	/**
	 * Sets neutral button text and click listener.
	 */
	public ProgressBarDialog setNeutralButton(String buttonText, DialogInterface.OnClickListener listener) {
		neutralButtonText = buttonText;
		this.neutralButtonClickListener = listener;
		return this;
	}
	
	public void setNeutralButtonText(String text) {
		neutralButton.setText(text);
	}
	
	public ProgressBarDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
		onCancelListener = listener;
		return this;
	}
	
	public ProgressBarDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
		onKeyListener = listener;
		return this;
	}

	/**
	 * Sets positive button text and click listener.
	 */
	public ProgressBarDialog setPositiveButton(int stringId, DialogInterface.OnClickListener listener) {
		positiveButtonText = mContext.getString(stringId);
		this.positiveButtonClickListener = listener;
		return this;
	}

	/**
	 * Sets positive button text and click listener.
	 */
	public ProgressBarDialog setPositiveButton(String buttonText, DialogInterface.OnClickListener listener) {
		positiveButtonText = buttonText;
		this.positiveButtonClickListener = listener;
		return this;
	}
	
	public void setPositiveButtonText(String text) {
		positiveButton.setText(text);
	}

	public ProgressBarDialog setTitle(int stringId) {
		dialogTitle = mContext.getString(stringId);
		return this;
	}

	public ProgressBarDialog setTitle(String title) {
		dialogTitle = title;
		return this;
	}

	public void setTitleFont() {
		if (titleFont != null)
			titleText.setTypeface(titleFont);
	}

	public void setTitleIcon(Drawable drawable) {
		if (drawable != null)
			titleIcon.setImageDrawable(drawable);
		else
			titleIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the bar only when showProgressBar(true) was recorded. The default false hides it with
	 * GONE, so it takes no space.
	 */
	public void setTitleProgress(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * With a null title the view gets an empty string and stays visible.
	 */
	public void setTitleText(String title) {
		if (title != null)
			titleText.setText(title);
		else
			titleText.setText("");
	}

	public void setupButtons() {
		// Each button hands its listener the dialog it belongs to, and dismisses that one.
		final Dialog dialog = mDialog;
		// number of buttons that will be displayed
		int numButtons = 0;

		// A button appears only when its text is non-null, and an empty string still counts. For
		// example, texts for positive and negative only give numButtons = 2, so the neutral button
		// is hidden and only btn2_divider is removed below.
		if (positiveButtonText != null) {
			// set positive button and click listener and set button count
			// to 1
			setPositiveButtonText(positiveButtonText);
			// The handler reads positiveButtonClickListener when the button is pressed, not when
			// it was wired. A listener replaced through setPositiveButton after create() is
			// therefore still used, while the button text stays as it was at create().
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveButtonClickListener != null)
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					// Dismisses after the listener returns, whether or not a listener was given,
					// so pressing any shown button closes the dialog.
					dialog.dismiss();
				}
			});
			numButtons = 1;
		} else {
			positiveButton.setVisibility(View.GONE);
		}

		if (neutralButtonText != null) {
			// set neutral button and click listener and increment button count
			numButtons++;
			setNeutralButtonText(neutralButtonText);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (neutralButtonClickListener != null)
						neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					dialog.dismiss();
				}
			});
		} else {
			neutralButton.setVisibility(View.GONE);
		}

		if (negativeButtonText != null) {
			// set negative button and click listener and increment button count
			numButtons++;
			setNegativeButtonText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeButtonClickListener != null)
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					dialog.dismiss();
				}
			});
		} else {
			negativeButton.setVisibility(View.GONE);
		}

		// Now that we know the number of buttons, get rid of any extra
		// button dividers that are not needed (depending on number of
		// buttons)
		if (numButtons == 0) {
			// hide all button dividers because we have no buttons
			mDialog.findViewById(R.id.btn_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn1_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		} else if (numButtons == 1) {
			// hide extra button dividers because we have only one button
			mDialog.findViewById(R.id.btn1_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		} else if (numButtons == 2) {
			// hide the last button divider because we have only two buttons
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call runs create() again and builds another Dialog. Only the newest one is reachable
	 * through getDialog() or dismiss().
	 */
	public void show() {
		create().show();
	}
	
	/**
	 * Only records the flag. The bar's visibility is set from it in init() during create().
	 */
	public ProgressBarDialog showProgressBar(boolean visible) {
		showProgress = visible;
		return this;
	}
}

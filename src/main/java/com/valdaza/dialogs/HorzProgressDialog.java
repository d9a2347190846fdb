/*
 * Builds a custom Dialog with a title icon, an optional spinner, a message, a horizontal progress
 * bar with count, percent and message text, and up to three buttons. The fluent setters only store
 * values in fields. create() inflates the layout, looks up the views and calls init(), which
 * applies every stored value to those views. The no-argument apply methods, increment and the
 * updateProgress family all use view fields assigned in create(), so create() or show() must run
 * first. Each show() builds a fresh Dialog and replaces mDialog and all view references.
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

public class HorzProgressDialog {

	private Context mContext;
	Dialog mDialog;
	private int mDialogTheme;

	private Drawable backgroundImage;
	/**
	 * -1 means no resource; setBackgroundImage uses this value only when no Drawable was given.
	 */
	private int backgroundResource = -1;
	private Drawable dialogIcon;
	private String dialogTitle;
	private boolean showProgress;
	private String dialogMessage;

	private String positiveButtonText;
	private String neutralButtonText;
	private String negativeButtonText;

	private Typeface titleFont;
	private Typeface mainFont;
	/**
	 * -1 leaves the layout's own button background in place.
	 */
	private int buttonBackground = -1;

	/**
	 * These are applied to the bar only by setHorzProgress during create(). The fluent setters
	 * change them later without touching a shown bar, but updateProgress(int) still reads max.
	 */
	private int max = 0;
	private int progress = 0;
	private String progressMessageText;

	/**
	 * By default the dialog can be cancelled, and a touch outside it does not cancel it, since the
	 * boolean below starts false.
	 */
	private boolean isCancelable = true;
	private boolean canceledOnTouchOutside;

	DialogInterface.OnClickListener positiveButtonClickListener;
	DialogInterface.OnClickListener neutralButtonClickListener;
	DialogInterface.OnClickListener negativeButtonClickListener;

	private DialogInterface.OnCancelListener onCancelListener;
	private DialogInterface.OnKeyListener onKeyListener;

	private ImageView titleIcon;
	private TextView titleText;
	private ProgressBar progressBar;
	private TextView messageText;
	private Button positiveButton;
	private Button neutralButton;
	private Button negativeButton;

	private ProgressBar horzProgress;
	private TextView percentText;
	private TextView progressText;
	private TextView progressMessage;

	public HorzProgressDialog(Context context) {
		// Uses the Holo dialog style on Honeycomb or later and the plain style otherwise.
		this(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.style.Dialog_Holo : R.style.Dialog);
	}

	public HorzProgressDialog(Context context, int theme) {
		mContext = context;
		mDialogTheme = theme;
	}

	/**
	 * Applies the stored settings once the view fields are set; each step either writes its value
	 * or hides the matching view.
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
		setHorzProgress();
		setupButtons();
		setKeyListener();
		setCancelListener();
	}

	public Dialog create() {
		// A new Dialog is made on each call. FEATURE_NO_TITLE must be requested before
		// setContentView, and the custom layout carries its own title row.
		mDialog = new Dialog(mContext, mDialogTheme);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_horz_progress);

		mDialog.setCancelable(isCancelable);
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		// All view references are looked up here; init() and every method that touches a view
		// depend on them.
		titleIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
		titleText = (TextView) mDialog.findViewById(R.id.dialog_title);
		progressBar = (ProgressBar) mDialog.findViewById(R.id.dialog_progress);
		messageText = (TextView) mDialog.findViewById(R.id.dialog_message);
		positiveButton = (Button) mDialog.findViewById(R.id.positive_dialog_button);
		neutralButton = (Button) mDialog.findViewById(R.id.neutral_dialog_button);
		negativeButton = (Button) mDialog.findViewById(R.id.negative_dialog_button);
		horzProgress = (ProgressBar) mDialog.findViewById(R.id.horz_progressbar);
		percentText = (TextView) mDialog.findViewById(R.id.pbar_percent);
		progressText = (TextView) mDialog.findViewById(R.id.pbar_count);
		progressMessage = (TextView) mDialog.findViewById(R.id.pbar_message);

		init();
		return mDialog;
	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	/**
	 * ProgressBar keeps progress within 0..max, so a large amount stops at max; the count and
	 * percent text change only through updateProgress.
	 */
	public void increment(int amount) {
		horzProgress.incrementProgressBy(amount);
	}

	/**
	 * Reads the bar's progress after the increment, so the text shows the clamped value. Example:
	 * max 10, progress 8, amount 5 leaves 10 and shows "10/10" and "100%".
	 */
	public void incrementAndUpdate(int amount) {
		increment(amount);
		updateProgress(horzProgress.getProgress());
	}

	public void incrementAndUpdate(int amount, String update) {
		increment(amount);
		updateProgress(horzProgress.getProgress(), update);
	}

	/**
	 * A Drawable takes precedence over a resource id; with neither set, the window's root view
	 * keeps its theme background.
	 */
	public void setBackgroundImage() {
		if (backgroundImage != null) {
			ViewGroup root = (ViewGroup) mDialog.findViewById(Window.ID_ANDROID_CONTENT).getRootView();
			root.setBackgroundDrawable(backgroundImage);
		} else if (backgroundResource != -1) {
			ViewGroup root = (ViewGroup) mDialog.findViewById(Window.ID_ANDROID_CONTENT).getRootView();
			root.setBackgroundResource(backgroundResource);
		}
	}

	public HorzProgressDialog setButtonBackground(int buttonBackground) {
		this.buttonBackground = buttonBackground;
		return this;
	}

	/**
	 * The stored resource goes on all three buttons, including any that setupButtons later hides.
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

	public HorzProgressDialog setCancelable(boolean cancelable) {
		isCancelable = cancelable;
		return this;
	}

	public HorzProgressDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}

	public HorzProgressDialog setDialogBackground(int backgroundResource) {
		this.backgroundResource = backgroundResource;
		return this;
	}

	public HorzProgressDialog setDialogBackground(Drawable backgroundImage) {
		this.backgroundImage = backgroundImage;
		return this;
	}

	/**
	 * A null message hides the message view rather than showing empty text.
	 */
	public void setDialogMessage(String msg) {
		if (msg != null) {
			messageText.setText(msg);
		} else {
			messageText.setVisibility(View.GONE);
		}
	}

	public HorzProgressDialog setFont(Typeface font) {
		titleFont = font;
		mainFont = font;
		return this;
	}

	public HorzProgressDialog setFonts(Typeface titleFont, Typeface mainFont) {
		this.titleFont = titleFont;
		this.mainFont = mainFont;
		return this;
	}

	/**
	 * Sets the bar from the stored max and progress and writes the matching count and percent.
	 * When no progress message was set, that view keeps its layout text.
	 */
	public void setHorzProgress() {
		horzProgress.setMax(max);
		horzProgress.setProgress(progress);
		updateProgress(max, progress);
		if (progressMessageText != null) {
			progressMessage.setText(progressMessageText);
		}
	}

	public HorzProgressDialog setIcon(int resId) {
		dialogIcon = mContext.getResources().getDrawable(resId);
		return this;
	}

	public HorzProgressDialog setIcon(Drawable icon) {
		dialogIcon = icon;
		return this;
	}

	public void setKeyListener() {
		if (onKeyListener != null)
			mDialog.setOnKeyListener(onKeyListener);
	}

	/**
	 * The main font also covers the title text. setTitleFont runs after this in init(), so a
	 * separate title font replaces it there.
	 */
	public void setMainFont() {
		if (mainFont != null) {
			titleText.setTypeface(mainFont);
			messageText.setTypeface(mainFont);
			positiveButton.setTypeface(mainFont);
			neutralButton.setTypeface(mainFont);
			negativeButton.setTypeface(mainFont);
			percentText.setTypeface(mainFont);
			progressText.setTypeface(mainFont);
			progressMessage.setTypeface(mainFont);
		}
	}

	public HorzProgressDialog setMax(int max) {
		this.max = max;
		return this;
	}

	public HorzProgressDialog setMessage(int resId) {
		dialogMessage = mContext.getString(resId);
		return this;
	}

	public HorzProgressDialog setMessage(String message) {
		dialogMessage = message;
		return this;
	}

	public HorzProgressDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		negativeButtonText = mContext.getString(resId);
		negativeButtonClickListener = listener;
		return this;
	}

	public HorzProgressDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeButtonText = text;
		negativeButtonClickListener = listener;
		return this;
	}

	public void setNegativeButtonText(String text) {
		negativeButton.setText(text);
	}

	public HorzProgressDialog setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
		neutralButtonText = mContext.getString(resId);
		neutralButtonClickListener = listener;
		return this;
	}

	public HorzProgressDialog setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		neutralButtonText = text;
		neutralButtonClickListener = listener;
		return this;
	}

	public void setNeutralButtonText(String text) {
		neutralButton.setText(text);
	}

	public HorzProgressDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
		onCancelListener = listener;
		return this;
	}

	public HorzProgressDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
		onKeyListener = listener;
		return this;
	}

	public HorzProgressDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		positiveButtonText = mContext.getString(resId);
		positiveButtonClickListener = listener;
		return this;
	}

	public HorzProgressDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveButtonText = text;
		positiveButtonClickListener = listener;
		return this;
	}

	public void setPositiveButtonText(String text) {
		positiveButton.setText(text);
	}

	public HorzProgressDialog setProgress(int progress) {
		this.progress = progress;
		return this;
	}

	public HorzProgressDialog setProgress(int max, int progress) {
		this.max = max;
		this.progress = progress;
		return this;
	}

	public HorzProgressDialog setProgress(int max, int progress, int progressMessageResId) {
		this.max = max;
		this.progress = progress;
		progressMessageText = mContext.getString(progressMessageResId);
		return this;
	}

	public HorzProgressDialog setProgress(int max, int progress, String progressMessage) {
		this.max = max;
		this.progress = progress;
		progressMessageText = progressMessage;
		return this;
	}

	/**
	 * Changes only the bar, not the max field, so later updateProgress(int) calls still compute
	 * against the stored max.
	 */
	public void setProgressBar(int max, int progress) {
		horzProgress.setMax(max);
		horzProgress.setProgress(progress);
	}

	public HorzProgressDialog setProgressMessage(int resId) {
		progressMessageText = mContext.getString(resId);
		return this;
	}

	public HorzProgressDialog setProgressMessage(String message) {
		progressMessageText = message;
		return this;
	}

	public HorzProgressDialog setTitle(int resId) {
		dialogTitle = mContext.getString(resId);
		return this;
	}

	public HorzProgressDialog setTitle(String title) {
		dialogTitle = title;
		return this;
	}

	public void setTitleFont() {
		if (titleFont != null)
			titleText.setTypeface(titleFont);
	}

	/**
	 * A null icon removes the icon view from the layout instead of leaving an empty slot.
	 */
	public void setTitleIcon(Drawable icon) {
		if (icon != null) {
			titleIcon.setImageDrawable(icon);
		} else {
			titleIcon.setVisibility(View.GONE);
		}
	}

	public void setTitleProgress(boolean attachProgress) {
		progressBar.setVisibility(attachProgress ? View.VISIBLE : View.GONE);
	}

	/**
	 * Unlike the message, a null title leaves the title view visible with empty text.
	 */
	public void setTitleText(String title) {
		if (title != null) {
			titleText.setText(title);
		} else {
			titleText.setText("");
		}
	}

	public void setupButtons() {
		// Each button hands its listener the dialog it belongs to, not a newer one.
		final Dialog dialog = mDialog;
		// Counts the shown buttons to decide which dividers to hide. A button shows whenever its
		// text is non-null, even with a null listener, in which case a click does nothing.
		int numButtons = 0;
		if (positiveButtonText != null) {
			numButtons++;
			setPositiveButtonText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (positiveButtonClickListener != null)
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
		} else {
			positiveButton.setVisibility(View.GONE);
		}

		if (neutralButtonText != null) {
			numButtons++;
			setNeutralButtonText(neutralButtonText);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (neutralButtonClickListener != null)
						neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
				}
			});
		} else {
			neutralButton.setVisibility(View.GONE);
		}

		if (negativeButtonText != null) {
			numButtons++;
			setNegativeButtonText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (negativeButtonClickListener != null)
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		// Zero buttons hide all three dividers, one hides btn1 and btn2, two hide only btn2, and
		// three keep all of them.
		if (numButtons == 0) {
			mDialog.findViewById(R.id.btn_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn1_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		} else if (numButtons == 1) {
			mDialog.findViewById(R.id.btn1_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		} else if (numButtons == 2) {
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new Dialog on every call and replaces mDialog and all view references, so
	 * references taken from an earlier dialog no longer match.
	 */
	public void show() {
		create().show();
	}

	public HorzProgressDialog showProgressBar(boolean show) {
		showProgress = show;
		return this;
	}

	/**
	 * Uses the stored max, not the bar's own maximum.
	 */
	public void updateProgress(int progress) {
		updateProgress(max, progress);
	}

	public void updateProgress(int max, int progress) {
		// Example: progress 3 and max 8 give 37.5, floored to 37, showing "3/8" and "37%". With
		// max 0 and progress 0 the quotient is NaN, which casts to 0.
		int percent = (int) Math.floor((double) progress / max * 100);
		progressText.setText(progress + "/" + max);
		percentText.setText(percent + "%");
	}

	public void updateProgress(int max, int progress, String message) {
		updateProgress(max, progress);
		progressMessage.setText(message);
	}

	/**
	 * Same as the three-argument form, using the stored max.
	 */
	public void updateProgress(int progress, String message) {
		updateProgress(max, progress);
		progressMessage.setText(message);
	}

	public void updateProgressMessage(String message) {
		progressMessage.setText(message);
	}

}

/*
 * Builds a themed general-purpose dialog in two phases. Chained setters record the title, message,
 * icon, fonts, background, an optional editable text field, an optional checkbox, up to three
 * buttons and listeners. create() then inflates dialog_simple, looks up the views and lets init()
 * apply everything. The edit text and checkbox appear only when their text was recorded, and are
 * hidden otherwise. Void setters that touch views use view fields assigned in create() or init(),
 * so they work only after create(). show() creates and shows a new Dialog on each call, and
 * dismiss() and getDialog() refer to the latest one.
 */
package com.valdaza.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleDialog {
	private Drawable backgroundImage;
	private boolean canceledOnTouchOutside;
	private CheckBox checkBox;
	/**
	 * A null value hides the checkbox in setCheckBox(); any non-null text, even empty, shows it.
	 */
	private String checkBoxText;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	/**
	 * The initial checked state is applied to the checkbox before its listener is attached.
	 */
	private boolean checked;
	private Drawable dialogIcon;
	private String dialogMessage;
	private String dialogTitle;
	private EditText editText;
	/**
	 * Starts as an empty string, so a hint is always set unless the three-argument setEditText
	 * stores null here.
	 */
	private String editTextHint = "";
	/**
	 * A non-null value is what makes the edit field visible, and it becomes the field's starting
	 * text.
	 */
	private String editTextText;
	Dialog mDialog;
	private TextWatcher mTextWatcher;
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
	 * The value -1 marks that no background resource was given.
	 */
	private int backgroundResource = -1;
	/**
	 * The value -1 leaves the buttons with their theme background.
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
	public SimpleDialog(Context context) {
		this(context, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? R.style.Dialog_Holo : R.style.Dialog);
	}
	
	public SimpleDialog(Context context, int theme) {
		this.mContext = context;
		this.mDialogTheme = theme;
	}

	/**
	 * setMainFont runs before setTitleFont, so with setFonts(a, b) the title ends with a and the
	 * other texts with b. The edit text and checkbox are configured before setupButtons, once all
	 * their views exist.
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
		setDialogEditText();
		setCheckBox();
		setupButtons();
		setKeyListener();
		setCancelListener();
	}

	/**
	 * Settings take effect only if recorded before this call. Each call builds a new Dialog and
	 * replaces mDialog and the view fields, so changes made afterwards need another create().
	 */
	public Dialog create() {
		mDialog = new Dialog(mContext, mDialogTheme);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_simple);
		mDialog.setCancelable(isCancelable);
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		titleIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
		titleText = (TextView) mDialog.findViewById(R.id.dialog_title);
		progressBar = (ProgressBar) mDialog.findViewById(R.id.dialog_progress);
		messageText = (TextView) mDialog.findViewById(R.id.dialog_message);
		positiveButton = (Button) mDialog.findViewById(R.id.positive_dialog_button);
		neutralButton = (Button) mDialog.findViewById(R.id.neutral_dialog_button);
		negativeButton = (Button) mDialog.findViewById(R.id.negative_dialog_button);
		// The checkbox is looked up here, while the edit text is looked up later in
		// setDialogEditText during init().
		checkBox = (CheckBox) mDialog.findViewById(R.id.checkbox);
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
	 * A Drawable from setDialogBackground(Drawable) wins over a resource id. With neither given,
	 * the theme background stays. The background goes on the root view above the window content.
	 */
	public void setBackgroundImage() {
		if (backgroundImage != null)
			((ViewGroup) mDialog.findViewById(android.R.id.content).getRootView()).setBackgroundDrawable(backgroundImage);
		else if (backgroundResource != -1)
			((ViewGroup) mDialog.findViewById(android.R.id.content).getRootView()).setBackgroundResource(backgroundResource);
	}

	public SimpleDialog setButtonBackground(int buttonBackground) {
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

	public SimpleDialog setCancelable(boolean cancelable) {
		isCancelable = cancelable;
		return this;
	}

	public SimpleDialog setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		return this;
	}

	/**
	 * The label is resolved from the context at call time, not at create().
	 */
	public SimpleDialog setCheckBox(int textId, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
		checkBoxText = mContext.getString(textId);
		checked = isChecked;
		checkChangeListener = listener;
		return this;
	}

	public SimpleDialog setCheckBox(String text, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
		checkBoxText = text;
		checked = isChecked;
		checkChangeListener = listener;
		return this;
	}

	/**
	 * Reads the values recorded by the three-argument overloads and applies them to the freshly
	 * inflated checkbox.
	 */
	public void setCheckBox() {
		if (checkBoxText == null) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(checkBoxText);
			// Setting the checked state before attaching the listener means the initial value is
			// not reported to checkChangeListener.
			checkBox.setChecked(checked);
			checkBox.setOnCheckedChangeListener(checkChangeListener);
		}
	}

	public SimpleDialog setDialogBackground(Drawable image) {
		backgroundImage = image;
		return this;
	}

	public SimpleDialog setDialogBackground(int resId) {
		backgroundResource = resId;
		return this;
	}

	/**
	 * The editText field is assigned only here, so it stays null until create() has run init().
	 */
	public void setDialogEditText() {
		editText = (EditText) mDialog.findViewById(R.id.edit_text);
		if (editTextText != null) {
			// Uses plain text input with the suggestion flag set. setSingleLine(false) lets the
			// text wrap onto several lines.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.setSingleLine(false);
			editText.setVisibility(View.VISIBLE);
			editText.setText(editTextText);
			// The hint can only be null when it was passed as null to the three-argument
			// setEditText. In that case the layout's own hint is left in place.
			if (editTextHint != null)
				editText.setHint(editTextHint);
			// The watcher is added after setText, so the default text does not reach it as a
			// change.
			if (mTextWatcher != null)
				editText.addTextChangedListener(mTextWatcher);
		} else {
			editText.setVisibility(View.GONE);
		}
	}

	/**
	 * A null message hides the text view entirely, unlike setTitleText, which keeps the title
	 * visible.
	 */
	public void setDialogMessage(String message) {
		if (message != null)
			messageText.setText(message);
		else
			messageText.setVisibility(View.GONE);
	}

	/**
	 * Replaces only the default text. A watcher or hint recorded by an earlier overload stays in
	 * effect.
	 */
	public SimpleDialog setEditText(String defaultText) {
		editTextText = defaultText;
		return this;
	}

	/**
	 * Replaces the text and the watcher but keeps any hint recorded earlier.
	 */
	public SimpleDialog setEditText(String defaultText, TextWatcher textWatcher) {
		editTextText = defaultText;
		mTextWatcher = textWatcher;
		return this;
	}

	public SimpleDialog setEditText(String defaultText, String hint, TextWatcher textWatcher) {
		editTextText = defaultText;
		editTextHint = hint;
		mTextWatcher = textWatcher;
		return this;
	}

	/**
	 * One typeface becomes both the title font and the main font.
	 */
	public SimpleDialog setFont(Typeface font) {
		mainFont = titleFont = font;
		return this;
	}

	public SimpleDialog setFonts(Typeface titleFont, Typeface mainFont) {
		this.titleFont = titleFont;
		this.mainFont = mainFont;
		return this;
	}

	public SimpleDialog setIcon(Drawable icon) {
		dialogIcon = icon;
		return this;
	}

	public SimpleDialog setIcon(int resId) {
		// The drawable is resolved from the context's resources at call time, not at create().
		dialogIcon = mContext.getResources().getDrawable(resId);
		return this;
	}

	public void setKeyListener() {
		if (onKeyListener != null)
			mDialog.setOnKeyListener(onKeyListener);
	}

	/**
	 * Covers the title, the message and the three buttons. The checkbox and edit text keep their
	 * layout typeface.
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

	public SimpleDialog setMessage(int stringId) {
		// The string is resolved immediately from the context.
		dialogMessage = mContext.getString(stringId);
		return this;
	}

	public SimpleDialog setMessage(String message) {
		dialogMessage = message;
		return this;
	}

	/**
	 * Sets negative button text and click listener.
	 */
	public SimpleDialog setNegativeButton(int stringId, DialogInterface.OnClickListener listener) {
		negativeButtonText = mContext.getString(stringId);
		this.negativeButtonClickListener = listener;
		return this;
	}

	/**
	 * Sets negative button text and click listener.
	 */
	public SimpleDialog setNegativeButton(String buttonText, DialogInterface.OnClickListener listener) {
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
	public SimpleDialog setNeutralButton(int stringId, DialogInterface.OnClickListener listener) {
		neutralButtonText = mContext.getString(stringId);
		this.neutralButtonClickListener = listener;
		return this;
	}

	/**
	 * Sets neutral button text and click listener.
	 */
	public SimpleDialog setNeutralButton(String buttonText, DialogInterface.OnClickListener listener) {
		neutralButtonText = buttonText;
		this.neutralButtonClickListener = listener;
		return this;
	}
	
	public void setNeutralButtonText(String text) {
		neutralButton.setText(text);
	}
	
	public SimpleDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
		onCancelListener = listener;
		return this;
	}
	
	public SimpleDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
		onKeyListener = listener;
		return this;
	}

	/**
	 * Sets positive button text and click listener.
	 */
	public SimpleDialog setPositiveButton(int stringId, DialogInterface.OnClickListener listener) {
		positiveButtonText = mContext.getString(stringId);
		this.positiveButtonClickListener = listener;
		return this;
	}

	/**
	 * Sets positive button text and click listener.
	 */
	public SimpleDialog setPositiveButton(String buttonText, DialogInterface.OnClickListener listener) {
		positiveButtonText = buttonText;
		this.positiveButtonClickListener = listener;
		return this;
	}

	public void setPositiveButtonText(String text) {
		positiveButton.setText(text);
	}

	public SimpleDialog setTitle(int stringId) {
		dialogTitle = mContext.getString(stringId);
		return this;
	}

	public SimpleDialog setTitle(String title) {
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
	 * GONE.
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
		// example, texts for positive and neutral only give numButtons = 2, so the negative button
		// is hidden and only btn2_divider is removed below.
		if (positiveButtonText != null) {
			// set positive button and click listener and set button count
			// to 1
			setPositiveButtonText(positiveButtonText);
			// The handler reads positiveButtonClickListener at press time, so a listener replaced
			// through setPositiveButton after create() is used. The button text stays as it was at
			// create().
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
	public SimpleDialog showProgressBar(boolean visible) {
		showProgress = visible;
		return this;
	}

}

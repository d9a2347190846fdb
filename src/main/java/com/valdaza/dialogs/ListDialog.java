/*
 * Collects dialog settings through chainable setters and builds a themed Dialog from a fixed list
 * layout when create() is called. Setters only store values in fields, resolving string and
 * drawable resources at the moment they are called. create() looks up the layout's views and
 * init() pushes the stored values onto them in a fixed order, so every no-argument apply method
 * and every text setter that touches a view must run only after create(). List data is turned into
 * a List of Maps keyed "title", "icon" and "summary", or "text" and "checked", and setupListView
 * picks one of three adapters from mListType, attaching it to both the ListView and the GridView.
 * Button and row clicks go to the stored listeners, and the built dialog is dismissed when no
 * listener is set.
 */
package com.valdaza.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdaza.dialogs.adapter.IconicListAdapter;
import com.valdaza.dialogs.adapter.MultiChoiceListAdapter;
import com.valdaza.dialogs.adapter.SingleChoiceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every setting lives in the fields below until create(); the view fields stay null until create()
 * runs and are reassigned on each later call.
 */
public class ListDialog {
	
	private Context mContext;
	
	private ImageView titleIcon;
	private TextView titleText;
	private ProgressBar progressBar;
	private TextView messageText;
	private Button positiveButton;
	private Button neutralButton;
	private Button negativeButton;
	private ListView listView;
	private GridView gridView;

	private CheckBox checkBox;
	
	/**
	 * -1 means unset; setButtonBackground() leaves the buttons' layout backgrounds alone in that
	 * case.
	 */
	private int buttonBackground = -1;
	
	private Drawable backgroundImage;
	
	/**
	 * -1 means unset, and it is only used when backgroundImage is null, so a Drawable background
	 * always wins over a resource id.
	 */
	private int backgroundResource = -1;
	
	private Typeface mainFont;
	private Typeface titleFont;

	/**
	 * Style resource passed to the Dialog constructor in create().
	 */
	private int mDialogTheme;

	private String dialogTitle;
	private String dialogMessage;
	
	private Drawable dialogIcon;
	
	private String positiveButtonText;
	/**
	 * Package-private listener fields are read inside the click handlers at click time, not copied
	 * at create(), so replacing one after create() changes what an already built dialog's button
	 * calls.
	 */
	OnClickListener positiveButtonClickListener;
	
	private String neutralButtonText;
	OnClickListener neutralButtonClickListener;
	
	private String negativeButtonText;
	OnClickListener negativeButtonClickListener;
	
	private String checkBoxText;
	private boolean checked;
	private OnCheckedChangeListener checkChangeListener;
	
	private boolean showProgress;
	
	/**
	 * Both flags reach the Dialog only inside create(); changing them afterwards has no effect on
	 * a dialog already built.
	 */
	private boolean isCancelable = true;
	private boolean canceledOnTouchOutside;
	
	private OnCancelListener onCancelListener;
	
	private OnKeyListener onKeyListener;
	
	/**
	 * With these defaults no list data is set, so setupListView hides both the ListView and the
	 * GridView.
	 */
	private ListStyle mListStyle = ListStyle.List;
	
	private ListType mListType = ListType.No_List;
	
	private IconicListAdapter mIconicListAdapter;

	MultiChoiceListAdapter mMultiChoiceListAdapter;

	SingleChoiceListAdapter mSingleChoiceListAdapter;

	/**
	 * Raw list of Map rows whose keys depend on which setter filled it; passed unchanged to the
	 * adapter chosen in setupListView.
	 */
	List mListItems;
	
	OnClickListener mOnItemClickListener;
	
	OnMultiChoiceClickListener mOnMultiChoiceClickListener;
	
	/**
	 * Most recently built dialog, or null before the first create().
	 */
	Dialog mDialog;
	
	public ListDialog(Context context) {
		// HONEYCOMB is API 11, so devices from that level on get the Holo style and older ones get
		// the plain one.
		this(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.style.Dialog_Holo : R.style.Dialog);
	}
	
	public ListDialog(Context context, int customTheme) {
		mContext = context;
		mDialogTheme = customTheme;
	}
	
	/**
	 * setDialogListStyle runs before setupListView so that No_List can still hide both list views
	 * afterwards, and setTitleFont runs after setMainFont so a separate title font overrides the
	 * main font on the title.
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
		setDialogListStyle(mListStyle);
		setupListView();
		setCheckBox();
		setupButtons();
		setKeyListener();
		setCancelListener();
	}
	
	/**
	 * Builds a new Dialog on every call and replaces mDialog. The view fields then point at the
	 * newest dialog only; each dialog's click handlers keep to that dialog.
	 */
	public Dialog create() {
		mDialog = new Dialog(mContext, mDialogTheme);
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_listview);
		mDialog.setCancelable(isCancelable);
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		
		// These lookups point the view fields at the new dialog; every apply method after this
		// line writes to that dialog only.
		titleIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
		titleText = (TextView) mDialog.findViewById(R.id.dialog_title);
		progressBar = (ProgressBar) mDialog.findViewById(R.id.dialog_progress);
		messageText = (TextView) mDialog.findViewById(R.id.dialog_message);
		positiveButton = (Button) mDialog.findViewById(R.id.positive_dialog_button);
		neutralButton = (Button) mDialog.findViewById(R.id.neutral_dialog_button);
		negativeButton = (Button) mDialog.findViewById(R.id.negative_dialog_button);
		listView = (ListView) mDialog.findViewById(R.id.dialog_listview);
		gridView = (GridView) mDialog.findViewById(R.id.dialog_gridview);

		checkBox = (CheckBox) mDialog.findViewById(R.id.checkbox);
		
		init();
		
		return mDialog;
	}
	
	public void dismiss() {
		// Only the latest dialog from create() is dismissed; earlier ones stay open if still
		// showing.
		if (mDialog != null)
			mDialog.dismiss();
	}
	
	/**
	 * Returns null until create() or show() has run.
	 */
	public Dialog getDialog() {
		return mDialog;
	}
	
	/**
	 * Applies the background to the root view of the dialog window; needs mDialog, so it can only
	 * run after create().
	 */
	public void setBackgroundImage() {
		if (backgroundImage != null) {
			((ViewGroup)mDialog.findViewById(android.R.id.content).getRootView()).setBackgroundDrawable(backgroundImage);
		} else if (backgroundResource != -1) {
			((ViewGroup)mDialog.findViewById(android.R.id.content).getRootView()).setBackgroundResource(backgroundResource);
		}
	}
	
	/**
	 * @param buttonBackground the buttonBackground to set
	 */
	public ListDialog setButtonBackground(int buttonBackground) {
		this.buttonBackground = buttonBackground;
		return this;
	}

	/**
	 * No-argument overload applies the stored id to all three buttons; the int overload above only
	 * stores it.
	 */
	public void setButtonBackground() {
		if (buttonBackground != -1) {
			positiveButton.setBackgroundResource(buttonBackground);
			neutralButton.setBackgroundResource(buttonBackground);
			negativeButton.setBackgroundResource(buttonBackground);
		}
	}
	
	/**
	 * Only installs a listener when one was given, leaving the Dialog's default otherwise.
	 */
	public void setCancelListener() {
		if (onCancelListener != null) {
			mDialog.setOnCancelListener(onCancelListener);
		}
	}
	
	public ListDialog setCancelable(boolean cancelable) {
		isCancelable = cancelable;
		return this;
	}
	
	public ListDialog setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		return this;
	}
	
	/**
	 * @param stringResource the string resource of the checkBoxText to set
	 * @param checked the checked to set
	 * @param checkChangeListener the checkChangeListener to set
	 */
	public ListDialog setCheckBox(int stringResource,
			boolean checked, OnCheckedChangeListener checkChangeListener) {
		// The resource is resolved into text now, through mContext, not when the dialog is built.
		this.checkBoxText = mContext.getString(stringResource);
		this.checked = checked;
		this.checkChangeListener = checkChangeListener;
		return this;
	}
	
	/**
	 * @param checkBoxText the checkBoxText to set
	 * @param checked the checked to set
	 * @param checkChangeListener the checkChangeListener to set
	 */
	public ListDialog setCheckBox(String checkBoxText,
			boolean checked, OnCheckedChangeListener checkChangeListener) {
		this.checkBoxText = checkBoxText;
		this.checked = checked;
		this.checkChangeListener = checkChangeListener;
		return this;
	}

	/**
	 * A null text hides the checkbox; any non-null text, even an empty one, shows it with the
	 * stored state and listener.
	 */
	public void setCheckBox() {
		if (checkBoxText == null) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(checkBoxText);
			checkBox.setChecked(checked);
			checkBox.setOnCheckedChangeListener(checkChangeListener);
		}
	}
	
	/**
	 * @param backgroundResource the backgroundResource to set
	 */
	public ListDialog setDialogBackground(int backgroundResource) {
		// Ignored by setBackgroundImage() whenever a Drawable background has also been set.
		this.backgroundResource = backgroundResource;
		return this;
	}
	
	/**
	 * @param backgroundImage the backgroundImage to set
	 */
	public ListDialog setDialogBackground(Drawable backgroundImage) {
		this.backgroundImage = backgroundImage;
		return this;
	}
	
	/**
	 * @param listStyle the listStyle to set
	 */
	public void setDialogListStyle(ListStyle listStyle) {
		// Only chooses which of the two views is visible; both still get the same adapter in
		// setupListView.
		switch (listStyle) {
		case Grid:
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			break;
		case List:
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * @param message the dialog message to set
	 */
	public void setDialogMessage(String message) {
		// A null message hides the view; a non-null one only sets its text and leaves visibility
		// as the layout declares it.
		if (message != null) {
			messageText.setText(message);
		} else {
			messageText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @param font the font to set
	 */
	public ListDialog setFont(Typeface font) {
		// Sets title and main font to the same typeface; setFonts sets them separately.
		titleFont = font;
		mainFont = font;
		return this;
	}
	
	/**
	 * @param titleFont the titleFont to set
	 * @param mainFont the mainFont to set
	 */
	public ListDialog setFonts(Typeface titleFont, Typeface mainFont) {
		this.titleFont = titleFont;
		this.mainFont = mainFont;
		return this;
	}
	
	/**
	 * Sets the dialog icon.
	 * @param resourceId
	 * 		The resource id of the drawable to use as the icon
	 * @return
	 * 		A reference to the current ListDialog object
	 */
	public ListDialog setIcon(int resourceId) {
		// The drawable is loaded from resources immediately, at call time.
		dialogIcon = mContext.getResources().getDrawable(resourceId);
		return this;
	}
	
	/**
	 * Sets the dialog icon.
	 * @param drawable 
	 * 		The drawable icon to use
	 * @return
	 * 		A reference to the current ListDialog object
	 */
	public ListDialog setIcon(Drawable drawable) {
		dialogIcon = drawable;
		return this;
	}
	
	public void setKeyListener() {
		if (onKeyListener != null) {
			mDialog.setOnKeyListener(onKeyListener);
		}
	}
	
	/**
	 * Keeps the caller's List reference itself rather than copying it, and marks it Iconic_List,
	 * so the rows must already be Maps in the form the iconic adapter reads.
	 */
	public ListDialog setListItems(List items, OnClickListener onItemClickListener) {
		mListType = ListType.Iconic_List;
    	mOnItemClickListener = onItemClickListener;
		mListItems = items;
		return this;
	}
	
    /**
     * Each string becomes a one-key map; for example {"A","B"} gives [{title=A}, {title=B}].
     */
    public ListDialog setListItems(String[] items, OnClickListener onItemClickListener) {
    	mListType = ListType.Simple_List;
    	mOnItemClickListener = onItemClickListener;
    	mListItems = new ArrayList();
    	for (String item : items) {
    		Map data = new HashMap();
    		data.put("title", item);
    		mListItems.add(data);
    	}
    	return this;
    } 
	
    /**
     * icons is indexed in step with items: an icons array shorter than items throws
     * ArrayIndexOutOfBoundsException, extra icons are ignored, and each id is stored boxed as an
     * Integer.
     */
    public ListDialog setListItems(String[] items, int[] icons, OnClickListener onItemClickListener) {
    	mListType = ListType.Iconic_List;
    	mOnItemClickListener = onItemClickListener;
    	mListItems = new ArrayList();
    	for (int i = 0; i < items.length; i++) {
    		String item = items[i];
    		int icon = icons[i];
    		Map data = new HashMap();
    		data.put("title", item);
    		data.put("icon", icon);
    		mListItems.add(data);
    	}
    	return this;
    }
	
    /**
     * Same parallel indexing as above, with description also read by index, so all three arrays
     * need at least items.length entries; each row gains a "summary" entry.
     */
    public ListDialog setListItems(String[] items, int[] icons, String[] description, OnClickListener onItemClickListener) {
    	mListType = ListType.Detailed_Iconic_List;
    	mOnItemClickListener = onItemClickListener;
    	mListItems = new ArrayList();
    	for (int i = 0; i < items.length; i++) {
    		String item = items[i];
    		int icon = icons[i];
    		String subtitle = description[i];
    		Map data = new HashMap();
    		data.put("title", item);
    		data.put("icon", icon);
    		data.put("summary", subtitle);
    		mListItems.add(data);
    	}
    	return this;
    } 
	
    /**
     * Same as the int[] overload but stores Drawable objects under "icon".
     */
    public ListDialog setListItems(String[] items, Drawable[] icons, OnClickListener onItemClickListener) {
    	mListType = ListType.Iconic_List;
    	mOnItemClickListener = onItemClickListener;
    	mListItems = new ArrayList();
    	for (int i = 0; i < items.length; i++) {
    		String item = items[i];
    		Drawable icon = icons[i];
    		Map data = new HashMap();
    		data.put("title", item);
    		data.put("icon", icon);
    		mListItems.add(data);
    	}
    	return this;
    }
	
    /**
     * Drawable version of the detailed overload; description must match items in length or more.
     */
    public ListDialog setListItems(String[] items, Drawable[] icons, String[] description, OnClickListener onItemClickListener) {
    	mListType = ListType.Detailed_Iconic_List;
    	mOnItemClickListener = onItemClickListener;
    	mListItems = new ArrayList();
    	for (int i = 0; i < items.length; i++) {
    		String item = items[i];
    		Drawable icon = icons[i];
    		String subtitle = description[i];
    		Map data = new HashMap();
    		data.put("title", item);
    		data.put("icon", icon);
    		data.put("summary", subtitle);
    		mListItems.add(data);
    	}
    	return this;
    } 
	
	/**
	 * @param listStyle the listStyle to set
	 */
	public ListDialog setListStyle(ListStyle listStyle) {
		// Only stores the style; setDialogListStyle applies it during create().
		mListStyle = listStyle;
		return this;
	}
	
	/**
	 * @param listType the listType to set
	 */
	public ListDialog setListType(ListType listType) {
		// Changes which adapter setupListView picks without touching mListItems; any later
		// setListItems, setMultiChoiceItems or setSingleChoiceItems call overwrites it again.
		mListType = listType;
		return this;
	}
	
	/**
	 * Applies to the title as well, though init() lets setTitleFont replace it there when a title
	 * font is set.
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
	
	/**
	 * @param stringResourceId the string resource of the dialogMessage to set
	 */
	public ListDialog setMessage(int stringResourceId) {
		dialogMessage = mContext.getString(stringResourceId);
		return this;
	}
	
	/**
	 * @param message the dialogMessage to set
	 */
	public ListDialog setMessage(String message) {
		dialogMessage = message;
		return this;
	}
	
	/**
	 * Keeps the caller's list reference; each row must hold a Boolean under "checked", since the
	 * click handlers unbox it.
	 */
	public ListDialog setMultiChoiceItems(List items, OnMultiChoiceClickListener onMultiChoiceClickListener) {
		mListType = ListType.Multi_Choice_List;
		mOnMultiChoiceClickListener = onMultiChoiceClickListener;
		mListItems = items;
		return this;
	}
	
	 /**
	  * checkedState is read in step with items and must have at least items.length entries; each
	  * state is stored as a boxed Boolean under "checked".
	  */
	 public ListDialog setMultiChoiceItems(String[] items, boolean[] checkedState, OnMultiChoiceClickListener onMultiChoiceClickListener) {
		 mListType = ListType.Multi_Choice_List;
		 mOnMultiChoiceClickListener = onMultiChoiceClickListener;
		 mListItems = new ArrayList();
		 for (int i = 0 ; i < items.length; i++) {
			 String item = items[i];
			 boolean state = checkedState[i];
			 Map data = new HashMap();
			 data.put("text", item);
			 data.put("checked", state);
			 mListItems.add(data);
		 }
		 return this;
	 }
	
	/**
	 * @param stringResourceId the string resource of the negativeButtonText to set
	 * @param negativeButtonClickListener the negativeButtonClickListener to set
	 */
	public ListDialog setNegativeButton(int stringResourceId, OnClickListener negativeButtonClickListener) {
		negativeButtonText = mContext.getString(stringResourceId);
		this.negativeButtonClickListener = negativeButtonClickListener;
		return this;
	}

	/**
	 * @param negativeButtonText the negativeButtonText to set
	 * @param negativeButtonClickListener the negativeButtonClickListener to set
	 */
	public ListDialog setNegativeButton(String negativeButtonText, OnClickListener negativeButtonClickListener) {
		this.negativeButtonText = negativeButtonText;
		this.negativeButtonClickListener = negativeButtonClickListener;
		return this;
	}
	
	/**
	 * Writes straight to the button view, so it only works after create() has looked the button
	 * up.
	 */
	public void setNegativeButtonText(String text) {
		negativeButton.setText(text);
	}

	 /**
	 * @param stringResourceId the string resource of the neutralButtonText to set
	 * @param neutralButtonClickListener the neutralButtonClickListener to set
	 */
	public ListDialog setNeutralButton(int stringResourceId, OnClickListener neutralButtonClickListener) {
		 neutralButtonText = mContext.getString(stringResourceId);
		 this.neutralButtonClickListener = neutralButtonClickListener;
		 return this;
	 }

 	/**
	 * @param neutralButtonText the neutralButtonText to set
	 * @param neutralButtonClickListener the neutralButtonClickListener to set
	 */
	 public ListDialog setNeutralButton(String neutralButtonText, OnClickListener neutralButtonClickListener) {
		 this.neutralButtonText = neutralButtonText;
		 this.neutralButtonClickListener = neutralButtonClickListener;
		 return this;
	 }
	 
	 public void setNeutralButtonText(String text) {
		 neutralButton.setText(text);
	 }

 	/**
	 * @param onCancelListener the onCancelListener to set
	 */
	public ListDialog setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
		return this;
	}

 	/**
	 * @param onKeyListener the onKeyListener to set
	 */
	public ListDialog setOnKeyListener(OnKeyListener onKeyListener) {
		this.onKeyListener = onKeyListener;
		return this;
	}

	/**
	 * @param stringResourceId the string resource of the positiveButtonText to set
	 * @param positiveButtonClickListener the positiveButtonClickListener to set
	 */
	public ListDialog setPositiveButton(int stringResourceId, OnClickListener positiveButtonClickListener) {
		positiveButtonText = mContext.getString(stringResourceId);
		this.positiveButtonClickListener = positiveButtonClickListener;
		return this;
	}
	
	/**
	 * @param positiveButtonText the positiveButtonText to set
	 * @param positiveButtonClickListener the positiveButtonClickListener to set
	 */
	public ListDialog setPositiveButton(String positiveButtonText, OnClickListener positiveButtonClickListener) {
		this.positiveButtonText = positiveButtonText;
		this.positiveButtonClickListener = positiveButtonClickListener;
		return this;
	}
	
	public void setPositiveButtonText(String text) {
		positiveButton.setText(text);
	}

	/**
	 * Exactly one row is marked checked when checkedItem is in range; for three items and
	 * checkedItem 1 the states are false, true, false, while -1 or any index past the end leaves
	 * every row unchecked.
	 */
	public ListDialog setSingleChoiceItems(String[] items, int checkedItem, OnClickListener onItemClickListener) {
		mListType = ListType.Single_Choice_List;
		mOnItemClickListener = onItemClickListener;
		mListItems = new ArrayList();
		for (int i = 0 ; i < items.length; i++) {
			String item = items[i];
			boolean state = i == checkedItem;
			Map data = new HashMap();
			data.put("text", item);
			data.put("checked", state);
			mListItems.add(data);
		}
		return this;
	}
	
	/**
	 * @param stringResourceId the string resource of the dialogTitle to set
	 */
	public ListDialog setTitle(int stringResourceId) {
		dialogTitle = mContext.getString(stringResourceId);
		return this;
	}

	/**
	 * @param title the dialogTitle to set
	 */
	public ListDialog setTitle(String title) {
		dialogTitle = title;
		return this;
	}
	
	/**
	 * Runs after setMainFont in init(), so a non-null titleFont wins on the title view.
	 */
	public void setTitleFont() {
		if (titleFont != null) {
			titleText.setTypeface(titleFont);
		}
	}
	
	/**
	 * A null drawable hides the icon view instead of clearing its image.
	 */
	public void setTitleIcon(Drawable drawable) {
		if (drawable != null) {
			titleIcon.setImageDrawable(drawable);
		} else {
			titleIcon.setVisibility(View.GONE);
		}
	}
	
	public void setTitleProgress(boolean showProgress) {
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * A null title is shown as empty text, so the title view stays in the layout rather than being
	 * hidden.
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
		// Counts the buttons left visible, so the divider handling below can hide separators that
		// would have nothing to separate.
		int buttonCount = 0;
		if (positiveButtonText != null) {
			setPositiveButtonText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is given, this handler does not dismiss the dialog; the
					// listener receives the dialog and decides. With no listener, a click just
					// closes it.
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			buttonCount++;
		} else {
			positiveButton.setVisibility(View.GONE);
		}
		if (neutralButtonText != null) {
			buttonCount++;
			setNeutralButtonText(neutralButtonText);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (neutralButtonClickListener != null) {
						neutralButtonClickListener.onClick(dialog, Dialog.BUTTON_NEUTRAL);
					} else {
						dialog.dismiss();
					}
				}
			});
		} else {
			neutralButton.setVisibility(View.GONE);
		}
		if (negativeButtonText != null) {
			buttonCount++;
			setNegativeButtonText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		// Zero buttons hide all three dividers, one hides btn1 and btn2, two hide only btn2, three
		// keep them all; for example positive plus negative gives a count of 2, so only
		// btn2_divider goes.
		if (buttonCount == 0) {
			mDialog.findViewById(R.id.btn_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn1_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		} else if (buttonCount == 1) {
			mDialog.findViewById(R.id.btn1_divider).setVisibility(View.GONE);
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		} else if (buttonCount == 2) {
			mDialog.findViewById(R.id.btn2_divider).setVisibility(View.GONE);
		}
	}
	
	public void setupListView() {
		// Each row hands its listener the dialog it belongs to, and dismisses that one.
		final Dialog dialog = mDialog;
		// The three plain list types share one adapter, which reads whatever keys each row map
		// has; both views get the adapter so either list style works.
		switch (mListType) {
		case Simple_List:
		case Iconic_List:
		case Detailed_Iconic_List:
			mIconicListAdapter = new IconicListAdapter(mContext);
			mIconicListAdapter.setListItems(mListItems);
			listView.setAdapter(mIconicListAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(dialog, position);
					} else {
						dialog.dismiss();
					}
				}
			});
			gridView.setAdapter(mIconicListAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(dialog, position);
					} else {
						dialog.dismiss();
					}
				}
			});
			break;
		case Multi_Choice_List:
			mMultiChoiceListAdapter = new MultiChoiceListAdapter(mContext);
			mMultiChoiceListAdapter.setListItems(mListItems);
			listView.setAdapter(mMultiChoiceListAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mOnMultiChoiceClickListener != null) {
						// Reads the row's current state from its map and passes the flipped value
						// as the new state; a stored false reaches the listener as true. A row
						// without a Boolean "checked" entry fails on unboxing.
						Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
						boolean value = (Boolean) map.get("checked");
						mOnMultiChoiceClickListener.onClick(dialog, position, !value);
					} else {
						dialog.dismiss();
					}
				}
			});
			gridView.setAdapter(mMultiChoiceListAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Grid twin of the handler above, with the same flip of the stored "checked"
					// value.
					if (mOnMultiChoiceClickListener != null) {
						Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
						boolean value = (Boolean) map.get("checked");
						mOnMultiChoiceClickListener.onClick(dialog, position, !value);
					} else {
						dialog.dismiss();
					}
				}
			});
			break;
		// Single choice reuses mOnItemClickListener and reports only the clicked position.
		case Single_Choice_List:
			mSingleChoiceListAdapter = new SingleChoiceListAdapter(mContext);
			mSingleChoiceListAdapter.setListItems(mListItems);
			listView.setAdapter(mSingleChoiceListAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(dialog, position);
					} else {
						dialog.dismiss();
					}
				}
			});
			gridView.setAdapter(mSingleChoiceListAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(dialog, position);
					} else {
						dialog.dismiss();
					}
				}
			});
			break;
		// Runs after setDialogListStyle, so with no list data both views end up hidden whatever
		// style was chosen.
		case No_List:
		default:
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}
	}

	/**
	 * @param showProgress the showProgress to set
	 */
	public ListDialog showProgressBar(boolean showProgress) {
		// Only stores the flag; setTitleProgress applies it during create().
		this.showProgress = showProgress;
		return this;
	}

	public void show() {
		// Builds a new dialog on each call, so calling show() twice opens two dialogs and leaves
		// mDialog pointing at the second one.
		create().show();
	}
}

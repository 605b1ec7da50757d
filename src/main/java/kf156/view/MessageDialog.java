/*
 * Builds a styled dialog from R.layout.dialog with an optional title, message, custom content area
 * and up to three buttons, plus static helpers that assemble and show common confirm, titled and
 * text-input variants. The constructor caches the inflated views. The setters hide a part when
 * given empty text and show it otherwise, and the chained setters return the dialog. Every button
 * click goes through onClick, which calls the stored DialogInterface listener with the matching
 * BUTTON_ constant and then dismisses. show and dismiss both check the owning activity first, and
 * below SDK 11 the dialog is also registered with, and removed from, a MainActivity.
 */
package kf156.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;

import unnamed.AndroidUtils;

/**
 * 实现通用对话框
 */
public final class MessageDialog extends Dialog implements View.OnClickListener
{
  private LinearLayout titleLayout;
  /**
   * Owning activity, which show and dismiss check before touching the window.
   */
  private Activity activity;
  private TextView messageView;
  private TextView titleView;
  private Button positiveButton;
  private Button neutralButton;
  private Button negativeButton;
  private LinearLayout contentLayout;
  /**
   * Set by the button setters and called from onClick; when one is null, a click on that button
   * only dismisses the dialog.
   */
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener neutralListener;
  private DialogInterface.OnClickListener negativeListener;

  public MessageDialog(Activity act)
  {
    super(act, R.style.dbm_count_dialog);
    activity = act;
    // The layout is inflated with no parent, so it gets its size from the WRAP_CONTENT params
    // added below.
    View v = LayoutInflater.from(act).inflate(R.layout.dialog, null);
    titleLayout = (LinearLayout)v.findViewById(R.id.dialogTitleLayout);
    titleView = (TextView)v.findViewById(R.id.dialog_title);
    messageView = (TextView)v.findViewById(R.id.dialog_message);
    contentLayout = (LinearLayout)v.findViewById(R.id.dialog_content);
    positiveButton = (Button)v.findViewById(R.id.dialog_positiveButton);
    neutralButton = (Button)v.findViewById(R.id.dialog_neutralButton);
    negativeButton = (Button)v.findViewById(R.id.dialog_negativeButton);
    // super.addContentView is called on purpose, because this class overrides addContentView to
    // add into contentLayout; calling the override here would try to place the whole layout inside
    // its own content area.
    super.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public final void setTitle(CharSequence t)
  {
    // Null or empty text hides the whole title row, not just the text. Unlike the other setters,
    // this returns void and cannot be chained.
    if (TextUtils.isEmpty(t)) {
      this.titleLayout.setVisibility(View.GONE);
    } else {
      this.titleLayout.setVisibility(View.VISIBLE);
      this.titleView.setText(t);
    }
  }

  public final MessageDialog setMessage(CharSequence m)
  {
    if (TextUtils.isEmpty(m)) {
      this.messageView.setVisibility(View.GONE);
    } else {
      this.messageView.setVisibility(View.VISIBLE);
      this.messageView.setText(m);
    }
    return this;
  }

  /**
   * Overrides Dialog.addContentView so views that callers add go into the content slot instead of
   * the window root.
   */
  public final void addContentView(View v, ViewGroup.LayoutParams lp)
  {
    this.contentLayout.addView(v, lp);
  }

  public final void addCustomView(View v)
  {
    this.contentLayout.addView(v);
  }

  /**
   * Empty text hides the button. The listener is stored and this dialog becomes the click handler
   * in either case, so onClick forwards the click to l with BUTTON_POSITIVE.
   */
  public final MessageDialog setPositiveButton(CharSequence t, DialogInterface.OnClickListener l)
  {
    if (TextUtils.isEmpty(t)) {
      this.positiveButton.setVisibility(View.GONE);
    } else {
      this.positiveButton.setVisibility(View.VISIBLE);
      this.positiveButton.setText(t);
    }
    this.positiveButton.setOnClickListener(this);
    this.positiveListener = l;
    return this;
  }

  public final MessageDialog setNegativeButton(CharSequence t, DialogInterface.OnClickListener l)
  {
    if (TextUtils.isEmpty(t)) {
      this.negativeButton.setVisibility(View.GONE);
    } else {
      this.negativeButton.setVisibility(View.VISIBLE);
      this.negativeButton.setText(t);
    }
    this.negativeButton.setOnClickListener(this);
    this.negativeListener = l;
    return this;
  }

  /**
   * The stored listener for the clicked button runs first, then the dialog is dismissed. This
   * happens for every click, so a listener cannot keep the dialog open.
   */
  public final void onClick(View v)
  {
    switch (v.getId()) {
    case R.id.dialog_positiveButton:
      if ((this.positiveListener != null)) {
        this.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
      }
      break;
    case R.id.dialog_neutralButton:
      if ((this.neutralListener != null)) {
        this.neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
      }
      break;
    case R.id.dialog_negativeButton:
      if ((this.negativeListener != null)) {
        this.negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
      }
      break;
    }
    // Below SDK 11 this undoes the addDialog call that show makes on MainActivity.
    if (Build.VERSION.SDK_INT < 11) {
      if ((this.activity instanceof MainActivity)) {
        ((MainActivity)this.activity).removeDialog(this);
      }
    }
    dismiss();
  }

  public final void dismiss()
  {    
    // If the activity is reported invalid, the call does nothing, so callers can dismiss without
    // checking the activity themselves.
    if ((this.activity instanceof Activity)&&(!AndroidUtils.isActivityInvalid(this.activity))) {      
      super.dismiss();      
    }  
  }

  /**
   * Passing an empty title hides the title row. The call ends in showCancelableDialog with
   * cancelable set to false.
   */
  public static void showConfirmDialog(Activity activity, CharSequence message, CharSequence okBtnName, CharSequence noBtnName, DialogInterface.OnClickListener listener)
  {
    showTitledDialog("", activity, message, okBtnName, noBtnName, listener);
  }



  public static void showTitledDialog(CharSequence title, Activity activity, CharSequence message, CharSequence okBtnName, CharSequence noBtnName, DialogInterface.OnClickListener listener)
  {
    showCancelableDialog(title, activity, message, okBtnName, noBtnName, listener, false);
  }



  /**
   * One listener backs both buttons, so it must tell them apart by its which argument
   * (BUTTON_POSITIVE or BUTTON_NEGATIVE). Empty okBtnName or noBtnName hides that button.
   * Exceptions from show are printed, not rethrown.
   */
  public static void showCancelableDialog(CharSequence title, Activity activity, CharSequence message, CharSequence okBtnName, CharSequence noBtnName, DialogInterface.OnClickListener listener, boolean cancelable)
  {
    MessageDialog dialog = new MessageDialog(activity).setMessage(message).setPositiveButton(okBtnName, listener).setNegativeButton(noBtnName, listener);

    dialog.setTitle(title);
    dialog.setCancelable(cancelable);
    try
    {
      if ((activity instanceof Activity)&&(!AndroidUtils.isActivityInvalid(activity))) {
        dialog.show();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static void showMainConfirmDialog(MainActivity activity, CharSequence message, CharSequence okBtnName, DialogInterface.OnClickListener listener)
  {
    showMainTitledDialog("", activity, message, okBtnName, listener);
  }


  /**
   * Only the positive button is configured. The dialog can never be cancelled, and any exception
   * from show is swallowed.
   */
  public static void showMainTitledDialog(CharSequence title, MainActivity activity, CharSequence message, CharSequence okBtnName, DialogInterface.OnClickListener listener)
  {
    MessageDialog dialog = new MessageDialog(activity).setMessage(message).setPositiveButton(okBtnName, listener);




    dialog.setTitle(title);
    dialog.setCancelable(false);
    if ((activity instanceof Activity)&&(!AndroidUtils.isActivityInvalid(activity))) {      
      try {        
    	  dialog.show();      
      } catch (Exception e) {        
    	  /* NOP */      
      }    
    }
  }

  /**
   * The text is inserted as is, so "OK" becomes <font color=black>OK</font>.
   */
  public static String toBlackHtml(String string) {
    return "<font color=black>" + string + "</font>";
  }
  
  public final void show()  {    
    // Returns without showing when there is no activity, the activity is finishing, or the dialog
    // is already up, so repeated calls show it only once.
    if ((this.activity == null) || (this.activity.isFinishing()))      
      return;    
    if (isShowing())      
      return;    
    super.show();    
    // Below SDK 11 the shown dialog is registered with MainActivity, and onClick removes it again.
    if (Build.VERSION.SDK_INT < 11) {      
      if ((this.activity instanceof MainActivity))        
        ((MainActivity)this.activity).addDialog(this);    
    }  
  }

  /**
   * Builds a dialog whose message view holds the title and whose content slot holds the EditText
   * from R.layout.dialog_edit_layout. One listener serves both buttons. A negative-button click
   * passes the EditText's current text to callback.onTextInput when callback is non-null.
   */
  public static void showInputDialog(Activity activity, CharSequence title, CharSequence yesBtnName, CharSequence noBtnName, final TextInputCallback callback)
  {

    MessageDialog dialog = new MessageDialog(activity);
    if (!TextUtils.isEmpty(title)) {
      dialog.setMessage(title);
    }
    LinearLayout customView = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.dialog_edit_layout, null);
    final EditText editText = (EditText)customView.findViewById(R.id.dialogEdit);
    if (!TextUtils.isEmpty(null)) {
      editText.setHint(null);
    }
    dialog.addCustomView(customView);
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
          if (callback != null)
            callback.onTextInput(editText.getText().toString());
        }
        else if (which == DialogInterface.BUTTON_POSITIVE)
          if (callback != null)
            editText.getText().toString();
      }
    };
    dialog.setPositiveButton(yesBtnName, listener);
    dialog.setNegativeButton(noBtnName, listener);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public final void onCancel(DialogInterface d) {        
    	  if (callback != null) {
    	  }
      }
    });
    
    // This goes through the overridden show, so nothing appears if the activity is finishing.
    dialog.show();
  }

  /**
   * Receives the text typed into the input dialog.
   */
  public static abstract interface TextInputCallback
  {
    public abstract void onTextInput(String text);
  }
}

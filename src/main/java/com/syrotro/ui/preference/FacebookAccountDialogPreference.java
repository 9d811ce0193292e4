/*
 * Dialog preference that edits a user name stored in GeneralSettings, with a button that opens the
 * profile page for the typed name. init keeps the context and settings. onCreateDialogView fills
 * the edit field with the stored name, limits its length and wires the test button. onDialogClosed
 * saves the text only on a positive result. The test button reads the current, unsaved text, so a
 * name can be tried before pressing OK.
 */
package com.syrotro.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrotro.R;
import com.syrotro.settings.GeneralSettings;

public class FacebookAccountDialogPreference extends DialogPreference implements View.OnClickListener {

  /** Context. */
  private Context context = null;

  /** General settings. */
  private GeneralSettings settings = null;
  
  /** Facebook user name text edit. */
  private EditText edtFacebook = null;
  
  private Button btnTest;

  // Constructor
  public FacebookAccountDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  // Constructor
  public FacebookAccountDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Initialize this dialog.
   * @param context context
   */
  private void init(Context context) {
    this.context = context;
    this.settings = GeneralSettings.getInstance(context);
  }
  
  /**
   * Create dialog view.
   */
  @Override
  protected View onCreateDialogView() {
    LinearLayout v = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.facebook_account_dialog, null);
    
    edtFacebook = (EditText)v.findViewById(R.id.facebook_account_dialog_facebook);
    edtFacebook.setText(settings.getRallyFacebookUserName());
    
    btnTest = (Button)v.findViewById(R.id.facebook_account_dialog_test);
    btnTest.setOnClickListener(this);
    
    InputFilter[] filterArray = new InputFilter[1];
    // Caps input at 50 characters; the length filter truncates longer typed or pasted text.
    filterArray[0] = new InputFilter.LengthFilter(50);
    edtFacebook.setFilters(filterArray);
    
    return v;
  }
  
  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // Cancel or back leaves the stored name unchanged.
    if (positiveResult) {
      settings.setRallyFacebookUserName(edtFacebook.getEditableText().toString());
    }
    super.onDialogClosed(positiveResult);
  }

  public void onClick(View v) {
    // This check keeps the click handling limited to the test button.
    if (v == btnTest) {
      String val = edtFacebook.getEditableText().toString();
      // The typed text is appended to the site's base address; an empty field opens the base page
      // itself.
      Uri uri = Uri.parse("http://www.facebook.com/" + val);
      Intent i = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(i);
    }
  }
}

package com.syrotro.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * EditTextPreference whose stored text goes through decrypt before it is shown and through
 * encrypt when OK is pressed.
 */
public class CetPreference extends EditTextPreference{
  /** Tag. */
  private static final String TAG = CetPreference.class.getSimpleName();

  /** This instance. */
  private final CetPreference self = this;


  public CetPreference(Context context) {
    super(context, null);
  }
  public CetPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  public CetPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Prepare dialog builder.
   */
  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    // The super call comes first so the EditText exists. The OK listener below then takes the
    // place of the default one, so the value is stored only in that listener.
    super.onPrepareDialogBuilder(builder);

    // Set preference text to EditText.
    String value = getText();
    
    // Decrypt.
    value = decrypt(value);
    
    getEditText().setText(value);

    // Set process for press ok button.
    builder.setPositiveButton(android.R.string.ok,
                               new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        String text = getEditText().getText().toString();
        
        // Encrypt.
        text = encrypt(text);
        self.setText(text);
      }
    });
  }

  // Dummy.
  private static String decrypt(String enc) {
    String strEnc = enc;
    return strEnc;
  }

  // Dummy.
  private String encrypt(String dec) {
    return "";
  }
}

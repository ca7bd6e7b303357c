/*
 * Formats one-time-code input in two EditTexts, inserting a dash after every three digits as the
 * user types and removing a trailing dash as they delete. setOTPLength sizes both fields' length
 * filters. beforeTextChanged records the previous text without dashes, and afterTextChanged
 * compares digit counts against it and rewrites whichever field has focus. The host activity is
 * captured from either onAttach overload.
 */
package com.fenmevex.sdk.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class BaseOTPDialog extends DialogFragment implements TextWatcher {
  public Activity activity;
  public TextView resendOtp;
  public boolean addDashes = true;
  public EditText otpEmailEditText;
  public EditText otpMobileEditText;
  private String previousText;

  /**
   * For a length divisible by three, room is added for the dashes between groups: 6 digits give
   * 6/3 - 1 = 1 dash and a limit of 7 characters. Any other length keeps its limit and clears
   * addDashes.
   */
  public void setOTPLength(int length){
    if(length%3==0){
      int dashCount = length/3 - 1;
      length = length + dashCount;
    }else{
      addDashes = false;
    }

    otpMobileEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    otpEmailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
  }

  @Override
  public void afterTextChanged(Editable s) {
    String otpEnterByUser = s.toString().replace("-","");

    // This fires when the digit count n has grown and n - 1 is a positive multiple of three, so
    // typing the fourth digit turns 1234 into 123-4.
    if(((otpEnterByUser.length()-1) > 0) && ((otpEnterByUser.length()-1)% 3 == 0) && (otpEnterByUser.length() > previousText.length())) {
      if(otpMobileEditText.hasFocus()) {
        String otpString = otpMobileEditText.getText().toString();
        StringBuilder builder = new StringBuilder(otpString);
        // The dash goes before the last character, so the newest digit starts the next group.
        if (otpString.charAt(otpString.length() - 1) != '-')
          builder.insert(otpString.length() - 1, '-');
        // setText re-enters this watcher, but the new text has the same digit count as the freshly
        // recorded previous text, so neither branch runs again.
        otpMobileEditText.setText(builder.toString());
        otpMobileEditText.setSelection(otpMobileEditText.length());
      }else if(otpEmailEditText.hasFocus()) {
        String otpString = otpEmailEditText.getText().toString();
        StringBuilder builder = new StringBuilder(otpString);
        if (otpString.charAt(otpString.length() - 1) != '-')
          builder.insert(otpString.length() - 1, '-');
        otpEmailEditText.setText(builder.toString());
        otpEmailEditText.setSelection(otpEmailEditText.length());
      }
    } else if(((otpEnterByUser.length()-1) > 0) && (otpEnterByUser.length() < previousText.length())) {

      if(otpMobileEditText.hasFocus()) {
        String otpString = otpMobileEditText.getText().toString();
        StringBuilder builder = new StringBuilder(otpString);
        if (otpString.charAt(otpString.length() - 1) == '-')
          builder.deleteCharAt(otpString.length() - 1);
        otpMobileEditText.setText(builder.toString());
        otpMobileEditText.setSelection(otpMobileEditText.length());
      }else if(otpEmailEditText.hasFocus()) {
        String otpString = otpEmailEditText.getText().toString();
        StringBuilder builder = new StringBuilder(otpString);
        if (otpString.charAt(otpString.length() - 1) == '-')
          builder.deleteCharAt(otpString.length() - 1);
        otpEmailEditText.setText(builder.toString());
        otpEmailEditText.setSelection(otpEmailEditText.length());
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Dashes are stripped so that the comparisons in afterTextChanged count digits only.
    previousText = s.toString();
    previousText = previousText.replace("-","");
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      activity = (Activity) context;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

}

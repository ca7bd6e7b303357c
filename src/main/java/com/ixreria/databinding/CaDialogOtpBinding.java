/*
 * Binds the ca_dialog_otp layout, a LinearLayout with email and phone entry fields, their content
 * texts, a title and negative and positive buttons. inflate builds the layout and passes it to
 * bind, or bind is called on an existing tree. bind finds all seven views by id and throws on the
 * first one missing.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;
import com.ixreria.widget.CustomEditText;
import com.ixreria.widget.LibUIButtonCustom;

public final class CaDialogOtpBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomEditText edtDataEmail;

  @NonNull
  public final CustomEditText edtDataPhone;

  @NonNull
  public final AppCompatTextView tvContentEmail;

  @NonNull
  public final AppCompatTextView tvContentPhone;

  /**
   * Held as a LibUIButtonCustom found under the tv_negative id; tvPositive below is held the same
   * way.
   */
  @NonNull
  public final LibUIButtonCustom tvNegative;

  @NonNull
  public final LibUIButtonCustom tvPositive;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Stores the references as given, with no checks of its own.
   */
  public CaDialogOtpBinding(@NonNull LinearLayout rootView, @NonNull CustomEditText edtDataEmail,
      @NonNull CustomEditText edtDataPhone, @NonNull AppCompatTextView tvContentEmail,
      @NonNull AppCompatTextView tvContentPhone, @NonNull LibUIButtonCustom tvNegative,
      @NonNull LibUIButtonCustom tvPositive, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.edtDataEmail = edtDataEmail;
    this.edtDataPhone = edtDataPhone;
    this.tvContentEmail = tvContentEmail;
    this.tvContentPhone = tvContentPhone;
    this.tvNegative = tvNegative;
    this.tvPositive = tvPositive;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaDialogOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaDialogOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; false defers attaching to the addView below, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.ca_dialog_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaDialogOtpBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first writes its id into id, so a break leaves the failing id for the message
    // built after the block.
    missingId: {
      id = R.id.edt_data_email;
      CustomEditText edtDataEmail = rootView.findViewById(id);
      if (edtDataEmail == null) {
        break missingId;
      }

      id = R.id.edt_data_phone;
      CustomEditText edtDataPhone = rootView.findViewById(id);
      if (edtDataPhone == null) {
        break missingId;
      }

      id = R.id.tv_content_email;
      AppCompatTextView tvContentEmail = rootView.findViewById(id);
      if (tvContentEmail == null) {
        break missingId;
      }

      id = R.id.tv_content_phone;
      AppCompatTextView tvContentPhone = rootView.findViewById(id);
      if (tvContentPhone == null) {
        break missingId;
      }

      id = R.id.tv_negative;
      LibUIButtonCustom tvNegative = rootView.findViewById(id);
      if (tvNegative == null) {
        break missingId;
      }

      id = R.id.tv_positive;
      LibUIButtonCustom tvPositive = rootView.findViewById(id);
      if (tvPositive == null) {
        break missingId;
      }

      // tv_title is checked last, so a message naming it means the six views before it were found.
      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new CaDialogOtpBinding((LinearLayout) rootView, edtDataEmail, edtDataPhone,
          tvContentEmail, tvContentPhone, tvNegative, tvPositive, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout with no edt_data_phone throws "Missing required view with ID:
    // com.ixreria:id/edt_data_phone", and the views after it are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

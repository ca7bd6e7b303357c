/*
 * Binds the ca_activity_set_password layout inside a ConstraintLayout root. It holds a confirm
 * button, OTP, new-password and repeated-password fields, a back image, resend-OTP and title
 * texts, a header view and an information block. The two inflate methods inflate the layout and
 * pass it to bind, and bind can also be called on an existing tree. bind looks up all ten views in
 * a fixed order. It returns a binding only when every one is found and otherwise throws with the
 * name of the first missing id.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;
import com.ixreria.widget.CustomEditText;
import com.ixreria.widget.LayoutViettelInformation;
import com.ixreria.widget.LibUIButtonCustom;

public final class CaActivitySetPasswordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LibUIButtonCustom btnConfirm;

  @NonNull
  public final CustomEditText edtNewPassword;

  @NonNull
  public final CustomEditText edtOtp;

  @NonNull
  public final CustomEditText edtRePassword;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final LayoutViettelInformation layoutInformation;

  @NonNull
  public final LinearLayout lnLogin;

  @NonNull
  public final AppCompatTextView tvResendOtp;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewHeader;

  /**
   * Keeps the references unchecked; bind is where each one is confirmed to exist before this runs.
   */
  public CaActivitySetPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull LibUIButtonCustom btnConfirm, @NonNull CustomEditText edtNewPassword,
      @NonNull CustomEditText edtOtp, @NonNull CustomEditText edtRePassword,
      @NonNull AppCompatImageView ivBack, @NonNull LayoutViettelInformation layoutInformation,
      @NonNull LinearLayout lnLogin, @NonNull AppCompatTextView tvResendOtp,
      @NonNull AppCompatTextView tvTitle, @NonNull View viewHeader) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.edtNewPassword = edtNewPassword;
    this.edtOtp = edtOtp;
    this.edtRePassword = edtRePassword;
    this.ivBack = ivBack;
    this.layoutInformation = layoutInformation;
    this.lnLogin = lnLogin;
    this.tvResendOtp = tvResendOtp;
    this.tvTitle = tvTitle;
    this.viewHeader = viewHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaActivitySetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no layout parameters from any container until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaActivitySetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; the false flag leaves attaching to the
    // addView below.
    View root = inflater.inflate(R.layout.ca_activity_set_password, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaActivitySetPasswordBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this labeled block leaves it naming the
    // view that was not found; the first miss ends the search.
    missingId: {
      id = R.id.btn_confirm;
      LibUIButtonCustom btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.edt_new_password;
      CustomEditText edtNewPassword = rootView.findViewById(id);
      if (edtNewPassword == null) {
        break missingId;
      }

      id = R.id.edt_otp;
      CustomEditText edtOtp = rootView.findViewById(id);
      if (edtOtp == null) {
        break missingId;
      }

      id = R.id.edt_re_password;
      CustomEditText edtRePassword = rootView.findViewById(id);
      if (edtRePassword == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      // Looked up by layout_Information with a capital I, unlike the layout_information id the
      // login binding uses.
      id = R.id.layout_Information;
      LayoutViettelInformation layoutInformation = rootView.findViewById(id);
      if (layoutInformation == null) {
        break missingId;
      }

      id = R.id.ln_login;
      LinearLayout lnLogin = rootView.findViewById(id);
      if (lnLogin == null) {
        break missingId;
      }

      id = R.id.tv_resend_otp;
      AppCompatTextView tvResendOtp = rootView.findViewById(id);
      if (tvResendOtp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_header;
      View viewHeader = rootView.findViewById(id);
      if (viewHeader == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a ConstraintLayout.
      return new CaActivitySetPasswordBinding((ConstraintLayout) rootView, btnConfirm,
          edtNewPassword, edtOtp, edtRePassword, ivBack, layoutInformation, lnLogin, tvResendOtp,
          tvTitle, viewHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if tv_resend_otp is absent while the eight views before it are found, the
    // message ends in com.ixreria:id/tv_resend_otp, and tv_title and view_header are never looked
    // up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

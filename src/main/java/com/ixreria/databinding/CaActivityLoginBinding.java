/*
 * Wraps the views of the ca_activity_login layout in one object, so callers reach the login
 * button, the save-account checkbox, the username and password fields, the logo, the information
 * block, the login container and the forgot-password text without looking them up themselves. Both
 * inflate methods build the layout and then call bind, and bind can also be called on a view tree
 * that already exists. bind finds every view by its resource id. It builds the object only when
 * all eight views are found and throws otherwise. getRoot returns the top ConstraintLayout.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public final class CaActivityLoginBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LibUIButtonCustom btnLogin;

  @NonNull
  public final CheckBox cbSaveAccount;

  @NonNull
  public final CustomEditText edtPassword;

  @NonNull
  public final CustomEditText edtUsername;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final LayoutViettelInformation layoutInformation;

  @NonNull
  public final LinearLayout lnLogin;

  @NonNull
  public final AppCompatTextView tvForgotPassword;

  /**
   * Stores the given references as they are, without checking them; bind is the path that makes
   * sure each one was found.
   */
  public CaActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull LibUIButtonCustom btnLogin, @NonNull CheckBox cbSaveAccount,
      @NonNull CustomEditText edtPassword, @NonNull CustomEditText edtUsername,
      @NonNull AppCompatImageView ivLogo, @NonNull LayoutViettelInformation layoutInformation,
      @NonNull LinearLayout lnLogin, @NonNull AppCompatTextView tvForgotPassword) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.cbSaveAccount = cbSaveAccount;
    this.edtPassword = edtPassword;
    this.edtUsername = edtUsername;
    this.ivLogo = ivLogo;
    this.layoutInformation = layoutInformation;
    this.lnLogin = lnLogin;
    this.tvForgotPassword = tvForgotPassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root from it, while false
    // keeps the root unattached so that the addView below decides attachment.
    View root = inflater.inflate(R.layout.ca_activity_login, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id in id before the lookup, so a break out of this labeled block leaves
    // id holding the first view not found, in the order written; later views are not looked up.
    missingId: {
      id = R.id.btn_login;
      // findViewById searches the root and all its descendants and returns null when no view has
      // the id.
      LibUIButtonCustom btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.cb_save_account;
      CheckBox cbSaveAccount = rootView.findViewById(id);
      if (cbSaveAccount == null) {
        break missingId;
      }

      id = R.id.edt_password;
      CustomEditText edtPassword = rootView.findViewById(id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.edt_username;
      CustomEditText edtUsername = rootView.findViewById(id);
      if (edtUsername == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      AppCompatImageView ivLogo = rootView.findViewById(id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.layout_information;
      LayoutViettelInformation layoutInformation = rootView.findViewById(id);
      if (layoutInformation == null) {
        break missingId;
      }

      id = R.id.ln_login;
      LinearLayout lnLogin = rootView.findViewById(id);
      if (lnLogin == null) {
        break missingId;
      }

      id = R.id.tv_forgot_password;
      AppCompatTextView tvForgotPassword = rootView.findViewById(id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the tree is not a ConstraintLayout.
      return new CaActivityLoginBinding((ConstraintLayout) rootView, btnLogin, cbSaveAccount,
          edtPassword, edtUsername, ivLogo, layoutInformation, lnLogin, tvForgotPassword);
    }
    // Turns the numeric id into its resource name for the message. For example, a missing
    // btn_login reports "Missing required view with ID: com.ixreria:id/btn_login".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a thrown NullPointerException rather than a null return, so a binding with an
    // unfound view is never handed back.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

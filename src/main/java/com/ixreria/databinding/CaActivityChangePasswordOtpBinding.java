/*
 * Holds typed references to the root ConstraintLayout and thirteen child views of the
 * ca_activity_change_password_otp layout. The inflate overloads build the view tree and hand it to
 * bind. bind looks up every child by ID and either returns a filled binding or throws, naming the
 * first ID it could not find. Callers normally get instances through inflate or bind rather than
 * the constructor.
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

public final class CaActivityChangePasswordOtpBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final LibUIButtonCustom btnConfirm;
    @NonNull
    public final CustomEditText edtNewPassword;
    @NonNull
    public final CustomEditText edtOldPassword;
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
    public final AppCompatTextView tvEnterOtp;
    @NonNull
    public final AppCompatTextView tvOldPassword;
    @NonNull
    public final AppCompatTextView tvResendOtp;
    @NonNull
    public final AppCompatTextView tvTitle;
    @NonNull
    public final View viewHeader;

    /**
     * Stores the given views as they are; no lookups or checks happen here, so bind is where
     * missing views are caught.
     */
    public CaActivityChangePasswordOtpBinding(@NonNull ConstraintLayout rootView,
        @NonNull LibUIButtonCustom btnConfirm, @NonNull CustomEditText edtNewPassword,
        @NonNull CustomEditText edtOldPassword, @NonNull CustomEditText edtOtp,
        @NonNull CustomEditText edtRePassword, @NonNull AppCompatImageView ivBack,
        @NonNull LayoutViettelInformation layoutInformation, @NonNull LinearLayout lnLogin,
        @NonNull AppCompatTextView tvEnterOtp, @NonNull AppCompatTextView tvOldPassword,
        @NonNull AppCompatTextView tvResendOtp, @NonNull AppCompatTextView tvTitle,
        @NonNull View viewHeader) {
      this.rootView = rootView;
      this.btnConfirm = btnConfirm;
      this.edtNewPassword = edtNewPassword;
      this.edtOldPassword = edtOldPassword;
      this.edtOtp = edtOtp;
      this.edtRePassword = edtRePassword;
      this.ivBack = ivBack;
      this.layoutInformation = layoutInformation;
      this.lnLogin = lnLogin;
      this.tvEnterOtp = tvEnterOtp;
      this.tvOldPassword = tvOldPassword;
      this.tvResendOtp = tvResendOtp;
      this.tvTitle = tvTitle;
      this.viewHeader = viewHeader;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    /**
     * With a null parent, no layout params are created from the root's layout attributes.
     */
    @NonNull
    public static CaActivityChangePasswordOtpBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static CaActivityChangePasswordOtpBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent is passed only so layout params come from the root's attributes. Attaching is
      // left to the step below, so the view returned here is always the layout root that bind
      // expects, never the parent.
      View root = inflater.inflate(R.layout.ca_activity_change_password_otp, parent, false);
      // If attachToParent is true and parent is null, addView throws NullPointerException.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static CaActivityChangePasswordOtpBinding bind(@NonNull View rootView) {
      // The body of this method is generated in a way you would not otherwise write.
      int id;
      // Each step sets id before its lookup, so a break leaves id holding the ID that failed.
      // Lookups run in this order, and only the first missing view is reported.
      missingId: {
        id = R.id.btn_confirm;
        // findViewById searches the whole subtree. If the view under this ID has a different
        // class, the assignment fails with ClassCastException rather than the missing-view error.
        LibUIButtonCustom btnConfirm = rootView.findViewById(id);
        if (btnConfirm == null) {
          break missingId;
        }

        id = R.id.edt_new_password;
        CustomEditText edtNewPassword = rootView.findViewById(id);
        if (edtNewPassword == null) {
          break missingId;
        }

        id = R.id.edt_old_password;
        CustomEditText edtOldPassword = rootView.findViewById(id);
        if (edtOldPassword == null) {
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

        id = R.id.tv_enter_otp;
        AppCompatTextView tvEnterOtp = rootView.findViewById(id);
        if (tvEnterOtp == null) {
          break missingId;
        }

        id = R.id.tv_old_password;
        AppCompatTextView tvOldPassword = rootView.findViewById(id);
        if (tvOldPassword == null) {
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
        // Typed as plain View, so any widget with this ID is accepted.
        View viewHeader = rootView.findViewById(id);
        if (viewHeader == null) {
          break missingId;
        }

        // The root itself must be a ConstraintLayout, or this cast throws.
        return new CaActivityChangePasswordOtpBinding((ConstraintLayout) rootView, btnConfirm,
            edtNewPassword, edtOldPassword, edtOtp, edtRePassword, ivBack, layoutInformation,
            lnLogin, tvEnterOtp, tvOldPassword, tvResendOtp, tvTitle, viewHeader);
      }
      // Converts the numeric ID to its package:type/name form; for example, a missing OTP field
      // gives a message ending in id/edt_otp.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
  }

/*
 * Holds typed references to the root ConstraintLayout and six child views of the
 * ca_activity_forgot_password layout. inflate builds the tree and passes it to bind. bind finds
 * each child by ID in a fixed order and throws a NullPointerException naming the first ID it
 * cannot find.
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
import com.ixreria.widget.LibUIButtonCustom;

public final class CaActivityForgotPasswordBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final LibUIButtonCustom btnConfirm;
    @NonNull
    public final CustomEditText edtAccount;
    @NonNull
    public final AppCompatImageView ivBack;
    @NonNull
    public final LinearLayout lnLogin;
    @NonNull
    public final AppCompatTextView tvTitle;
    @NonNull
    public final View viewHeader;

    /**
     * Only assigns references; bind does the lookups.
     */
    public CaActivityForgotPasswordBinding(@NonNull ConstraintLayout rootView,
        @NonNull LibUIButtonCustom btnConfirm, @NonNull CustomEditText edtAccount,
        @NonNull AppCompatImageView ivBack, @NonNull LinearLayout lnLogin,
        @NonNull AppCompatTextView tvTitle, @NonNull View viewHeader) {
      this.rootView = rootView;
      this.btnConfirm = btnConfirm;
      this.edtAccount = edtAccount;
      this.ivBack = ivBack;
      this.lnLogin = lnLogin;
      this.tvTitle = tvTitle;
      this.viewHeader = viewHeader;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so no layout params are created for the root.
     */
    @NonNull
    public static CaActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static CaActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The attach flag is false even when attaching, so the returned view is the layout root that
      // bind expects; the parent only supplies layout params.
      View root = inflater.inflate(R.layout.ca_activity_forgot_password, parent, false);
      // Throws NullPointerException when attachToParent is true but parent is null.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static CaActivityForgotPasswordBinding bind(@NonNull View rootView) {
      // The body of this method is generated in a way you would not otherwise write.
      int id;
      // id is set before every lookup, so after a break it names the view that was missing; only
      // the first gap in this order is reported.
      missingId: {
        id = R.id.btn_confirm;
        LibUIButtonCustom btnConfirm = rootView.findViewById(id);
        if (btnConfirm == null) {
          break missingId;
        }

        id = R.id.edt_account;
        // If the view under this ID has another class, the assignment raises ClassCastException
        // instead of the missing-view error.
        CustomEditText edtAccount = rootView.findViewById(id);
        if (edtAccount == null) {
          break missingId;
        }

        id = R.id.iv_back;
        AppCompatImageView ivBack = rootView.findViewById(id);
        if (ivBack == null) {
          break missingId;
        }

        id = R.id.ln_login;
        LinearLayout lnLogin = rootView.findViewById(id);
        if (lnLogin == null) {
          break missingId;
        }

        id = R.id.tv_title;
        AppCompatTextView tvTitle = rootView.findViewById(id);
        if (tvTitle == null) {
          break missingId;
        }

        id = R.id.view_header;
        // Plain View, so any widget type under view_header passes.
        View viewHeader = rootView.findViewById(id);
        if (viewHeader == null) {
          break missingId;
        }

        // Fails with ClassCastException if the root is not a ConstraintLayout.
        return new CaActivityForgotPasswordBinding((ConstraintLayout) rootView, btnConfirm,
            edtAccount, ivBack, lnLogin, tvTitle, viewHeader);
      }
      // Yields a name such as <package>:id/edt_account for the message, for example when the
      // account field is absent.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
  }

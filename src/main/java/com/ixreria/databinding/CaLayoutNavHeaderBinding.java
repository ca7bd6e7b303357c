/*
 * Binds the navigation header layout: a ConstraintLayout root with an avatar image view and three
 * text views for code, email and phone number. Both inflate overloads create the tree from the
 * layout resource and delegate to bind. bind resolves each child by id in turn and builds the
 * binding only when all four exist; otherwise it throws before any binding is made. Callers set
 * content through the public final fields and reach the root through getRoot.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;

public final class CaLayoutNavHeaderBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout, and returned unchanged by getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final AppCompatTextView tvCode;

  @NonNull
  public final AppCompatTextView tvEmail;

  @NonNull
  public final AppCompatTextView tvPhoneNumber;

  public CaLayoutNavHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivAvatar, @NonNull AppCompatTextView tvCode,
      @NonNull AppCompatTextView tvEmail, @NonNull AppCompatTextView tvPhoneNumber) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.tvCode = tvCode;
    this.tvEmail = tvEmail;
    this.tvPhoneNumber = tvPhoneNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaLayoutNavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a tree with no parent, so its root has no container-supplied layout params until
    // something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaLayoutNavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the view is added by hand below; a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.ca_layout_nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaLayoutNavHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a lookup returns null and breaks out, id names
    // that view and not an earlier one.
    missingId: {
      id = R.id.iv_avatar;
      AppCompatImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tv_code;
      AppCompatTextView tvCode = rootView.findViewById(id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_email;
      AppCompatTextView tvEmail = rootView.findViewById(id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      AppCompatTextView tvPhoneNumber = rootView.findViewById(id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new CaLayoutNavHeaderBinding((ConstraintLayout) rootView, ivAvatar, tvCode, tvEmail,
          tvPhoneNumber);
    }
    // Only a failed lookup gets here; the message carries the resource name of the missing id, for
    // example the tv_email entry if the email view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the inflated custom edit-text layout in one object whose final fields hold its root
 * LinearLayout and three child views found by id. Callers either use an inflate overload, which
 * both end in bind, or pass an already inflated view straight to bind. Only bind looks views up;
 * the constructor just stores what it is given, so the non-null promise on the fields rests on
 * bind's checks.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;

public final class CaLayoutCustomEditextBinding implements ViewBinding {
  /**
   * The same view bind received, kept so getRoot can return it without another lookup.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText edtInput;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final AppCompatImageView ivShowHidePassword;

  public CaLayoutCustomEditextBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText edtInput, @NonNull AppCompatImageView ivClear,
      @NonNull AppCompatImageView ivShowHidePassword) {
    this.rootView = rootView;
    this.edtInput = edtInput;
    this.ivClear = ivClear;
    this.ivShowHidePassword = ivShowHidePassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaLayoutCustomEditextBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached view with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaLayoutCustomEditextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params from parent
    // without adding the view; adding happens below only on request, and a true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.ca_layout_custom_editext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaLayoutCustomEditextBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and id holds the one just tried, so a break leaves the id of
    // the first missing view for the message below.
    missingId: {
      id = R.id.edt_input;
      AppCompatEditText edtInput = rootView.findViewById(id);
      if (edtInput == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      AppCompatImageView ivClear = rootView.findViewById(id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_show_hide_password;
      AppCompatImageView ivShowHidePassword = rootView.findViewById(id);
      if (ivShowHidePassword == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type raises
      // ClassCastException here.
      return new CaLayoutCustomEditextBinding((LinearLayout) rootView, edtInput, ivClear,
          ivShowHidePassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

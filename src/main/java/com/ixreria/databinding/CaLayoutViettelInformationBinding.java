/*
 * Binds a LinearLayout root with one required text view, tv_support. inflate creates the tree and
 * hands it to bind, which checks that one child and builds the binding.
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

public final class CaLayoutViettelInformationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvSupport;

  public CaLayoutViettelInformationBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView tvSupport) {
    this.rootView = rootView;
    this.tvSupport = tvSupport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaLayoutViettelInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaLayoutViettelInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView below attaches it, and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ca_layout_viettel_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaLayoutViettelInformationBinding bind(@NonNull View rootView) {
    // With a single required child there is no labeled block; the check and the throw sit inline.
    int id = R.id.tv_support;
    AppCompatTextView tvSupport = rootView.findViewById(id);
    if (tvSupport == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast assumes the layout root is a LinearLayout.
    return new CaLayoutViettelInformationBinding((LinearLayout) rootView, tvSupport);
  }
}

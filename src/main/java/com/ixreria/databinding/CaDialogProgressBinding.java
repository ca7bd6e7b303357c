/*
 * Binds the ca_dialog_progress layout, a RelativeLayout root holding one NCustomProgressBar found
 * by the progress_bar id. Both inflate methods finish in bind, which throws when that view is
 * absent.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;
import com.ixreria.widget.NCustomProgressBar;

public final class CaDialogProgressBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final NCustomProgressBar progressBar;

  public CaDialogProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull NCustomProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaDialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root has no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaDialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout parameters only; attaching happens only through addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.ca_dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaDialogProgressBinding bind(@NonNull View rootView) {
    // Only one view is needed, so the check throws directly instead of breaking out of a labeled
    // block.
    int id = R.id.progress_bar;
    NCustomProgressBar progressBar = rootView.findViewById(id);
    if (progressBar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a RelativeLayout.
    return new CaDialogProgressBinding((RelativeLayout) rootView, progressBar);
  }
}

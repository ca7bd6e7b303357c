/*
 * Inflates the splash layout and keeps typed references to its ConstraintLayout root and its logo
 * image view. Both inflate overloads end in bind, which looks up the logo and fails at once if the
 * layout lacks it, so callers never hold a binding with a null view.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;

/**
 * Holds the single child view of R.layout.ca_activity_splash, the logo.
 */
public final class CaActivitySplashBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivLogo;

  /**
   * Only bind calls this in the shown code; both references are stored as given.
   */
  public CaActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivLogo) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attaching, so the parent only supplies layout params, and the view
    // is added at most once, by addView.
    View root = inflater.inflate(R.layout.ca_activity_splash, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaActivitySplashBinding bind(@NonNull View rootView) {
    // A missing iv_logo throws NullPointerException naming its resource.
    int id = R.id.iv_logo;
    AppCompatImageView ivLogo = rootView.findViewById(id);
    if (ivLogo == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a ConstraintLayout, or this cast throws ClassCastException.
    return new CaActivitySplashBinding((ConstraintLayout) rootView, ivLogo);
  }
}

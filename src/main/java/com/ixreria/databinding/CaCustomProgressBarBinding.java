/*
 * Binds the ca_custom_progress_bar layout, a RelativeLayout root with one ImageView found by the
 * loader_circle id. The inflate methods build the layout and hand it to bind, which throws if that
 * image is absent.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;

public final class CaCustomProgressBarBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView loaderCircle;

  public CaCustomProgressBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView loaderCircle) {
    this.rootView = rootView;
    this.loaderCircle = loaderCircle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaCustomProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root carries no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaCustomProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is done by addView when asked, and
    // that needs a non-null parent.
    View root = inflater.inflate(R.layout.ca_custom_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaCustomProgressBarBinding bind(@NonNull View rootView) {
    // With a single view there is no labeled block; a miss is reported straight from the if below.
    int id = R.id.loader_circle;
    ImageView loaderCircle = rootView.findViewById(id);
    if (loaderCircle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a RelativeLayout.
    return new CaCustomProgressBarBinding((RelativeLayout) rootView, loaderCircle);
  }
}

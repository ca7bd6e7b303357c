/*
 * Binds the ca_activity_main layout, whose root is a DrawerLayout containing a NavigationView, a
 * version text and a main layout view that gets its own CaMainLayoutBinding. As in the other
 * bindings, inflate ends in bind, which finds each view by id and throws when one is absent.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.ixreria.R;

public final class CaActivityMainBinding implements ViewBinding {
  @NonNull
  public final DrawerLayout rootView;

  /**
   * Refers to the same DrawerLayout object as rootView, because bind takes both from the root
   * view.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Nested binding for the view found under the mainLayout id, built by CaMainLayoutBinding.bind.
   */
  @NonNull
  public final CaMainLayoutBinding mainLayout;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final AppCompatTextView tvVersion;

  public CaActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull CaMainLayoutBinding mainLayout, @NonNull NavigationView navView,
      @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.mainLayout = mainLayout;
    this.navView = navView;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ca_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is itself the drawer, so no lookup is needed; this cast throws ClassCastException
      // if the root is another type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.mainLayout;
      View mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }
      // Runs right after the mainLayout view is found, so its own binding is built before nav_view
      // and tv_version are checked.
      CaMainLayoutBinding mainLayoutBinding = CaMainLayoutBinding.bind(mainLayout);

      id = R.id.nav_view;
      NavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AppCompatTextView tvVersion = rootView.findViewById(id);
      if (tvVersion == null) {
        break missingId;
      }

      return new CaActivityMainBinding((DrawerLayout) rootView, drawerLayout, mainLayoutBinding,
          navView, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a missing nav_view gives "Missing required view with ID:
    // com.ixreria:id/nav_view".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

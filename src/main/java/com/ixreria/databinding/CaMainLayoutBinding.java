/*
 * Binds the main screen layout: a ConstraintLayout root holding a register-device container and
 * its text, a menu image, a header view and a LayoutMainSign child. inflate builds the tree and
 * passes it to bind, which looks up the five children by id, fails on the first one missing and
 * otherwise builds the binding with all of them. Every field is final and set once in the
 * constructor, so each binding stays tied to the one tree it was built from.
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
import com.ixreria.activity.main.LayoutMainSign;

public final class CaMainLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout ctrRegisterDevice;

  @NonNull
  public final AppCompatImageView ivMenu;

  @NonNull
  public final LayoutMainSign layoutMainRequest;

  @NonNull
  public final AppCompatTextView tvRegisterDevice;

  /**
   * Typed as plain View, so any view type carrying the view_header id passes the lookup.
   */
  @NonNull
  public final View viewHeader;

  public CaMainLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ctrRegisterDevice, @NonNull AppCompatImageView ivMenu,
      @NonNull LayoutMainSign layoutMainRequest, @NonNull AppCompatTextView tvRegisterDevice,
      @NonNull View viewHeader) {
    this.rootView = rootView;
    this.ctrRegisterDevice = ctrRegisterDevice;
    this.ivMenu = ivMenu;
    this.layoutMainRequest = layoutMainRequest;
    this.tvRegisterDevice = tvRegisterDevice;
    this.viewHeader = viewHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with a null parent and no attaching, leaving the root
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false and attaching happens below; parent, when given, only shapes the
    // layout params.
    View root = inflater.inflate(R.layout.ca_main_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaMainLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in field order, and id keeps the one last tried, so breaking out leaves the first
    // missing child's id for the error below.
    missingId: {
      id = R.id.ctr_register_device;
      ConstraintLayout ctrRegisterDevice = rootView.findViewById(id);
      if (ctrRegisterDevice == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      AppCompatImageView ivMenu = rootView.findViewById(id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.layout_main_request;
      // The result of findViewById is cast to LayoutMainSign at this assignment, so a view of
      // another type under layout_main_request raises ClassCastException here instead of the
      // missing-view exception.
      LayoutMainSign layoutMainRequest = rootView.findViewById(id);
      if (layoutMainRequest == null) {
        break missingId;
      }

      id = R.id.tv_register_device;
      AppCompatTextView tvRegisterDevice = rootView.findViewById(id);
      if (tvRegisterDevice == null) {
        break missingId;
      }

      id = R.id.view_header;
      View viewHeader = rootView.findViewById(id);
      if (viewHeader == null) {
        break missingId;
      }

      // Reached only when all five children were found; the root cast needs the layout root to be
      // a ConstraintLayout.
      return new CaMainLayoutBinding((ConstraintLayout) rootView, ctrRegisterDevice, ivMenu,
          layoutMainRequest, tvRegisterDevice, viewHeader);
    }
    // Turns the id left by the break into its resource name, so the message names the view that is
    // absent, for example view_header when only that lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

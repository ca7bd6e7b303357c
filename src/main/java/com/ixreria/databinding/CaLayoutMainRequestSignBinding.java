/*
 * Binds the request-sign layout, a ConstraintLayout root holding ten required children: two
 * LinearLayouts, a SwipeRefreshLayout, two LibUIButtonCustom views and five text views. inflate
 * builds the view tree from the layout resource and hands it to bind, which finds each child by
 * id, checks it is present and passes them all to the constructor in one call. The fields are
 * final and set once, so a binding always points at the views of the single tree it was built
 * from. A second tree needs a second binding.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;
import com.ixreria.widget.LibUIButtonCustom;

public final class CaLayoutMainRequestSignBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, so getRoot returns the same instance that was inflated or
   * supplied.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout lnNoRequest;

  @NonNull
  public final LinearLayout lnRequestDetail;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final LibUIButtonCustom tvCancel;

  @NonNull
  public final AppCompatTextView tvDocumentName;

  @NonNull
  public final AppCompatTextView tvReloadRequest;

  @NonNull
  public final LibUIButtonCustom tvSuccess;

  @NonNull
  public final AppCompatTextView tvTimeRequest;

  @NonNull
  public final AppCompatTextView tvTimeTitle;

  @NonNull
  public final AppCompatTextView tvUserShare;

  public CaLayoutMainRequestSignBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout lnNoRequest, @NonNull LinearLayout lnRequestDetail,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull LibUIButtonCustom tvCancel,
      @NonNull AppCompatTextView tvDocumentName, @NonNull AppCompatTextView tvReloadRequest,
      @NonNull LibUIButtonCustom tvSuccess, @NonNull AppCompatTextView tvTimeRequest,
      @NonNull AppCompatTextView tvTimeTitle, @NonNull AppCompatTextView tvUserShare) {
    this.rootView = rootView;
    this.lnNoRequest = lnNoRequest;
    this.lnRequestDetail = lnRequestDetail;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvCancel = tvCancel;
    this.tvDocumentName = tvDocumentName;
    this.tvReloadRequest = tvReloadRequest;
    this.tvSuccess = tvSuccess;
    this.tvTimeRequest = tvTimeRequest;
    this.tvTimeTitle = tvTimeTitle;
    this.tvUserShare = tvUserShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaLayoutMainRequestSignBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaLayoutMainRequestSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attachToRoot stays false so addView below
    // controls attaching, which needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.ca_layout_main_request_sign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaLayoutMainRequestSignBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in field order and stop at the first null. For example, if the first four
    // are found but tv_document_name is absent, id holds R.id.tv_document_name when the break
    // leaves the block.
    missingId: {
      id = R.id.ln_no_request;
      LinearLayout lnNoRequest = rootView.findViewById(id);
      if (lnNoRequest == null) {
        break missingId;
      }

      id = R.id.ln_request_detail;
      LinearLayout lnRequestDetail = rootView.findViewById(id);
      if (lnRequestDetail == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      // findViewById returns whatever view has this id cast to LibUIButtonCustom, so a view of
      // another type under tv_cancel raises ClassCastException at this assignment.
      LibUIButtonCustom tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_document_name;
      AppCompatTextView tvDocumentName = rootView.findViewById(id);
      if (tvDocumentName == null) {
        break missingId;
      }

      id = R.id.tv_reload_request;
      AppCompatTextView tvReloadRequest = rootView.findViewById(id);
      if (tvReloadRequest == null) {
        break missingId;
      }

      id = R.id.tv_success;
      LibUIButtonCustom tvSuccess = rootView.findViewById(id);
      if (tvSuccess == null) {
        break missingId;
      }

      id = R.id.tv_time_request;
      AppCompatTextView tvTimeRequest = rootView.findViewById(id);
      if (tvTimeRequest == null) {
        break missingId;
      }

      id = R.id.tv_time_title;
      AppCompatTextView tvTimeTitle = rootView.findViewById(id);
      if (tvTimeTitle == null) {
        break missingId;
      }

      id = R.id.tv_user_share;
      AppCompatTextView tvUserShare = rootView.findViewById(id);
      if (tvUserShare == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the root cast needs the layout root to be a
      // ConstraintLayout.
      return new CaLayoutMainRequestSignBinding((ConstraintLayout) rootView, lnNoRequest,
          lnRequestDetail, swipeRefreshLayout, tvCancel, tvDocumentName, tvReloadRequest,
          tvSuccess, tvTimeRequest, tvTimeTitle, tvUserShare);
    }
    // Turns the numeric id left by the break into its full resource name, so the exception names
    // the exact missing view, such as the tv_document_name entry in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

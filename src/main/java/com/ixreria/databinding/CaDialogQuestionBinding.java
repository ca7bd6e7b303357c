/*
 * Binds the ca_dialog_question layout, a ConstraintLayout with title and content texts and
 * negative and positive buttons. inflate builds the layout and hands it to bind. bind finds the
 * four views by id in order and either returns a binding holding all of them or throws naming the
 * first one missing.
 */
package com.ixreria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixreria.R;
import com.ixreria.widget.LibUIButtonCustom;

public final class CaDialogQuestionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvContent;

  /**
   * Held as a LibUIButtonCustom, as is tvPositive below.
   */
  @NonNull
  public final LibUIButtonCustom tvNegative;

  @NonNull
  public final LibUIButtonCustom tvPositive;

  @NonNull
  public final AppCompatTextView tvTitle;

  public CaDialogQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvContent, @NonNull LibUIButtonCustom tvNegative,
      @NonNull LibUIButtonCustom tvPositive, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.tvContent = tvContent;
    this.tvNegative = tvNegative;
    this.tvPositive = tvPositive;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaDialogQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaDialogQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout parameters only; addView below attaches when asked and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.ca_dialog_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaDialogQuestionBinding bind(@NonNull View rootView) {
    int id;
    // id holds the current lookup's id, so a break out of this block carries the missing one to
    // the message below.
    missingId: {
      id = R.id.tv_content;
      AppCompatTextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_negative;
      LibUIButtonCustom tvNegative = rootView.findViewById(id);
      if (tvNegative == null) {
        break missingId;
      }

      id = R.id.tv_positive;
      LibUIButtonCustom tvPositive = rootView.findViewById(id);
      if (tvPositive == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new CaDialogQuestionBinding((ConstraintLayout) rootView, tvContent, tvNegative,
          tvPositive, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with tv_content absent the message ends in com.ixreria:id/tv_content, and no
    // other view is looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Builds a non-cancelable error alert from values that one of the newInstance factories stores in
 * its fragment arguments. The factories differ only in which of message, button text, icon,
 * colour, info flag and click listener they set. onCreateDialog reads those arguments back, using
 * the layout's icon, the level-three colour and a dismiss-only button when a value is absent. It
 * also replaces messages that look like HTML with the generic error text.
 */
package com.fenmevex.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.utils.Utils;

public class ErrorDialog extends DialogFragment {

  /**
   * Only the factories that take a listener set this field. It is held here rather than in the
   * arguments, so a fragment recreated from its arguments has no listener and gets the
   * dismiss-only button.
   */
  private DialogInterface.OnClickListener negativeButtonListener;

  /**
   * This factory stores no button_text, so the negative button is given a null label.
   */
  public static ErrorDialog newInstance(String error_description){
    ErrorDialog errorDialog = new ErrorDialog();
    Bundle args = new Bundle();
    args.putString("error_description",error_description);
    errorDialog.setArguments(args);
    return errorDialog;
  }

  public static ErrorDialog newInstance(String error_description, String button_text,
      DialogInterface.OnClickListener negativeButtonListener){
    ErrorDialog errorDialog = new ErrorDialog();
    errorDialog.negativeButtonListener = negativeButtonListener;
    Bundle args = new Bundle();
    args.putString("error_description",error_description);
    args.putString("button_text",button_text);
    errorDialog.setArguments(args);
    return errorDialog;
  }
    public static ErrorDialog newInstance(String error_description, String button_text){
        ErrorDialog errorDialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("error_description",error_description);
        args.putString("button_text",button_text);
        errorDialog.setArguments(args);
        return errorDialog;
    }

    public static ErrorDialog newInstance(String error_description, String button_text, boolean is_info_icon){
        ErrorDialog errorDialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("error_description",error_description);
        args.putString("button_text",button_text);
        args.putBoolean("is_info_icon",is_info_icon);
        errorDialog.setArguments(args);
        return errorDialog;
    }
  /**
   * Icon is a drawable resource id and colour a colour value; passing 0 for either selects
   * onCreateDialog's default for it.
   */
  public static ErrorDialog newInstance(String error_description, String button_text, int icon,int color,
      DialogInterface.OnClickListener negativeButtonListener){
    ErrorDialog errorDialog = new ErrorDialog();
    errorDialog.negativeButtonListener = negativeButtonListener;
    Bundle args = new Bundle();
    args.putString("error_description",error_description);
    args.putString("button_text",button_text);
    args.putInt("icon",icon);
    args.putInt("color",color);
    errorDialog.setArguments(args);
    return errorDialog;
  }

  public static ErrorDialog newInstance(String error_description, String button_text, int icon){
    ErrorDialog errorDialog = new ErrorDialog();
    Bundle args = new Bundle();
    args.putString("error_description",error_description);
    args.putString("button_text",button_text);
    args.putInt("icon",icon);
    errorDialog.setArguments(args);
    return errorDialog;
  }

  public static ErrorDialog newInstance(String error_description, String button_text, int icon,
      DialogInterface.OnClickListener negativeButtonListener){
    ErrorDialog errorDialog = new ErrorDialog();
    errorDialog.negativeButtonListener = negativeButtonListener;
    Bundle args = new Bundle();
    args.putString("error_description",error_description);
    args.putString("button_text",button_text);
    args.putInt("icon",icon);
    errorDialog.setArguments(args);
    return errorDialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The user has to press the negative button to leave the dialog.
    setCancelable(false);
  }
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_error_gs, null);
    builder.setView(view);

    // getInt returns 0 for a missing key, so 0 keeps the icon from the layout; a non-zero id
    // replaces the background with that drawable.
    if(getArguments().getInt("icon") !=0){
      view.findViewById(R.id.icon).setBackgroundColor(Color.TRANSPARENT);
      view.findViewById(R.id.icon).setBackgroundResource(getArguments().getInt("icon"));
    }
    // A colour of 0 is treated as unset, and the icon is tinted with the gs_level_three colour
    // instead.
    if(getArguments().getInt("color")!=0) {
      Utils.setIconColor((ImageView) view.findViewById(R.id.icon), getArguments().getInt("color"), getActivity());
    } else{
        int color = ContextCompat.getColor(getActivity(), R.color.gs_level_three);
      Utils.setIconColor((ImageView) view.findViewById(R.id.icon), color, getActivity());
    }

    String responseMsg = getArguments().getString("error_description");

    // Messages that Utils.isHTML flags are not shown as they are; the generic error string
    // replaces them.
    boolean isHTML = Utils.isHTML(responseMsg);
    TextView reason = (TextView) view.findViewById(R.id.reason);
    if (isHTML) {
        reason.setText(getString(R.string.GOSIGN_COMMON_ERROR_MSG));
    } else {
        reason.setText(responseMsg);
    }

    // A supplied listener replaces the default one, which only calls dismiss on the fragment.
    if(negativeButtonListener != null){
      builder.setNegativeButton(getArguments().getString("button_text"),negativeButtonListener);
    }else {
      builder.setNegativeButton(getArguments().getString("button_text"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ErrorDialog.this.dismiss();
            }
          });
    }

    // The dialog is built but not shown here; it appears when the fragment itself is shown.
    return builder.create();

  }

}

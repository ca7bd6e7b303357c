/*
 * Shows the SDK's alert dialogs in two styles. The ErrorDialog methods go through a fragment
 * transaction that replaces any earlier ErrorDialog with the same tag and adds the change to the
 * back stack. The other methods build an AlertDialog around the inflated dialog_error_gs layout,
 * set its icon and message, and on OK may finish the calling activity with a result code. The
 * confirmation methods show yes and no buttons with caller-supplied listeners.
 */
package com.fenmevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.dialogs.ErrorDialog;

/**
 * Alerts to handle different events.
 *
 */
public class Alerts {

    /**
     * Error Alert.
     *
     * @param activity         the activity
     * @param error_description the error_description
     */

    public static void showErrorAlert(Activity activity, String error_description) {

        // A null activity makes this overload do nothing.
        if (activity != null) {
            FragmentTransaction ft;
            ft = activity.getFragmentManager().beginTransaction();

            // The button text comes from the GOSIGN_COMMON_OK string resource.
            ErrorDialog fragment = ErrorDialog.newInstance(error_description, activity.getString(R.string.GOSIGN_COMMON_OK));
            // Every ErrorDialog overload uses the class's canonical name as the tag, so a new
            // alert from any of them replaces an ErrorDialog still showing.
            Fragment prev = activity.getFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());

            if (prev != null) {
                // The old dialog is removed in the same transaction that shows the new one, so
                // only one is on screen.
                ft.remove(prev);
            }
            // Because the transaction goes on the back stack, pressing back reverses it: the new
            // dialog is removed and any dialog it replaced comes back.
            ft.addToBackStack(null);

            // The fragment is new, so isAdded is false. The other checks skip showing into an
            // activity that is already destroyed or finishing.
            if (!fragment.isAdded() && !activity.isDestroyed() && !activity.isFinishing()) {
                fragment.show(ft, fragment.getClass().getCanonicalName());
            }

        }
    }

    /**
     * Same flow as above, except ErrorDialog also receives the OK button listener. The activity
     * must not be null here.
     */
    public static void showErrorAlert(Activity activity, String error_description, DialogInterface.OnClickListener positiveButtonListener) {
        FragmentTransaction ft;
        ft = activity.getFragmentManager().beginTransaction();

        ErrorDialog fragment = ErrorDialog.newInstance(error_description, activity.getString(R.string.GOSIGN_COMMON_OK),
                positiveButtonListener);
        Fragment prev = activity.getFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        if (!fragment.isAdded() && !activity.isDestroyed() && !activity.isFinishing()) {
            fragment.show(ft, fragment.getClass().getCanonicalName());
        }
    }

    /**
     * Same flow as above, except ErrorDialog also receives an icon resource ID.
     */
    public static void showErrorAlert(Activity activity, String error_description, int iconID) {
        FragmentTransaction ft;
        ft = activity.getFragmentManager().beginTransaction();

        ErrorDialog fragment = ErrorDialog.newInstance(error_description, activity.getString(R.string.GOSIGN_COMMON_OK), iconID);
        Fragment prev = activity.getFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        if (!fragment.isAdded() && !activity.isDestroyed() && !activity.isFinishing()) {
            fragment.show(ft, fragment.getClass().getCanonicalName());
        }
    }

    /**
     * The caller chooses the button text, icon and OK listener. The fragment replacement is the
     * same as in showErrorAlert.
     */
    public static void showAlert(Activity activity, String error_description, int iconID, String buttonText, DialogInterface.OnClickListener positiveButtonListener) {
        FragmentTransaction ft;
        ft = activity.getFragmentManager().beginTransaction();

        ErrorDialog fragment = ErrorDialog.newInstance(error_description, buttonText, iconID, positiveButtonListener);
        Fragment prev = activity.getFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        if (!fragment.isAdded() && !activity.isDestroyed() && !activity.isFinishing()) {
            fragment.show(ft, fragment.getClass().getCanonicalName());
        }
    }

    /**
     * Show Alert.
     *
     * @param activity the activity
     * @param msg      the msg
     * @param iconID   the icon id
     */
    public static void showAlert(final Activity activity, String msg, int iconID) {
        // setupe alert builder
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // set the custom layout
        builder.setCancelable(false);
        // The layout must contain views with the IDs icon and reason, which every custom-layout
        // method here looks up.
        LayoutInflater li = LayoutInflater.from(activity);
        View customView = li.inflate(R.layout.dialog_error_gs, null);
        ImageView icon = (ImageView) customView.findViewById(R.id.icon);
        // The icon is set as the view's background and is not tinted, unlike the close-activity
        // variants.
        icon.setBackgroundResource(iconID);
        TextView reason = (TextView) customView.findViewById(R.id.reason);
        reason.setText(msg);

        builder.setView(customView);

        builder.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is not cancelable, so this button is the only way to close it.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Show alert with close activity.
     *
     * @param activity the activity
     * @param msg      the msg
     */
    public static void showAlertWihCloseActivity(final Activity activity, String msg) {

        // Unlike showAlert, this dialog uses the default dialog theme.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        // set the custom layout
        builder.setCancelable(false);
        LayoutInflater li = LayoutInflater.from(activity);
        View customView = li.inflate(R.layout.dialog_error_gs, null);
        ImageView icon = (ImageView) customView.findViewById(R.id.icon);

        // The icon comes from the layout and is always tinted with the gs_level_three color.
        int colorid = ContextCompat.getColor(activity, R.color.gs_level_three);
        Utils.setIconColor(icon, colorid, activity);

        TextView reason = (TextView) customView.findViewById(R.id.reason);
        reason.setText(msg);

        builder.setView(customView);

        builder.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The activity is finished after the dialog closes, and no result code is set.
                activity.finish();
            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Builds the same dialog as the close-activity variant, but the OK button reports
     * RESULT_CANCELED.
     */
    public static void showAlertWihCloseCancelledActivity(final Activity activity, String msg, int resourceID) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        // set the custom layout
        builder.setCancelable(false);
        LayoutInflater li = LayoutInflater.from(activity);
        View customView = li.inflate(R.layout.dialog_error_gs, null);
        ImageView icon = (ImageView) customView.findViewById(R.id.icon);
        icon.setBackgroundResource(resourceID);

        int colorid = ContextCompat.getColor(activity, R.color.gs_level_three);

        // Only ic_signed gets the gs_level_one color. Any other resource keeps gs_level_three.
        if (resourceID == R.drawable.ic_signed) {
            colorid = ContextCompat.getColor(activity, R.color.gs_level_one);
        }

        Utils.setIconColor(icon, colorid, activity);

        TextView reason = (TextView) customView.findViewById(R.id.reason);
        reason.setText(msg);

        builder.setView(customView);

        builder.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                new Intent();
                // The activity's result is set to RESULT_CANCELED with no data Intent, and then it
                // finishes.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * This overload sets the icon from resourceID and finishes with RESULT_OK, whereas the
     * two-argument version sets no result.
     */
    public static void showAlertWihCloseActivity(final Activity activity, String msg, int resourceID) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        // set the custom layout
        builder.setCancelable(false);
        LayoutInflater li = LayoutInflater.from(activity);
        View customView = li.inflate(R.layout.dialog_error_gs, null);
        ImageView icon = (ImageView) customView.findViewById(R.id.icon);
        icon.setBackgroundResource(resourceID);

        int colorid = ContextCompat.getColor(activity, R.color.gs_level_three);

        // The coloring rule is the same as in the cancelled variant: ic_signed is shown in
        // gs_level_one.
        if (resourceID == R.drawable.ic_signed) {
            colorid = ContextCompat.getColor(activity, R.color.gs_level_one);
        }

        Utils.setIconColor(icon, colorid, activity);

        TextView reason = (TextView) customView.findViewById(R.id.reason);
        reason.setText(msg);

        builder.setView(customView);

        builder.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Same as the four-argument showAlert, plus a color value passed to ErrorDialog.
     */
    public static void showAlert(Activity activity, String error_description, int iconID, int color, String buttonText, DialogInterface.OnClickListener positiveButtonListener) {
        FragmentTransaction ft;
        ft = activity.getFragmentManager().beginTransaction();

        ErrorDialog fragment = ErrorDialog.newInstance(error_description, buttonText, iconID, color, positiveButtonListener);
        Fragment prev = activity.getFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        if (!fragment.isAdded() && !activity.isDestroyed() && !activity.isFinishing()) {
            fragment.show(ft, fragment.getClass().getCanonicalName());
        }
    }

    /**
     * The no button has a null listener, so it only closes the dialog. Cancelability is left at
     * the builder's default.
     */
    public static void showConfirmationAlert(Context context, String title, String msg, DialogInterface.OnClickListener onClickListenerPositive) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.GOSIGN_COMMON_YES), onClickListenerPositive)
                .setNegativeButton(context.getString(R.string.GOSIGN_COMMON_NO), null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * In this overload the caller supplies both listeners and decides whether back or an outside
     * touch can dismiss the dialog.
     */
    public static void showConfirmationAlert(Context context, String title, String msg, DialogInterface.OnClickListener onClickListenerPositive, DialogInterface.OnClickListener onClickListenerNegative, boolean isCancelable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(isCancelable)
                .setPositiveButton(context.getString(R.string.GOSIGN_COMMON_YES),onClickListenerPositive)
                .setNegativeButton(context.getString(R.string.GOSIGN_COMMON_NO),onClickListenerNegative);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The icon and coloring match showAlertWihCloseCancelledActivity, but OK calls only the
     * caller's listener. The activity is not finished and no result is set here.
     */
    public static void showCancelledRequestAlert(final Activity activity, String msg, int resourceID, final DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        // set the custom layout
        builder.setCancelable(false);
        LayoutInflater li = LayoutInflater.from(activity);
        View customView = li.inflate(R.layout.dialog_error_gs, null);
        ImageView icon = (ImageView) customView.findViewById(R.id.icon);
        icon.setBackgroundResource(resourceID);

        int colorid = ContextCompat.getColor(activity, R.color.gs_level_three);

        if (resourceID == R.drawable.ic_signed) {
            colorid = ContextCompat.getColor(activity, R.color.gs_level_one);
        }

        Utils.setIconColor(icon, colorid, activity);

        TextView reason = (TextView) customView.findViewById(R.id.reason);
        reason.setText(msg);

        builder.setView(customView);

        builder.setPositiveButton(activity.getString(R.string.GOSIGN_COMMON_OK), onClickListener
        );
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

}

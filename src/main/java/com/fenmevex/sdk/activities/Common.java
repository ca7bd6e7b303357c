package com.fenmevex.sdk.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Base activity for the SDK screens: status bar, action bar and menu colors come from
 * GoSignManager, and subclasses supply setTextLabels, which onResume calls.
 */
public abstract class Common extends AppCompatActivity {

    public static final String APPLICATION_TAG = "GoSignSDK-SDK";
    /**
     * Reference to Global Toolbar
     */
    public Toolbar toolbar;

    public Menu menu;

    private boolean isUpEnabled = true;
    public boolean isQRScanned = false;


    private Locale currentLocale;

    public ColorStateList colorStateListSwitch;

    /**
     * Gets the tool bar of the activity
     *
     * @return toolbar will be returned
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * initialise the base class common to all activities
     *
     * @param savedInstanceState Bundle System Generated Instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logger Messages
        Logger.logDebug(this, "onCreate");

        // set transition states on every activity on the sdk
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The window exists after super.onCreate, so the status bar is colored before the subclass
        // sets its content.
        setStatusBarColor();

        // colorStateListSwitch stays null until this call.
        brandingViewComponentsInit();

    }


    public void onResume() {
        super.onResume();
        // logging messages
        Logger.logDebug(this, "onResume");
        // After a QR scan the labels are kept as they are and not reset with an empty string.
        if(!isQRScanned) {
            setTextLabels("");
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            ColorDrawable colorDrawable = new ColorDrawable(GoSignManager.getLevelOneColor());
            getSupportActionBar().setBackgroundDrawable(colorDrawable);

            // The flag turns the up button on or off here, so hideBackButton takes effect at the
            // next resume.
            getSupportActionBar().setHomeButtonEnabled(isUpEnabled);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isUpEnabled);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // logging messages
        Logger.logDebug(this, "onPause");
    }

    /**
     * Function is invoked whenever the activity is destroyed
     * with tag onDestroy
     */
    public void onDestroy() {
        super.onDestroy();
        // logging messages
        Logger.logDebug(this, "onDestroy");
    }


    /**
     * Function is invoked whenever the application is about to destroy the
     * context of the activity; nothing is saved
     *
     * @param outState Bundle which is system generated Instance
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Back Button on the tool bar click Listener
     * Gets notified when the tool bar button is clicked
     *
     * @param item Menu Item selected
     * @return true is the action is consumed successfully
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow closes this activity and the event is not passed on.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // tint all menu icons with the level five color
        for (int x = 0; x < menu.size(); x++) {
            Drawable drawable = menu.getItem(x).getIcon();
            if (drawable != null) {
                // The drawable is mutated before it is filtered so the tint does not carry over to
                // other users of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(GoSignManager.getLevelFiveColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // Only items already in the menu when this runs get tinted, and returning true shows the
        // menu.
        return true;
    }


    /**
     * Gets the authentication response and saves access and
     * refresh token to the application
     * Reference: GoSignPreferences for persistent storage
     * @param authenticationResponse authentication response
     */
    public void saveAccessToken(AuthenticationResponse authenticationResponse) {
        // Only a non-null response with status 200 is stored; any other response is ignored
        // silently.
        if (authenticationResponse != null && authenticationResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            GoSignPreferences.saveTokenData(authenticationResponse);
        }
    }


    /**
     * Function to display Error Alert and exit the activity
     *
     * @param response the generic error response which provides error description
     */
    public void finish(Response response) {
        if (response != null) {
            // A 401 clears all stored preferences and closes the screen at once, with no alert;
            // any other status shows an alert and closes only when it is dismissed.
            if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // clear application shared preferences
                GoSignPreferences.clear();
                Intent data = new Intent();
                // The extra key is spelled exactly as written, so anything reading it must use the
                // same string.
                data.putExtra("acess_refresh_token_expired", true);
                setResult(RESULT_CANCELED, data);
                finish();
            } else {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Common.this.finish();
                    }
                };
                // An empty or null description falls back to the common error message.
                if (response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
                    Alerts.showErrorAlert(this, response.getErrorDescription(), onClickListener);
                } else {
                    Alerts.showErrorAlert(this, getString(R.string.GOSIGN_COMMON_ERROR_MSG), onClickListener);
                }
            }
        } // end of if-response for null check

        else {
            // A null response shows the alert without a click listener, so the activity stays open
            // after dismissal.
            Alerts.showErrorAlert(this, getString(R.string.GOSIGN_COMMON_ERROR_MSG));

        } //end of else - response

    } //end of fn

    /**
     * Function to identify whether to show or hide back button
     * @param isUpEnabled indicates to show or hide back button in toolbar
     *
     */
    public void setIsUpEnabled(boolean isUpEnabled) {
        this.isUpEnabled = isUpEnabled;
    }

    /**
     * Function to colorise the action bar icon and
     * icon (Back Arrow)
     *
     * @param toolbar Tool bar to be coloured
     */
    public void colorizeToolbar(Toolbar toolbar) {

        toolbar.setTitleTextColor(GoSignManager.getLevelFiveColor());

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(GoSignManager.getLevelTwoColor(), PorterDuff.Mode.SRC_ATOP);
        // getSupportActionBar() must be non-null here, so a toolbar must already be set as the
        // support action bar.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    public void setToolBarContentColor(Toolbar toolbar) {
        toolbar.setTitleTextColor(GoSignManager.getLevelFiveColor());
        toolbar.setSubtitleTextColor(GoSignManager.getLevelFiveColor());
    }



    public void setStatusBarColor() {
        Window window = getWindow();
        // drop the translucent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The color only shows if the translucent flag is cleared and the draw flag is added
        // first; Window.setStatusBarColor needs API 21 or later.
        window.setStatusBarColor(GoSignManager.getLevelOneColor());
    }

    /**
     * Function that displays toast messages
     *
     * @param message String to be displayed on the Toast Message
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Function to check whether the particular service is running
     *
     * @param serviceClass Service class
     * @return true if the service is running, false otherwise
     */

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on list size; matching is on the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a short toast
     *
     * @param message Message to be Toasted
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    public ColorStateList getButtonColorList() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        // All four entries use the same color, so every state shows level two whatever the order.
        int[] colors = new int[]{
                GoSignManager.getLevelTwoColor(),
                GoSignManager.getLevelTwoColor(),
                GoSignManager.getLevelTwoColor(),
                GoSignManager.getLevelTwoColor()
        };

        return new ColorStateList(states, colors);
    }

    private void brandingViewComponentsInit() {

        //Initialization of the ColorStateList which is used for setting the color on the checkbox and the switch button.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{}  // default
        };

        int[] colors = new int[]{
                GoSignManager.getLevelTwoColor(),
                ContextCompat.getColor(this, R.color.color_disabled_field),
                ContextCompat.getColor(this, R.color.color_disabled_field)
        };
        this.colorStateListSwitch = new ColorStateList(states, colors);

    }

    /**
     * Reads the fixed resource color, not the GoSignManager color used for the toolbar and status
     * bar.
     */
    public int getLevelColorOne() {
        return ContextCompat.getColor(this, R.color.gs_level_one);
    }

    public int getLevelColorTwo() {
        return ContextCompat.getColor(this, R.color.gs_level_two);
    }

    public int getLevelColorThree() {
        return ContextCompat.getColor(this, R.color.gs_level_three);
    }

    public int getLevelColorFour() {
        return ContextCompat.getColor(this, R.color.gs_level_four);
    }

    public int getLevelColorFive() {
        return ContextCompat.getColor(this, R.color.gs_level_five);
    }

    public int getLevelColorSix() {
        return ContextCompat.getColor(this, R.color.gs_level_six);
    }

    public int getLevelColorSeven() {
        return ContextCompat.getColor(this, R.color.gs_level_seven);
    }

    public int getLevelColorEight() {
        return ContextCompat.getColor(this, R.color.gs_level_eight);
    }

    public int getLevelColorNine() {
        return ContextCompat.getColor(this, R.color.gs_level_nine);
    }

    public int getLevelColorTen() {
        return ContextCompat.getColor(this, R.color.gs_level_ten);
    }

    public int getLevelColorEleven() {
        return ContextCompat.getColor(this, R.color.gs_level_eleven);
    }

    public int getLevelColorTwelve() {
        return ContextCompat.getColor(this, R.color.gs_level_twelve);
    }

    public int getLevelColorThirteen() {
        return ContextCompat.getColor(this, R.color.gs_level_thirteen);
    }

    /**
     * <p>
     * This method will set the text for the given TextView from the label text.
     * </p>
     *
     * @param textViewID TextView or EditText id.
     * @param stringID   Resource id constant, which is having the label text for the view.
     */
    public void setTextInTextView(int textViewID, int stringID) {
        ((TextView) findViewById(textViewID)).setText(getString(stringID));
    }

    /**
     * @param textViewID TextView or EditText id.
     * @param value      Text for textview itself
     */
    public void setTextInTextView(int textViewID, String value) {
        ((TextView) findViewById(textViewID)).setText(value);
    }

    /**
     * @param imageViewId ImageView Id
     * @param resourceId  Image to be set in ImageView
     */
    public void setImageOnIcon(int imageViewId, int resourceId) {
        ((ImageView) findViewById(imageViewId)).setBackgroundResource(resourceId);

    }

    /**
     * <p>
     * This method will set the text for the given button from the label text.
     * </p>
     *
     * @param buttonID Button id.
     * @param stringID Resource id constant, which is having the label text for the view.
     */
    public void setTextInButton(int buttonID, int stringID) {
        ((Button) findViewById(buttonID)).setText(getString(stringID));
    }

    public void setBrandingOnAuthorise(int buttonID) {
        ((Button) findViewById(buttonID)).setTextColor(GoSignManager.getLevelFiveColor());
        ((Button) findViewById(buttonID)).setBackgroundColor(GoSignManager.getLevelTwoColor());
    }

    /**
     * <p>
     * This method will set the text for the EditText given the label text.
     * </p>
     *
     * @param editTextID EditText id.
     * @param stringID Resource id constant, which is having the label text for the view.
     */
    public void setTextInEditText(int editTextID, int stringID) {
        ((EditText) findViewById(editTextID)).setText(getString(stringID));
    }

    /**
     * <p>
     * This method will set the hint for the EditText given hint text.
     * </p>
     *
     * @param editTextID EditText id.
     * @param stringID Resource id constant, which is having the label text for the view.
     */
    public void setHintInEditText(int editTextID, int stringID) {
        ((EditText) findViewById(editTextID)).setHint(getString(stringID));
    }

    /**
     * <p>
     * This method will set the text for menuItems given menuItem label as stringID.
     * </p>
     *
     * @param itemID   MenuItem id.
     * @param stringID valid label.
     */
    public void setTextInMenuItem(int itemID, int stringID) {
        if (menu != null) {
            MenuItem menuItem = menu.findItem(itemID);
            // itemID must be present in menu; menu stays null until a subclass assigns it, and
            // then nothing changes.
            menuItem.setTitle(getString(stringID));
        }
    }

    /**
     * <p>
     * This method will enable and show the back button in the app bar.
     * </p>
     */
    public void showBackButton() {
        isUpEnabled = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * <p>
     * This method will disable the navigation button in the tool bar.
     * </p>
     */
    public void hideBackButton() {
        // Only clears the flag; the action bar is not touched until the next onResume.
        setIsUpEnabled(false);
    }

    /**
     * Called from onResume with an empty string unless a QR code was scanned.
     */
    public abstract void setTextLabels(String label);

}

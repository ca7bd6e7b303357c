/*
 * Drives a fingerprint authentication session and mirrors its progress in an icon and a text view.
 * startListening checks for hardware and enrolled fingerprints, opens a fresh CancellationSignal
 * and registers this object as the system callback, and stopListening cancels that signal. Help
 * and failure callbacks show a message that resetErrorTextRunnable replaces with the touch prompt
 * after ERROR_TIMEOUT_MILLIS. A hard error shows its text and reports to Callback after the same
 * delay. The selfCancelled flag, shared by stopListening and onAuthenticationError, keeps a
 * cancellation made here from being reported as an error.
 */
package com.fenmevex.sdk.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevex.sdk.R;

/**
 * Implements AuthenticationCallback Listener to handle authentication callbacks
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback
{

    /**
     * Receives the outcome: onAuthenticated when a finger matches, and onError with the system
     * error id after the error text has been on screen for ERROR_TIMEOUT_MILLIS.
     */
    public static interface Callback
    {
        void onAuthenticated();

        void onError(int errorId);
    }

    /**
     * 1600 ms; it sets both how long a message stays before the prompt returns and the delay
     * before onError is called.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private final FingerprintManager fingerprintManager;
    private final Callback callback;
    private final ImageView icon;
    private final TextView errorTextView;
    private CancellationSignal cancellationSignal;
    private final Context context;
    private boolean selfCancelled;

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    public FingerprintUiHelper(FingerprintManager fingerprintManager,
                               ImageView icon, TextView errorTextView,
                               Callback callback, Context context)
    {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.errorTextView = errorTextView;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Please note that this method checks whether Device Fingerprint hardware is available or not
     * This also confirms whether user has configured Fingerprint authentication in the device or not
     */
    public boolean isFingerprintAuthAvailable()
    {
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject)
    {
        // When hardware or enrolled fingerprints are missing, nothing is started and no callback
        // fires, so the caller gets no signal from this method.
        if (!isFingerprintAuthAvailable())
        {
            return;
        }
        // Each session gets a new signal and a cleared flag, so a stop from an earlier session
        // does not silence errors in this one.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;

        // With a null handler the callbacks arrive on the main looper, which is where the views
        // below are changed.
        fingerprintManager
                .authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);

        icon.setImageResource(R.drawable.ic_fingerprint);
    }

    public void stopListening()
    {
        if (cancellationSignal != null)
        {
            // Set before cancel so that the error callback a cancellation can produce is ignored
            // in onAuthenticationError.
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }


    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString)
    {
        if (!selfCancelled)
        {
            showError(errString);
            // The delay lets the user read the error text before the caller reacts, for example by
            // closing the dialog.
            icon.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onError(errMsgId);
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed()
    {
        showError(context.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_AUTHENTICATION_FAILED));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        // Drops a pending reset so the prompt text and icon do not change after success.
        errorTextView.removeCallbacks(resetErrorTextRunnable);
        callback.onAuthenticated();

    }

    private void showError(CharSequence error)
    {
        icon.setImageResource(R.drawable.ic_fingerprint_error);
        errorTextView.setText(error);
        // Removing and then reposting restarts the timer, so when two messages arrive 1000 ms
        // apart the second stays for a full 1600 ms.
        errorTextView.removeCallbacks(resetErrorTextRunnable);
        errorTextView.postDelayed(resetErrorTextRunnable,
                ERROR_TIMEOUT_MILLIS);

    }

    private Runnable resetErrorTextRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            errorTextView.setText(
                    context.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_TOUCH_MSG));
            icon.setImageResource(R.drawable.ic_fingerprint);
        }
    };
}

/*
 * Lets the user unlock an exposition with a promo code. showPromocodeDialog collects the code in a
 * one-line field, and its activate button hands it to activatePromocode, which talks to the
 * backend on a worker thread and then switches back to the UI thread to report. The caller learns
 * the outcome only through the three runnables; the returned dialog is already shown when the
 * caller gets it.
 */
package com.evtania.expo.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.communicator.RawActivatePromocode;

/**
 * Dialogs for getting access to an exposition.
 */
public class AddExpoMeetDialog {

    /**
     * Asks for a promo code and activates it on the server. Exactly one of the runnables runs on
     * the main thread: onCancel when the user cancels, onSuccess after the server accepted
     * the code, onFailure (after the server's message is shown) otherwise.
     */
    public static AlertDialog showPromocodeDialog(final Activity activity, final Runnable onCancel,
                                                  final Runnable onSuccess, final Runnable onFailure) {
        // Built in code rather than from a layout; the positive button's listener reads this same
        // instance later, so it is captured as a final local.
        final EditText promocodeEditText = new EditText(activity);
        promocodeEditText.setHint(R.string.promocode_hint);
        promocodeEditText.setSingleLine(true);
        // The negative button and the cancel listener both call onCancel: a button click dismisses
        // the dialog, while back or touch outside cancels it, so both exits have to be covered.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.promocode_title)
                .setView(promocodeEditText)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancel.run();
                    }
                })
                .setPositiveButton(R.string.promocode_activate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is trimmed but not checked, so an empty or blank entry is still
                        // sent to the server and rejected there.
                        activatePromocode(activity, promocodeEditText.getText().toString().trim(), onSuccess, onFailure);
                    }
                })
                .show();
    }

    /**
     * Network work runs on a new plain thread, so the activity passed in must stay usable for
     * getString and runOnUiThread until the thread ends.
     */
    private static void activatePromocode(final Activity activity, final String promocode,
                                          final Runnable onSuccess, final Runnable onFailure) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh communicator per attempt; initialize is called before activatePromoCode,
                // and inside the try, so a failure there is treated like a failed request.
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                String errorMessage;
                try {
                    communicator.initialize(activity);
                    RawActivatePromocode answer = communicator.activatePromoCode(promocode);
                    // A null errorMessage is the success marker: RES must equal OK_RESULT ignoring
                    // case, for example "ok" against "OK"; any other RES takes the communicator's
                    // last error text.
                    errorMessage = BackendCommunicator.OK_RESULT.equalsIgnoreCase(answer.RES) ? null : communicator.getLastErrorMessage();
                } catch (Exception e) {
                    // Any exception, including one from initialize, is reported as a missing
                    // internet connection.
                    errorMessage = activity.getString(R.string.error_no_inet_connection);
                }
                final String message = errorMessage;
                // Toasts, dialogs and the caller's runnables all need the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success shows a long toast before running onSuccess.
                        if (message == null) {
                            Toast.makeText(activity, R.string.promocode_done, Toast.LENGTH_LONG).show();
                            onSuccess.run();
                        } else {
                            // No dialog is shown on a finishing activity, but onFailure still runs
                            // below; an empty server message falls back to the generic error text.
                            if (!activity.isFinishing()) {
                                new AlertDialog.Builder(activity)
                                        .setMessage(TextUtils.isEmpty(message) ? activity.getString(R.string.error_other) : message)
                                        .setPositiveButton(R.string.agree, null)
                                        .show();
                            }
                            onFailure.run();
                        }
                    }
                });
            }
        }).start();
    }
}

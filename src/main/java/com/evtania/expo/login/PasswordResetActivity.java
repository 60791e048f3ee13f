/*
 * Reads the e-mail the user typed and refuses an empty one with a message. Otherwise it hands
 * AccountRequestActivity.send a Request that calls the communicator's resetPassword with that
 * e-mail, together with R.string.password_reset_done.
 */
package com.evtania.expo.login;

import android.os.Bundle;
import android.widget.EditText;

import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;

/**
 * Asks the server to send a new password to the e-mail the user enters.
 */
public class PasswordResetActivity extends AccountRequestActivity {

    private EditText mEmailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_password_reset, R.string.title_activity_password_reset);
        mEmailEditText = findViewById(R.id.emailEditText);
    }

    @Override
    void submit() {
        // Trimmed, so an address made only of spaces counts as empty and is refused below.
        final String email = mEmailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            showMessage(getString(R.string.error_allfields), false);
            return;
        }
        // The e-mail is a final local, so the anonymous Request can still read it when send runs
        // it.
        send(new Request() {
            @Override
            public void run(BackendCommunicator communicator) throws Exception {
                communicator.resetPassword(email);
            }
        }, R.string.password_reset_done);
    }

    @Override
    void showProgress(boolean show) {
        // Locks the field while progress is shown, then lets the base class update the rest of the
        // screen.
        mEmailEditText.setEnabled(!show);
        super.showProgress(show);
    }
}

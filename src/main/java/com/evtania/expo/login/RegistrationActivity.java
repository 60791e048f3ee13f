package com.evtania.expo.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.evtania.expo.LocalizedActivity;
import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers a new user; the server sends the password to the given e-mail. E-mail, last and first
 * name are required.
 */
public class RegistrationActivity extends LocalizedActivity {

    private EditText mEmailEditText;
    private EditText mLastNameEditText;
    private EditText mFirstNameEditText;
    private EditText mSecondNameEditText;
    private EditText mMobilePhoneEditText;
    private Button mSubmitButton;
    private ProgressBar mProgressBar;
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_activity_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEmailEditText = findViewById(R.id.emailEditText);
        mLastNameEditText = findViewById(R.id.lastNameEditText);
        mFirstNameEditText = findViewById(R.id.firstNameEditText);
        mSecondNameEditText = findViewById(R.id.secondNameEditText);
        mMobilePhoneEditText = findViewById(R.id.mobilePhoneEditText);
        mSubmitButton = findViewById(R.id.submitButton);
        mProgressBar = findViewById(R.id.progressBar);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        LoginActivity.setupSpinner(this, findViewById(R.id.languageSpinner));
    }

    private void register() {
        final String email = mEmailEditText.getText().toString().trim();
        final String lastName = mLastNameEditText.getText().toString().trim();
        final String firstName = mFirstNameEditText.getText().toString().trim();
        final String secondName = mSecondNameEditText.getText().toString().trim();
        final String mobilePhone = mMobilePhoneEditText.getText().toString().trim();
        if (email.isEmpty() || lastName.isEmpty() || firstName.isEmpty()) {
            showMessage(getString(R.string.error_reqfields), false);
            return;
        }
        showProgress(true);
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                String errorMessage = null;
                try {
                    communicator.initialize(RegistrationActivity.this);
                    communicator.addUser(email, lastName, firstName, secondName, mobilePhone);
                } catch (Exception e) {
                    errorMessage = communicator.getLastErrorMessage();
                    if (TextUtils.isEmpty(errorMessage) || e instanceof RuntimeException) {
                        errorMessage = getString(R.string.error_no_inet_connection);
                    }
                }
                final String message = errorMessage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        showProgress(false);
                        if (message == null) {
                            showMessage(getString(R.string.registration_done), true);
                        } else {
                            showMessage(message, false);
                        }
                    }
                });
            }
        });
    }

    private void showProgress(boolean show) {
        mSubmitButton.setEnabled(!show);
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A message after success closes the screen with the dialog.
     */
    private void showMessage(String message, final boolean finishAfter) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishAfter) {
                            finish();
                        }
                    }
                })
                .setCancelable(!finishAfter)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

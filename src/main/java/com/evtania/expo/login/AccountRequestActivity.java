package com.evtania.expo.login;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.evtania.expo.LocalizedActivity;
import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A screen that the sign-in screen opens to send one request to the server (password reset,
 * registration): a toolbar whose up arrow closes it, a submit button with a progress bar, the
 * language spinner, and the server's answer in a dialog.
 */
public abstract class AccountRequestActivity extends LocalizedActivity {

    private Button mSubmitButton;
    private ProgressBar mProgressBar;
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * The request, run on a worker thread; it throws when the server refuses it.
     */
    interface Request {
        void run(BackendCommunicator communicator) throws Exception;
    }

    /**
     * Shows the layout under a toolbar with the title; the submit button calls submit().
     */
    void setUpScreen(int layoutId, int titleId) {
        setContentView(layoutId);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(titleId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSubmitButton = findViewById(R.id.submitButton);
        mProgressBar = findViewById(R.id.progressBar);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        LoginActivity.setupSpinner(this, findViewById(R.id.languageSpinner));
    }

    /**
     * Checks the fields and sends the request, or tells what is missing.
     */
    abstract void submit();

    /**
     * Sends the request on the worker thread; success shows the message doneId and closes the
     * screen with the dialog.
     */
    void send(final Request request, final int doneId) {
        showProgress(true);
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                String errorMessage = null;
                try {
                    communicator.initialize(AccountRequestActivity.this);
                    request.run(communicator);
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
                            showMessage(getString(doneId), true);
                        } else {
                            showMessage(message, false);
                        }
                    }
                });
            }
        });
    }

    void showProgress(boolean show) {
        mSubmitButton.setEnabled(!show);
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A message after success closes the screen with the dialog.
     */
    void showMessage(String message, final boolean finishAfter) {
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

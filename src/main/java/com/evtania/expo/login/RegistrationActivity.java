/*
 * Reads five trimmed fields from the registration form and refuses the request when the e-mail,
 * last name or first name is empty. Otherwise it passes AccountRequestActivity.send a Request that
 * calls the communicator's addUser with all five values, together with R.string.registration_done.
 */
package com.evtania.expo.login;

import android.os.Bundle;
import android.widget.EditText;

import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;

/**
 * Registers a new user; the server sends the password to the given e-mail. E-mail, last and first
 * name are required.
 */
public class RegistrationActivity extends AccountRequestActivity {

    private EditText mEmailEditText;
    private EditText mLastNameEditText;
    private EditText mFirstNameEditText;
    private EditText mSecondNameEditText;
    private EditText mMobilePhoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_registration, R.string.title_activity_registration);
        mEmailEditText = findViewById(R.id.emailEditText);
        mLastNameEditText = findViewById(R.id.lastNameEditText);
        mFirstNameEditText = findViewById(R.id.firstNameEditText);
        mSecondNameEditText = findViewById(R.id.secondNameEditText);
        mMobilePhoneEditText = findViewById(R.id.mobilePhoneEditText);
    }

    @Override
    void submit() {
        // Every value is trimmed, so a field holding only spaces counts as empty. Second name and
        // mobile phone may stay blank; they are then sent as "" rather than null, because toString
        // and trim never return null.
        final String email = mEmailEditText.getText().toString().trim();
        final String lastName = mLastNameEditText.getText().toString().trim();
        final String firstName = mFirstNameEditText.getText().toString().trim();
        final String secondName = mSecondNameEditText.getText().toString().trim();
        final String mobilePhone = mMobilePhoneEditText.getText().toString().trim();
        // Only these three fields are checked, and any one of them empty shows error_reqfields
        // without sending anything.
        if (email.isEmpty() || lastName.isEmpty() || firstName.isEmpty()) {
            showMessage(getString(R.string.error_reqfields), false);
            return;
        }
        send(new Request() {
            @Override
            public void run(BackendCommunicator communicator) throws Exception {
                // The arguments follow the form's field order: e-mail, last name, first name,
                // second name, mobile phone.
                communicator.addUser(email, lastName, firstName, secondName, mobilePhone);
            }
        }, R.string.registration_done);
    }
}

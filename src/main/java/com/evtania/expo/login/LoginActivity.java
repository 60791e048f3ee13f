/*
 * Runs the sign-in screen: it picks a layout for the active app flavor, wires up the credential
 * fields, the agreement checkbox and the language spinner, then gets a LoginModel from a
 * LoginWorkerFragment found by tag and registers itself as that model's observer. Sign-in starts
 * from onSubmit, onDemo or, in Evtania mode, automatically in onCreate, and results come back
 * through onSignInStarted, onSignInSucceeded and onSignInFailed. On success a single-thread
 * executor downloads or schedules a data sync, then opens either the exposition list or
 * MainActivity and finishes this screen. One MaterialDialog is reused for every message, and its
 * visibility, title and text are saved and restored with the instance state.
 */
package com.evtania.expo.login;

import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evtania.expo.ExpositionsActivity;
import com.evtania.expo.HelpActivity;
import com.evtania.expo.LocalizedActivity;
import com.evtania.expo.MainActivity;
import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.providers.ExpodatParams;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.providers.ManagerMeetExtProvider;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.service.SyncDataProcessor;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;
import com.evtania.expo.utils.ExpodatHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Inherits mAuxManager, mUserProfile, mUserProfileManager and mDesiredLanguage from
 * LocalizedActivity or its ancestors, since none of them is declared here.
 */
public class LoginActivity extends LocalizedActivity implements LoginModel.Observer {

    /**
     * Log tag passed to ExpodatHelper.logVerbose in onCreate.
     */
    private static final String TAG = "SignInActivity";
    /**
     * Fragment tag used to find an existing LoginWorkerFragment, so a recreated activity reuses
     * the same LoginModel instead of creating a second one.
     */
    private static final String TAG_WORKER = "TAG_WORKER";
    /**
     * When this Intent extra is true, onCreate shows the LOGOUT_MESSAGE text in the dialog and
     * then sets the flag back to false in the same Intent, so later reads of getIntent() see
     * false.
     */
    public static final String LOGOUT_FLAG = "LOGOUT_FLAG";
    public static final String LOGOUT_MESSAGE = "LOGOUT_MESSAGE";
    /**
     * Intent extra read only in Evtania mode; when true it stops the automatic demo sign-in and
     * shows the normal input fields instead.
     */
    public static final String SHOW_LOGIN_SCREEN = "SHOW_LOGIN_SCREEN";
    /**
     * Intent extras read only by onRegistration in its Labmed branch; the _en link replaces the
     * default one when the desired language is not RU and the _en value is non-empty.
     */
    public static final String REGISTRATION_DOP_LINK = "dop_link";
    public static final String REGISTRATION_DOP_LINK_EN = "dop_link_en";


    /**
     * Overlay shown while a sign-in is running; showProgress toggles it together with the enabled
     * state of the inputs.
     */
    private ConstraintLayout mProgressContainer;
    private EditText mUserName;
    private EditText mPassword;
    private EditText mPasswordResetEmail;
    private EditText mPasswordResetCode;
    private View mSubmit;
    private View mPositiveAction;
    private CheckBox mAgreementCheckBox;
    private TextView mSignInWelcome;
    private ImageButton mShowPasswordImageButton;

    /**
     * Model owned through the worker fragment; assigned in onCreate before registerObserver, and
     * unregistered in onDestroy.
     */
    private LoginModel mSignInModel;
    /**
     * The only message dialog; showMessage changes its title only for a non-empty header, so a
     * call with "" keeps whichever title was set last (initially sign_in_error_title).
     */
    private MaterialDialog mMessageDialog;
    private Toast mToast;
    /**
     * Runs the post-login data load off the main thread, one task at a time; shutdown() in
     * onDestroy lets an already submitted task run to completion.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExpodatHelper.logVerbose(TAG, "onCreate");

        // The first matching flavor check decides the layout, so every view id looked up below has
        // to be resolvable in whichever layout was chosen.
        if(AppContract.isRnMot()){
            setContentView(R.layout.activity_sign_in_rnmot);
        } else if(AppContract.isLabmed()){
            setContentView(R.layout.activity_sign_in_labmed);
        } else if(AppContract.isVipTex()){
            setContentView(R.layout.activity_sign_in_viptex);
        } else if(AppContract.isEvtaniaMode()) {
            setContentView(R.layout.activity_sign_in_evtania_new);
        }else{
            setContentView(R.layout.activity_sign_in);
        }

        // Builds the dialog before anything below, such as the logout notice, can call
        // showMessage.
        createDialogs();

        mProgressContainer = (ConstraintLayout) findViewById(R.id.progressContainer);
        mUserName = (EditText) findViewById(R.id.view_username);
        mPassword = (EditText) findViewById(R.id.view_password);
        mSubmit = findViewById(R.id.view_submit);
        mShowPasswordImageButton = (ImageButton)  findViewById(R.id.showPasswordImageButton);

            mAgreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);

            TextView personalDataTextView = (TextView) findViewById(R.id.personalDataTextView);

            Button submitButton = (Button) findViewById(R.id.view_submit);
            Button sparkfreeButton = (Button) findViewById(R.id.button5);
            Button registrationButton = (Button) findViewById(R.id.button3);
            Button demoButton = (Button) findViewById(R.id.demoModeButton);

            // The consent checkbox and its link text are shown only in Evtania mode; onSubmit
            // enforces the consent check only in that mode as well.
            if(AppContract.isEvtaniaMode()){
                mAgreementCheckBox.setVisibility(View.VISIBLE);
                personalDataTextView.setVisibility(View.VISIBLE);
            }else{
                mAgreementCheckBox.setVisibility(View.GONE);
                personalDataTextView.setVisibility(View.GONE);
            }

            if(personalDataTextView!=null){
                // Underlines the whole agreement string from index 0 to its length, so it looks
                // like a link.
                SpannableString content = new SpannableString(getResources().getString(R.string.agreement));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                personalDataTextView.setText(content);
            }
            if(AppContract.isEvtaniaMode()) {
                TextView helloTextView = (TextView) findViewById(R.id.hello_text_view);
                if(personalDataTextView!=null){
                    personalDataTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Opening the agreement document through ACTION_VIEW also ticks
                                // the checkbox, so after viewing it the consent check in onSubmit
                                // passes; a failure such as having no app to handle the URL is
                                // caught and only printed.
                                Uri gotoURL = Uri.parse(mAuxManager.getLocalizedString("https://docs.example/video/repository/ru_agreement.pdf", "https://docs.example/video/repository/en_agreement.pdf", "https://docs.example/video/repository/en_agreement.pdf"));
                                Intent intentUrl = new Intent(Intent.ACTION_VIEW, gotoURL);
                                startActivity(intentUrl);
                                if(mAgreementCheckBox!=null) {
                                    mAgreementCheckBox.setChecked(true);
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                        }
                    });
                }

                // In Evtania mode the button labels get underlined; underLineButton ignores
                // buttons that are missing from the layout.
                underLineButton(submitButton);
                underLineButton(sparkfreeButton);
                underLineButton(registrationButton);
                underLineButton(demoButton);
            }

        mShowPasswordImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle compares the exact input-type value: only TYPE_CLASS_TEXT combined
                // with TYPE_TEXT_VARIATION_PASSWORD counts as hidden, and any other value switches
                // back to hidden.
                if( mPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    mShowPasswordImageButton.setImageDrawable(getResources().getDrawable(R.drawable.eye_off));
                    // The visible-password variation differs from the hidden state, so the next tap
                    // takes the else branch and hides the password again.
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordImageButton.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
            }
        });
        mSignInWelcome = (TextView) findViewById(R.id.email_text_view);
        if(AppContract.isEvtaniaMode()){
            mSignInWelcome.setText(getResources().getString(R.string.evtania_password_message));
        }else if (mDesiredLanguage.equalsIgnoreCase("DE")){
            mSignInWelcome.setText(String.format(Locale.ENGLISH, "%s\n%s", getResources().getString(R.string.sign_in_welcome), AuxManager.getInstance(this).getApiHost().replace("https://api.", "")));
        }else {
            mSignInWelcome.setText(String.format(Locale.ENGLISH, "%s", getResources().getString(R.string.sign_in_welcome)));
        }
        Spinner spinner = (Spinner) findViewById(R.id.languageSpinner);
        // setupSpinner returns at once when the layout has no language spinner.
        setupSpinner(this, spinner);

        // Prefills both fields from the stored user profile.
        mUserName.setText(mUserProfile.getLogin());
        mPassword.setText(mUserProfile.getPassword());

        LoginWorkerFragment fragment = (LoginWorkerFragment) getFragmentManager()
                .findFragmentByTag(TAG_WORKER);

        // A fragment that already exists under TAG_WORKER keeps its model, so a sign-in that was
        // running before the activity was recreated still reports to this new instance; otherwise
        // a new fragment is added and its model is used right away.
        if (fragment != null) {
            mSignInModel = fragment.getSignInModel();
        } else {
            fragment = new LoginWorkerFragment();
            getFragmentManager().beginTransaction().add(fragment, TAG_WORKER).commit();
            mSignInModel = fragment.getSignInModel();
        }
        // Paired with unregisterObserver in onDestroy, so the model never holds on to a destroyed
        // activity.
        mSignInModel.registerObserver(this);

        if(getIntent()!=null && getIntent().getBooleanExtra(LOGOUT_FLAG, false)){
            //показать модальное окно с уведомлением что это разлогин
            showMessage(getResources().getString(R.string.error_other), getIntent().getStringExtra(LOGOUT_MESSAGE));
            //убираем флаг
            getIntent().putExtra(LOGOUT_FLAG,false);

        }
        // In Evtania mode, the demo account signs in automatically unless the Intent asks for the
        // login screen with SHOW_LOGIN_SCREEN. The input fields stay hidden until onSignInFailed
        // shows them again.
        if(AppContract.isEvtaniaMode() &&
                ( getIntent()==null || (!getIntent().getBooleanExtra(SHOW_LOGIN_SCREEN, false)) )
        ){
            // The demo sign-in starts before the fields are hidden; if it fails, onSignInFailed
            // makes the username, password and submit views visible again.
            mSignInModel.signIn("demo@expo.example","DEMO_PASSWORD", AuxManager.getInstance(this).getDeviceKey());
            mUserName.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            mSubmit.setVisibility(View.GONE);
            findViewById(R.id.checkBoxBackgroundView).setVisibility(View.GONE);
            demoButton.setVisibility(View.GONE);
            registrationButton.setVisibility(View.GONE);
        }else{
            // On the manual path the registration button stays hidden as well, so it is never
            // visible after onCreate.
            mUserName.setVisibility(View.VISIBLE);
            mPassword.setVisibility(View.VISIBLE);
            mSubmit.setVisibility(View.VISIBLE);
            demoButton.setVisibility(View.VISIBLE);
            registrationButton.setVisibility(View.GONE);
            sparkfreeButton.setVisibility(View.VISIBLE);
            findViewById(R.id.checkBoxBackgroundView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the button label with an underlined copy of its current text, covering every
     * character; does nothing for a null button.
     */
    private void underLineButton(Button button) {
        if(button!=null){
            SpannableString content = new SpannableString(button.getText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            button.setText(content);
        }
    }

    /**
     * Static so that other LocalizedActivity screens can reuse it; getView checks for
     * PasswordResetActivity and RegistrationActivity by type. The adapter reads the supported
     * locales from AuxManager on every call and ignores data-set observers, so the spinner is
     * never told about list changes.
     */
    public static void setupSpinner(LocalizedActivity localizedActivity, Spinner spinner) {
        if(spinner==null){
            return;
        }
        spinner.setAdapter(new SpinnerAdapter() {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_spinner_item_dropdown, parent, false);
                }
                Locale language = (Locale) getItem(position);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

                imageView.setClipToOutline(true);

                try {
                    switch (language.getLanguage()) {
                        case "ru":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.ru));
                            break;
                        case "de":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.de));
                            break;
                        case "fr":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.fr));
                            break;
                        case "en":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.en));
                            break;
                        case "tr":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.tr));
                            break;
                        // Both "cn" and "zh" show the Chinese flag.
                        case "cn":
                        case "zh":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.zh));
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                // Each language is labelled in its own language, e.g. a German locale shows
                // "Deutsch" and not "German".
                String subTitle = ((Locale)getItem(position)).getDisplayLanguage((Locale)getItem(position));

                TextView title = (TextView) convertView.findViewById(R.id.textView);
                title.setText(subTitle);



                return convertView;
            }

            @Override
            public int getCount() {
                // Counts and items come from the same getSupportedLocales() list, so positions
                // stay aligned as long as that list does not change between calls.
                return AuxManager.getInstance(localizedActivity).getSupportedLocales().size();
            }

            @Override
            public Object getItem(int position) {
                return AuxManager.getInstance(localizedActivity).getSupportedLocales().get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions act as ids; hasStableIds is false, so the spinner does not rely on
                // them across changes.
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_spinner_item_dropdown, parent, false);
                }
                Locale language = (Locale) getItem(position);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

                imageView.setClipToOutline(true);

                String subTitle = ((Locale)getItem(position)).getDisplayLanguage((Locale)getItem(position));

                TextView title = (TextView) convertView.findViewById(R.id.textView);
                title.setText(subTitle);

                if(AppContract.isTextileLegProm() || AppContract.isLabmed()) {
                    if (localizedActivity instanceof LoginActivity || localizedActivity instanceof PasswordResetActivity || localizedActivity instanceof RegistrationActivity) {
                        title.setTextColor(Color.WHITE);
                    } else {
                        title.setTextColor(Color.BLACK);
                    }
                }else {
                    title.setTextColor(Color.BLACK);
                }
                try {
                    switch (language.getLanguage()) {
                        case "ru":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.ru));
                            break;
                        case "de":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.de));
                            break;
                        case "fr":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.fr));
                            break;
                        case "en":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.en));
                            break;
                        case "tr":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.tr));
                            break;
                        case "cn":
                        case "zh":
                            imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.zh));
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }




                return convertView;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isEmpty() {
                // Reports non-empty even when getCount() returns 0.
                return false;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }
        });

        // Selects the index whose language code equals the desired language, ignoring case; if
        // several locales match, the last one wins, and with no match the spinner keeps its
        // default selection.
        int i = 0;
        for (Locale locale:AuxManager.getInstance(localizedActivity).getSupportedLocales()) {
            if(locale.getLanguage().equalsIgnoreCase(AuxManager.getInstance(localizedActivity).getDesiredLanguage())){
                spinner.setSelection(i);
            }
            i++;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Posting to the main looper defers changeLanguage until the current selection
                // callback has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Locale language = (Locale) spinner.getAdapter().getItem(position);
                        localizedActivity.changeLanguage(language,position);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSignInModel.unregisterObserver(this);
        if (isFinishing()) {
            mSignInModel.stopSignIn();
        }
        mMessageDialog.dismiss();
        mExecutorService.shutdown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isShowMessage", mMessageDialog.isShowing());
        outState.putString("messageTitle", mMessageDialog.getTitleView().getText().toString());
        outState.putString("messageText", mMessageDialog.getContentView().getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.getBoolean("isShowMessage")) {
            showMessage(savedInstanceState.getString("messageTitle"), savedInstanceState.getString("messageText"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSignInStarted(LoginModel model) {
        try{
            showProgress(true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSignInSucceeded( LoginModel model) {
        mUserProfileManager.save();
        DatabaseManager.getInstance(LoginActivity.this, UserProfile.getInstance().getUserGuid());
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                DatabaseManager databaseManager = DatabaseManager.getInstance(LoginActivity.this, UserProfile.getInstance().getUserGuid());
                SQLiteDatabase db = databaseManager.getDb();
                ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(LoginActivity.this).getDesiredLanguage());
                ArrayList<Exposition> expositions;

                try {
                    if (SystemUtils.needDownloadData(LoginActivity.this)) {

                        final BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                        communicator.initialize(LoginActivity.this);
                        // The communicator must be initialized with this context before
                        // SyncDataProcessor uses it.
                        SyncDataProcessor.getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(true, LoginActivity.this, AuxManager.getInstance(LoginActivity.this).getDesiredLanguage(), new ExpodatParams(databaseManager.getDb()), communicator, databaseManager.getDb());
                        final CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(
                                databaseManager.getDb(), AuxManager.getInstance(LoginActivity.this).getDesiredLanguage());
                        final ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(databaseManager.getDb());
                        final ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(
                                databaseManager.getDb(), AuxManager.getInstance(LoginActivity.this).getDesiredLanguage());
                        SyncDataProcessor.updateManagerMeets(communicator, databaseManager.getDb(), "", managerMeetProvider, managerMeetExtProvider, codeUserProfileProvider, expositionProvider);

                        // SERVER_DT and DATE_LAST_UPDATE get the same timestamp, and saveParams
                        // writes both once the direct sync has finished.
                        long serverDateTime = SystemUtils.getDateTime();
                        ExpodatParams expodatParams = new ExpodatParams(databaseManager.getDb());
                        expodatParams.setParam("SERVER_DT", String.valueOf(serverDateTime));
                        expodatParams.setParam("DATE_LAST_UPDATE", String.valueOf(serverDateTime));
                        expodatParams.saveParams();
                    } else {
                        startService(new Intent(LoginActivity.this, ServiceExpodatApi.class).putExtra("COMMAND_NAME", "SYNC_DATA"));
                    }
                } catch (Exception e) {
                    startService(new Intent(LoginActivity.this, ServiceExpodatApi.class).putExtra("COMMAND_NAME",
                            "SYNC_DATA"));
                } finally {
                    // Runs whether the sync succeeded or failed, so a successful sign-in always
                    // leaves this screen. With 0 or 2+ available expositions the list opens; with
                    // exactly 1, MainActivity opens with that exposition's id.
                    expositions = expositionProvider.selectAvailableExpositions();
                    if (expositions.size() != 1) { //если выставок не одна, показываем список
                        Intent intent = new Intent(LoginActivity.this, ExpositionsActivity.class);

                        intent.putExtra("init_from_start", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("exposition_id", Long.valueOf(expositions.get(0).getId()));
                        intent.putExtra("init_from_start", true);
                        startActivity(intent);
                    }
                    // Finishes the login activity so that Back does not return to it.
                    finish();
                }

            }
        });




    }

    @Override
    public void onSignInFailed( LoginModel model, String errorMessage, boolean retry) {
        showProgress(false);
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.error_no_inet_connection);
        }
        Button demoButton = (Button)findViewById(R.id.demoModeButton);
        if(demoButton!=null) {
            demoButton.setVisibility(View.VISIBLE);
        }
        showMessage("", errorMessage);
        mUserName.setVisibility(View.VISIBLE);
        mPassword.setVisibility(View.VISIBLE);
        mSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * The default title is the sign-in error title, and the only button is the positive "agree"
     * action.
     */
    void createDialogs() {
        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.sign_in_error_title)
                .positiveText(R.string.agree)
                .build();
    }

    /**
     * The header must not be null, because isEmpty() is called on it; pass "" to keep the current
     * title.
     */
    private void showMessage(String header, String text) {
        if (!header.isEmpty()) {
            mMessageDialog.setTitle(header);
        }
        mMessageDialog.setContent(text);
        mMessageDialog.show();

    }

    /**
     * true disables the username, password and submit views and shows the overlay; false reverses
     * both.
     */
    private void showProgress(boolean show) {
        mUserName.setEnabled(!show);
        mPassword.setEnabled(!show);
        mSubmit.setEnabled(!show);
        mProgressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancels any toast still on screen before showing the new one, so messages replace each other
     * instead of queueing.
     */
    private void showToast(String text) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        mToast.show();
    }

    public void onButtonHelpClick( View view ) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * Both fields are trimmed, so a value of only spaces counts as empty and stops the submit with
     * the all-fields message before any sign-in starts.
     */
    public void onSubmit( View view ) {
        String userName = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        if( userName.isEmpty() || password.isEmpty() ) {
            showMessage("", getString(R.string.error_allfields) );
            return;
        }

        // Consent to the agreement is required only in Evtania mode. The check is skipped when
        // the layout has no checkbox.
        if(mAgreementCheckBox!=null && AppContract.isEvtaniaMode() && !mAgreementCheckBox.isChecked() ){
            showMessage("", getString(R.string.agreement_error));
            return;
        }
        // The device key from AuxManager is sent with the credentials on every sign-in path in
        // this class.
        mSignInModel.signIn( userName, password, AuxManager.getInstance(this).getDeviceKey());
    }

    public void onPasswordReset(View view) {
        startActivity(new Intent(this, PasswordResetActivity.class));
    }

    /**
     * RnMot always opens its external registration page and returns early. Evtania opens a
     * localized registration page. Any flavor that is neither Evtania nor Labmed opens
     * RegistrationActivity. Labmed uses a link taken from the Intent extras and falls back to
     * RegistrationActivity when no link is present.
     */
    public void onRegistration(View view) {

        if(AppContract.isRnMot()) {

            Uri gotoURL = Uri.parse("https://vendor.example/registration");
            Intent intentUrl = new Intent(Intent.ACTION_VIEW, gotoURL);
            startActivity(intentUrl);
            return;
        }

        DatabaseManager.getInstance(LoginActivity.this, UserProfile.getInstance().getUserGuid());
        if(AppContract.isEvtaniaMode()) {
            Uri gotoURL = Uri.parse(mAuxManager.getLocalizedString("https://fair.example/ru/registration/order/", "https://fair.example/registration/order/", "https://fair.example/registration/order/"));
            Intent intentUrl = new Intent(Intent.ACTION_VIEW, gotoURL);
            startActivity(intentUrl);
        } else {
            // In this branch Evtania mode is already false, so the else part is reached only in
            // Labmed mode.
            if (!AppContract.isEvtaniaMode() && !AppContract.isLabmed()){
                Intent intent = new Intent( this, RegistrationActivity.class );
                startActivity(intent);
            }else {
                try {

                    String destURL = null;
                    if (getIntent() != null) {
                        destURL = getIntent().getStringExtra(LoginActivity.REGISTRATION_DOP_LINK);
                        String destURLen = getIntent().getStringExtra(LoginActivity.REGISTRATION_DOP_LINK_EN);
                        // e.g. desired language "de" with a non-empty dop_link_en opens the
                        // English link, while "ru" keeps dop_link even when an English link
                        // exists.
                        if(!AuxManager.getInstance(this).getDesiredLanguage().equalsIgnoreCase(  "RU") && !TextUtils.isEmpty(destURLen)){
                            destURL = destURLen;
                        }
                    }
                    // With no usable link in either extra, the in-app RegistrationActivity opens
                    // instead; errors such as a missing browser are caught and only printed.
                    if(!TextUtils.isEmpty(destURL)) {
                        Uri gotoURL = Uri.parse(destURL);
                        Intent intentUrl = new Intent(Intent.ACTION_VIEW, gotoURL);
                        startActivity(intentUrl);
                    }else {
                        Intent intent = new Intent(this, RegistrationActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onDemo(View view) {
        // Same credentials as the automatic Evtania demo sign-in in onCreate.
        mSignInModel.signIn("demo@expo.example","DEMO_PASSWORD", AuxManager.getInstance(this).getDeviceKey());
    }
}

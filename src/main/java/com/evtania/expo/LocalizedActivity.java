/*
 * Base activity that applies the user's chosen language to each subclass, loads the shared user
 * profile and logs the user out when a not-authorized status is broadcast. attachBaseContext hands
 * the configuration field to applyOverrideConfiguration, which refills it from the base context
 * with the desired language from AuxManager. changeLanguage later compares against that field. The
 * logout receiver is built in onCreate, registered in onResume and unregistered in onPause, so it
 * only reacts while the activity is in the foreground. The static logout stops background work,
 * clears stored tokens and the profile, and starts LoginActivity in a fresh task.
 */
package com.evtania.expo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.work.WorkManager;

import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.login.LoginActivity;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.service.ServiceExpodatApi;
import com.evtania.expo.service.SyncDataProcessor;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.userProfile.UserProfileManager;
import com.evtania.expo.userProfile.UserProfileManagerInterface;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;
import com.evtania.expo.utils.ExpodatHelper;

import java.util.ArrayList;
import java.util.Locale;

public class LocalizedActivity extends AppCompatActivity {
    /**
     * Filled in place by applyOverrideConfiguration through setTo. changeLanguage reads its first
     * locale as the language now in use.
     */
    private Configuration configuration = new Configuration();

    protected AlertDialog mNotRegisteredDialog;

    protected UserProfileManagerInterface mUserProfileManager;
    protected String mDesiredLanguage = "";
    protected AuxManager mAuxManager;
    protected UserProfile mUserProfile;

    protected BroadcastReceiver mLogoutBroadcastReceiver;

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // установка профиля пользователя
        mUserProfileManager = new UserProfileManager(this);
        // The profile is loaded and given the desired language before super.onCreate, so it is
        // ready while the superclass restores any saved state.
        mUserProfileManager.load();
        mUserProfile = UserProfile.getInstance();
        mUserProfile.setLang(AuxManager.getInstance(this).getDesiredLanguage());

        super.onCreate(savedInstanceState);

        mAuxManager = AuxManager.getInstance(this);
        mDesiredLanguage = mAuxManager.getDesiredLanguage();


        // Created here but only active between onResume and onPause. logout receives the
        // broadcast's ERROR_TEXT as its message, so a null text means no LOGOUT_FLAG extras are
        // set.
        mLogoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only STATUS_NOT_AUTHORIZED triggers logout; any other status, or a missing extra
                // (read as 0), is ignored.
                int status = intent.getIntExtra("STATUS", 0);
                if (status == SyncDataProcessor.STATUS_NOT_AUTHORIZED) {
                    LocalizedActivity.logout(LocalizedActivity.this, intent.getStringExtra("ERROR_TEXT"));
                }
            }
        };
    }

    public void showNotAuthorizedAlert() {
        // Any earlier dialog is dismissed first, so repeated calls leave only one on screen and
        // the field points at the visible dialog.
        if (mNotRegisteredDialog != null) {
            mNotRegisteredDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_not_authorized_text);
        // Confirming logs out with no message. The negative button only closes the dialog.
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LocalizedActivity.logout(LocalizedActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        mNotRegisteredDialog = builder.show();
    }

    /**
     * Acts only in Evtania mode and only for the three listed exhibition ids; other ids leave the
     * toolbar unchanged. A null exhibition or a failed resource lookup ends in the catch, with the
     * same result.
     */
    public void setToolbarBackground(Long exhibition, Toolbar toolbar) {
        if (AppContract.isEvtaniaMode()) {
            try {
                switch (exhibition.intValue()) {
                    case 4197:
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_kz));
                        getWindow().setStatusBarColor(Color.parseColor("#009bb0"));
                        break;
                    case 4098:
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_ca));
                        getWindow().setStatusBarColor(Color.parseColor("#1d812c"));
                        break;
                    case 4155:
                        getWindow().setStatusBarColor(Color.parseColor("#EC0974"));
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_ekb));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Senders must use this exact action. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        IntentFilter intentFilterSuccess = new IntentFilter("com.evtania.expo.service.service-expodatapi-backbroadcast");
        ContextCompat.registerReceiver(this, mLogoutBroadcastReceiver, intentFilterSuccess,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed so it does not outlive the pause, and the receiver registered in
        // onResume is removed.
        if (mNotRegisteredDialog != null) {
            mNotRegisteredDialog.dismiss();
        }
        unregisterReceiver(mLogoutBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Runs before resources are used, so the desired language applies from the first inflated
        // view.
        applyOverrideConfiguration(configuration);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // setTo overwrites every field with the base configuration, so uiMode is saved first
            // and restored afterwards. This keeps the caller's uiMode while every other field
            // comes from the base context.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
            mDesiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();
            Locale locale = new Locale(mDesiredLanguage);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = ApiModelHelper.createLocaleList(locale);
                // On API 24 and up the process-wide default LocaleList is also replaced. Then both
                // the list and the primary locale are set on the configuration.
                LocaleList.setDefault(localeList);
                overrideConfiguration.setLocales(localeList);
                overrideConfiguration.setLocale(locale);
            } else {
                overrideConfiguration.setLocale(locale);
            }

        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public void changeLanguage(Locale locale_lang,int fromResumeId) {
        // The current language comes from the configuration field as filled by
        // applyOverrideConfiguration, not from the live resources.
        String currentLang = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLang =  configuration.getLocales().get(0).getLanguage();
        } else {
            currentLang =  configuration.locale.getLanguage();
        }
        // The comparison ignores case. A matching language resets the try counter and does nothing
        // else.
        if (!locale_lang.getLanguage().equalsIgnoreCase(currentLang)) {
            AuxManager.getInstance(this).increaseChangeLangTries();
            AuxManager.getInstance(this).saveDesiredLanguage(locale_lang.getLanguage(),fromResumeId);
                // Five or more tries only produce a log line; the change is still attempted.
                if (AuxManager.getInstance(this).getChangeLangTries() >= 5) {
                    ExpodatHelper.logVerbose("Lang", "Unable to change locale!" + AuxManager.getInstance(this).getChangeLangTries());
                }
            try {
                LocaleListCompat appLocale =
                        LocaleListCompat.forLanguageTags(locale_lang.getLanguage());
                // AppCompat stores the locale for the whole app and recreates started activities;
                // a SelfRegistrationActivity is also finished. On an exception the trace is
                // printed, and the saved language and try count keep their new values.
                AppCompatDelegate.setApplicationLocales(appLocale);

                if (this instanceof SelfRegistrationActivity) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            AuxManager.getInstance(this).resetChangeLangTries();
        }
    }

    public static void logout(LocalizedActivity activity) {
        // Delegates with a null message, so no LOGOUT_FLAG or LOGOUT_MESSAGE extras are set.
        logout(activity, null);
    }

    public static void logout(LocalizedActivity activity, String message) {
        // Background work is stopped first. Then the saved start dates and server token are
        // cleared and the first-run flag is set.
        activity.stopService(new Intent(activity, ServiceExpodatApi.class));
        WorkManager.getInstance(activity).cancelAllWork();
        AuxManager auxManager = AuxManager.getInstance(activity.getApplicationContext());

        auxManager.saveDateStart(null);
        auxManager.saveChatDateStart(null);
        auxManager.setFirstRun();
        auxManager.saveServerToken(null);

        String dopLink = null;
        // The database is opened with the current profile's guid, so this must run before
        // userProfileManager.clear below. getUserProfile must not return null.
        DatabaseManager databaseManager = DatabaseManager.getInstance(activity, activity.getUserProfile().getUserGuid());
        ExpositionProvider expositionProvider;
        // Outside Evtania mode the extra link comes from the first available exposition. With no
        // exposition available it stays null.
        if (!AppContract.isEvtaniaMode()) {
            expositionProvider = new ExpositionProvider(databaseManager.getDb(), AuxManager.getInstance(activity).getDesiredLanguage());
            ArrayList<Exposition> expositions = expositionProvider.selectAvailableExpositions();
            if (expositions.size() > 0)
                dopLink = expositions.get(0).getDopLink();
        }
        databaseManager.closeDb();
        //очистить информацию о пользователе
        UserProfileManager userProfileManager = new UserProfileManager(activity);
        userProfileManager.clear();
        //переход на ЛогинАктивити
        final Intent intent = new Intent(activity, LoginActivity.class);
        // These flags start LoginActivity in a new task and clear the old one, so Back cannot
        // return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        //передать флаг и сообщение-причину выхода
        if (message != null) {
            intent.putExtra("LOGOUT_FLAG", true);
            intent.putExtra("LOGOUT_MESSAGE", message);
        }
        intent.putExtra("SHOW_LOGIN_SCREEN", true);
        //установить доп ссылки
        if (AppContract.isEvtaniaMode()) {
            intent.putExtra("dop_link" , "https://expo-site.example/ru/");
            intent.putExtra("dop_link_en" , "https://expo-site.example/en/");
        } else {
            intent.putExtra("dop_link" , dopLink);
            intent.putExtra("dop_link_en" , dopLink);
        }
        activity.startActivity(intent);
        activity.finish();
    }

}

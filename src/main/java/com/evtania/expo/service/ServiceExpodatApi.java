/*
 * Runs sync commands, sent as started-service intents, one at a time on a single background thread
 * and reports their progress by broadcast. onStartCommand reads the COMMAND_NAME extra, maps the
 * accepted names to a new SyncDataProcessor and queues a Task; a missing or other name is dropped.
 * Each Task marks the command as in progress in the default shared preferences, checks the
 * network, runs the processor and sends START and FINISH, or ERROR then FINISH, on
 * BROADCAST_ACTION. It then clears the progress mark and asks to stop the service for its own
 * start id.
 */
package com.evtania.expo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evtania.expo.R;
import com.evtania.expo.system.SystemUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceExpodatApi extends Service {

    /**
     * Every status broadcast carries this action with COMMAND_NAME and PARAM_STATUS extras, plus
     * ERROR_TEXT when an error message exists.
     */
    public static final String BROADCAST_ACTION = "com.evtania.expo.service.service-expodatapi-backbroadcast";
    final String LOG_TAG = "ServiceExpodatApi";

    /**
     * Extra key for the command in start intents and broadcasts, and also the shared-preferences
     * key that holds the running command.
     */
    public static final String COMMAND_NAME = "COMMAND_NAME";

    public static final String GET_NEXT_EXPOSITIONS = "GET_NEXT_EXPOSITIONS";
    public static final String GET_DATA = "GET_DATA";
    public static final String SYNC_DATA = "SYNC_DATA";
    public static final String SYNC_DATA_NO_TIMEOUT = "SYNC_DATA_NO_TIMEOUT";
    public static final String RELOAD_DATA = "RELOAD_DATA";
    public static final String LOGOUT = "LOGOUT";
    /**
     * The constant's name differs from its value: a start intent must carry the string
     * "UPLOAD_DATA".
     */
    public static final String ONLY_UPLOAD_NEW_DATA = "UPLOAD_DATA";
    public static final String REFRESH_NEXT_EXPOSITIONS_ONLY = "REFRESH_NEXT_EXPOSITIONS_ONLY";

    public static final String CODE_USER_PROFILES_WAS_UPDATED = "CODE_USER_PROFILES_WAS_UPDATED";
    public static final String UNREAD_MESSAGES_WAS_UPDATED = "UNREAD_MESSAGES_WAS_UPDATED";

    public static final String PARAM_STATUS = "STATUS";
    public static final String ERROR_TEXT = "ERROR_TEXT";
    /**
     * Values of PARAM_STATUS; when the network check fails, a task sends ERROR and FINISH with no
     * START before them.
     */
    public static final int STATUS_ERROR = 300;
    public static final int STATUS_FINISH = 200;
    public static final int STATUS_START = 100;
    public static final int STATUS_RELOAD = 400;

    /**
     * Preference key set true while a task runs and false after it; with one worker thread only
     * the running task sets it, and queued tasks leave it alone until they start.
     */
    public static final String IN_PROGRESS = "ServiceExpodatApi.inProgress";


    private ExecutorService mExecutor;

    public ServiceExpodatApi() {
    }

    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");
        // One thread makes a first-in first-out queue: a second command waits until the first
        // returns, so two commands never run at once.
        this.mExecutor = Executors.newSingleThreadExecutor();
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        // Commands already queued still run; the thread ends after them.
        this.mExecutor.shutdown();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        this.handleStartCommand(startId, intent);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver pending commands.
        return Service.START_NOT_STICKY;
    }

    private void handleStartCommand(int startId, Intent intent) {
        // A null intent, or one whose command has no processor, is ignored and nothing is queued.
        if (intent != null) {
            CommandProcessor processor = this.getProcessorForIntent(intent);
            if (processor != null) {
                this.asyncExecuteCommandProcessor(startId, processor, intent);
            }

        }
    }

    private CommandProcessor getProcessorForIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        } else {
            String commandName = extras.getString(COMMAND_NAME);
            if (commandName == null) {
                return null;
            } else {
                // RELOAD_DATA is matched ignoring case and the rest exactly; all six names get a
                // fresh SyncDataProcessor, and the intent is passed to it unchanged. GET_DATA and
                // LOGOUT match none of them and give null.
                if (commandName.equalsIgnoreCase(RELOAD_DATA) ||
                    commandName.equals(SYNC_DATA) ||
                    commandName.equals(GET_NEXT_EXPOSITIONS) ||
                    commandName.equals(ONLY_UPLOAD_NEW_DATA) ||
                    commandName.equals(REFRESH_NEXT_EXPOSITIONS_ONLY) ||
                    commandName.equals(SYNC_DATA_NO_TIMEOUT))
                    return new SyncDataProcessor();
            }
        }
        return null;
    }

    private void asyncExecuteCommandProcessor(int startId, CommandProcessor processor, Intent intent) {
        Task task = new Task(startId, processor, intent);
        this.mExecutor.execute(task);
    }

    /**
     * As an inner class it reaches the service for context, resources and stopSelfResult; it keeps
     * the start id it needs to stop the service when done.
     */
    class Task implements Runnable {
        int mStartId;
        CommandProcessor mProcessor;
        Intent mIntent;

        public Task(int startId, CommandProcessor pr, Intent in) {
            this.mStartId = startId;
            this.mProcessor = pr;
            this.mIntent = in;
        }

        public void run() {
            // The command is read from this task's own intent, so each queued task reports its own.
            final String command = mIntent.getStringExtra(COMMAND_NAME);
            SharedPreferences prefs =
                     PreferenceManager.getDefaultSharedPreferences(ServiceExpodatApi.this.getApplicationContext());
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(COMMAND_NAME, command);
            ed.putBoolean(IN_PROGRESS, true);
            // commit writes synchronously, so the mark is stored before any work or broadcast
            // begins.
            ed.commit();

            try {
                // With no network the exception skips START and goes straight to the error path,
                // carrying the localized no-connection text as its message.
                if(!SystemUtils.isNetworkAvailable(ServiceExpodatApi.this))
                    throw new Exception(getResources().getString(R.string.error_no_inet_connection));

                ServiceExpodatApi.sendStatusBroadcast(ServiceExpodatApi.this, command, STATUS_START);
                // Runs on the worker thread and may block for the whole sync, which delays every
                // later task in the queue.
                this.mProcessor.processCommand(ServiceExpodatApi.this.getBaseContext(), this.mIntent);
                ServiceExpodatApi.sendStatusBroadcast(ServiceExpodatApi.this, command, STATUS_FINISH);
            } catch (Exception e) {
                e.printStackTrace();
                // An error is always followed by a finish status, so listeners can treat STATUS_FINISH
                // as the end of every command.
                ServiceExpodatApi.sendStatusBroadcast(ServiceExpodatApi.this, command, STATUS_ERROR, e.getMessage());
                ServiceExpodatApi.sendStatusBroadcast(ServiceExpodatApi.this, command, STATUS_FINISH);
                // Only the failure path clears SyncDataProcessor's notification.
                SyncDataProcessor.clearNotification(ServiceExpodatApi.this);
            }

            // Reached after success and after a caught exception alike, so the progress mark is
            // cleared either way.
            ed.remove(COMMAND_NAME);
            ed.putBoolean(IN_PROGRESS, false);
            ed.commit();


            this.stop();
        }

        /**
         * stopSelfResult stops the service only if mStartId is the latest start id; if more
         * commands arrived meanwhile, it returns false and the service keeps running for them, and
         * the log shows which result came back.
         */
        void stop() {
            Log.d(LOG_TAG, "Task#" + this.mStartId + " end, stopSelfResult(" + this.mStartId + ") = "
                     + ServiceExpodatApi.this.stopSelfResult(this.mStartId));
        }
    }

    public static void sendStatusBroadcast(Context ctx, String command_name, int status) {
        sendStatusBroadcast(ctx, command_name, status, null);
    }

    /**
     * err_text comes from e.getMessage() and can be null; then no ERROR_TEXT extra is added.
     */
    public static void sendStatusBroadcast(Context ctx, String command_name, int status, String err_text) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(COMMAND_NAME, command_name);
        intent.putExtra(PARAM_STATUS, status);
        if(err_text != null)
            intent.putExtra(ERROR_TEXT, err_text);
        ctx.sendBroadcast(intent);
    }

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }
}

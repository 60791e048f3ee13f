/*
 * Contract the command service calls on its worker thread for each accepted intent.
 */
package com.evtania.expo.service;

import android.content.Context;
import android.content.Intent;

public interface CommandProcessor {
    void processCommand(Context ctx, Intent intent) throws Exception;
}

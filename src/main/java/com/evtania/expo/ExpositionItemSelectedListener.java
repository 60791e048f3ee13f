/*
 * Restarts MainActivity for the exposition chosen in a spinner. The list must be in the same order
 * as the spinner adapter's list, since a position indexes it directly.
 */
package com.evtania.expo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evtania.expo.providers.Exposition;

import java.util.ArrayList;

class ExpositionItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final ArrayList expositions;
    final MainActivity activity;

    ExpositionItemSelectedListener(MainActivity activity, ArrayList expositions) {
        this.activity = activity;
        this.expositions = expositions;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        long expoId = ((Exposition) expositions.get(position)).getId();
        // Choosing the exposition already shown returns early, so the activity is not restarted
        // when nothing changes.
        if (activity.mExposition.getId() == expoId)
            return;
        // The current instance is finished before the new one is started with the id under
        // "exposition_id". If starting fails, the exception is only printed.
        activity.finish();
        try {
            Intent startMainActivityIntent = new Intent(activity, MainActivity.class);
            startMainActivityIntent.putExtra("exposition_id", expoId);
            activity.startActivity(startMainActivityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

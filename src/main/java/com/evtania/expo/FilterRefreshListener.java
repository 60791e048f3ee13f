/*
 * Button handler for a dialog: whichever button is pressed, it asks the activity's adapter to
 * refilter all questionnaire questions.
 */
package com.evtania.expo;

import android.content.DialogInterface;

class FilterRefreshListener implements DialogInterface.OnClickListener {
    final SelfRegistrationActivity activity;

    FilterRefreshListener(SelfRegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.mSelfRegistrationAdapter.filterAllAnketQuestions();
    }
}

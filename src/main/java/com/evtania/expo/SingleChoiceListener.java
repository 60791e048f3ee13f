/*
 * Applies one pick from a single-choice dialog to a questionnaire question. The temporary id and
 * directory lists are cleared and refilled with only row which of childItems, so each holds
 * exactly one entry. The activity's adapter then refilters the questions, and the activity's
 * tracked dialog is dismissed. childItems must hold Directory objects in row order.
 */
package com.evtania.expo;

import android.content.DialogInterface;

import com.evtania.expo.providers.Anket;
import com.evtania.expo.providers.Directory;

import java.util.ArrayList;

class SingleChoiceListener implements DialogInterface.OnClickListener {
    final Anket anketQuestion;
    final ArrayList childItems;
    final SelfRegistrationActivity activity;

    SingleChoiceListener(SelfRegistrationActivity activity, Anket anketQuestion, ArrayList childItems) {
        this.activity = activity;
        this.anketQuestion = anketQuestion;
        this.childItems = childItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.anketQuestion.getTempSelectedAnswerIds().clear();
        this.anketQuestion.getTempSelectedAnswerIds().add(((Directory)this.childItems.get(which)).getId());
        this.anketQuestion.getTempSelectedAnswerDirectories().clear();
        this.anketQuestion.getTempSelectedAnswerDirectories().add((Directory)this.childItems.get(which));
        this.activity.mSelfRegistrationAdapter.filterAllAnketQuestions();
        // mAlertDialog may be null when no dialog is tracked, and this check skips the dismiss in
        // that case.
        if (this.activity.mAlertDialog != null) {
            this.activity.mAlertDialog.dismiss();
        }
    }
}

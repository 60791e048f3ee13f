/*
 * Keeps a questionnaire question's pending answers in step with a checkbox dialog. Checking row
 * which adds that row's Directory and its id to the question's temporary lists, and unchecking
 * removes both. The two lists always change together, so they stay parallel. childItems must hold
 * Directory objects in the dialog's row order, or the casts fail. Nothing here refreshes the list
 * or closes the dialog.
 */
package com.evtania.expo;

import android.content.DialogInterface;

import com.evtania.expo.providers.Anket;
import com.evtania.expo.providers.Directory;

import java.util.ArrayList;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final Anket anketQuestion;
    final ArrayList childItems;
    final SelfRegistrationActivity activity;

    MultiChoiceListener(SelfRegistrationActivity activity, Anket anketQuestion, ArrayList childItems) {
        this.activity = activity;
        this.anketQuestion = anketQuestion;
        this.childItems = childItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            this.anketQuestion.getTempSelectedAnswerIds().add(((Directory)this.childItems.get(which)).getId());
            this.anketQuestion.getTempSelectedAnswerDirectories().add((Directory)this.childItems.get(which));
            // Returning here stops a check from falling through to the removal below.
            return;
        }
        this.anketQuestion.getTempSelectedAnswerIds().remove(((Directory)this.childItems.get(which)).getId());
        this.anketQuestion.getTempSelectedAnswerDirectories().remove(this.childItems.get(which));
    }
}

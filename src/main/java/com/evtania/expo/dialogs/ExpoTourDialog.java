package com.evtania.expo.dialogs;

import com.evtania.expo.providers.ExpoProgramItem;

/**
 * The details of one programme item (a talk, a tour, a vacancy), shown by VacancyDetailsFragment.
 */
public class ExpoTourDialog {

    /**
     * What the host of the details gives them: the item, the user, and what to do when the user
     * changes the item's favourite state.
     */
    public interface ExpoTourDialogInterface {
        /**
         * Stores the item's new favourite state.
         */
        void setFavorite(boolean favorite);

        long getCurrentUserId();

        ExpoProgramItem getExpoProgramItem();

        /**
         * Tells the host that the item changed, so the list it came from is refreshed.
         */
        void updateRecyclerView();
    }
}

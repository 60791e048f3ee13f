package com.evtania.expo.fragments;

import com.evtania.expo.providers.MeetCard;

/**
 * Receives the taps on the rows of MeetCardRecycleViewAdapter.
 */
public interface OnItemActionListener {
    void onActionTapCard(int index, MeetCard meetCard);
}

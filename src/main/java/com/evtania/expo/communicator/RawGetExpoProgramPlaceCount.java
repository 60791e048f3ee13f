/*
 * Holds one answer's list of program place counters by type_id; every counter starts at -1, so a
 * field that is never filled reads -1 rather than Java's default 0.
 */
package com.evtania.expo.communicator;

import java.util.List;

public class RawGetExpoProgramPlaceCount extends RawApiAnswer {
    public int  RECORDCOUNT;
    public List<RawGetExpoProgramPlaceCountItem> RECORDITEMS;

    public static class RawGetExpoProgramPlaceCountItem
    {
        public int type_id=-1;
        public int trash=-1;
        public int published=-1;
        public int places=-1;
        public int places_confirm=-1;
        public int user_confirm=-1;
    }
}

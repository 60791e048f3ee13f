/*
 * Holds favourite-program records and converts each into a FavProgr.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.FavProgr;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

public class RawGetFavProgr extends RawApiAnswer
{
    public List<FavProgrRecordItem> RECORDITEMS;

    public static class FavProgrRecordItem
    {
        public long id;          //int(11)||id
        public long program_id;  //integer(11)||Расписание на выставку
        public long user_id;     //integer(11)||Пользователь
        public String created;   //timestamp|| Дата добавления
        public long trash;       //integer(4)||Удалить

        /**
         * The record carries no exposition id, so the caller supplies expId, which is stored on
         * each FavProgr built; the record's id becomes the API id.
         */
        public FavProgr toFavProgr(long expId) {
            FavProgr fp = new FavProgr();
            fp.setApiId(id);
            fp.setUserId(user_id);
            fp.setProgramId(program_id);
            fp.setExpositionId(expId);
            fp.setCreated(SystemUtils.StringToDateLong(created));
            // Only trash equal to 1 marks the favourite as deleted.
            fp.setTrash(trash == 1l);
            return fp;
        }
    }
}

/*
 * Holds favourite-company records and converts each into a FavComp, with created parsed by
 * SystemUtils.StringToDateLong.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.FavComp;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

public class RawGetFavComp extends RawApiAnswer
{
    public List<FavCompRecordItem> RECORDITEMS;

    public static class FavCompRecordItem
    {
        public long id;          //int(11)||id
        public long company_id;  //0 ||Компания
        public long user_id;     //0 ||id пользователя
        public long exposition_id;
        public long trash;            //integer(4)||Удалить
        public String created;              //timestamp||Добавлен

        /**
         * The record's id is stored as the API id, and no id of the FavComp itself is set here.
         */
        public FavComp toFavComp() {
            FavComp fc = new FavComp();
            fc.setApiId(id);
            fc.setCompanyId(company_id);
            fc.setExpositionId(exposition_id);
            fc.setCreated(SystemUtils.StringToDateLong(created));
            // Only a trash value of 1 marks the favourite as deleted; 0 or any other value leaves
            // it live.
            fc.setTrash(trash == 1l);
            return fc;
        }
    }
}

/*
 * Holds manager meeting records and converts each into a ManagerMeet whose date is parsed by
 * SystemUtils.StringToDateLong and which is activated before being returned.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.ManagerMeet;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

public class RawGetManagerMeets extends RawApiAnswer {
    public int  RECORDCOUNT;
    public List<ManagerMeetRecordItem> RECORDITEMS;

    public static class ManagerMeetRecordItem  {
        public long id; //int(11)
        public long exposition_id;
        public String date;  //datetime
        public String status; //varchar 255 /** Статус встречи**/
        public int trash; //integer(1)
        public String cart_guid;  //varchar(36) /** GUID картоки **/
        public long company_id; //integer(11) /** Связи **/
        public String meet_num; //varchar(255) /** Номер встречи**/
        public String other_manager; //longtext /** Другие менеджеры **/
        public String visitor_name;

        public ManagerMeet toManagerMeet() {
            // The record's id becomes the meeting's own id through the constructor.
            ManagerMeet  mm = new ManagerMeet(id);
            mm.setExpositionId(exposition_id);
            mm.setDate(SystemUtils.StringToDateLong(date));
            mm.setStatus(status);
            // trash is passed as the raw integer, not reduced to a boolean as in the other record
            // classes here.
            mm.setTrash(trash);
            mm.setCartGuid(cart_guid);
            mm.setCompanyId(company_id);
            mm.setMeetNum(meet_num);
            mm.setOtherManager(other_manager);
            // Every converted meeting starts as not archived, whatever the record holds.
            mm.setIsArchived(false);
            mm.activate();
            return mm;
        }
    }
}

package com.evtania.expo.communicator;

import com.evtania.expo.providers.ManagerMeetExt;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

public class RawGetManagerMeetExt extends RawApiAnswer {
    public int  RECORDCOUNT;
    public List<ManagerMeetExtRecordItem> RECORDITEMS;

    public static class ManagerMeetExtRecordItem {
        public long id;
        public long type; //integer (1) (1-Переписка, 2-Файл обмена контактами, 3-Файл с презентацией)
        public String created; //datetime
        public String datecheck; //datetime
        public String msg;  //longtext
        public String filepath; //varchar (255)
        public long trash; //integer(1)
        public long author_id; //0 || /** Связи **/
        /**
         * trash is passed on as a number rather than folded to a boolean, so values other than 0
         * and 1 survive. Both datetimes are parsed with StringToDateLong.
         */
        public ManagerMeetExt toManagerMeetExt() {
            ManagerMeetExt mme = new ManagerMeetExt(id);
            // Server types to the feed's (1 image, 2 file, 3 header, other message): correspondence 1
            // -> message 0, contact-exchange photo 2 -> image 1, presentation file 3 -> file 2.
            mme.setType(type == 1 ? 0 : type == 2 ? 1 : type == 3 ? 2 : type);
            mme.setDateCreated(SystemUtils.StringToDateLong(created));
            mme.setDateCheck(SystemUtils.StringToDateLong(datecheck));
            mme.setMsg(msg);
            mme.setFilePath(filepath);
            mme.setTrash(trash);
            mme.setAuthorId(author_id);
            mme.activate();
            return mme;
        }
    }
}

package com.evtania.expo.communicator;

import com.evtania.expo.providers.ChatMsg;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

    //--- DATA TYPES -----------------------------------------------------------------------------------------------------

    /**
     * <p>
     * <b>Raw data</b> of request GetchatmsgRes data type.<br />
     * </p>
     */
public class RawGetChatMsg extends RawApiAnswer {

        // Internal data => class recordItems
        public List<ChatMsgRecordItem> RECORDITEMS;

        // Internal data => class of records
        public static class ChatMsgRecordItem {

            public long id;            // ID
            public long exposition_id; // Exposition identifier
            public long fromuser;      // Sender identifier
            public long touser;        // Recipient identifier
            public String message;     // Message text
            public String sent;        // Date/time of sending
            /**
             * Arrives already numeric, unlike sent, which arrives as text.
             */
            public long read;          // Date/time of reading

            // Sender data
            public String lastname;    // Last name
            public String firstname;   // First name
            public String secondname;  // Patronymic
            public String company;     // Company (object to which the sender is related)
            public String post;        // Position in company
            public String avatar;      // Avatar link

            // Converting to ChatMsg object
            public ChatMsg toChatMsg() {

                // Creating ChatMsg object
                ChatMsg cm = new ChatMsg(this.id);

                // Set data
                cm.setExpoId(this.exposition_id);
                // The message ID is fixed by the constructor. No activate() call follows.
                cm.setFromUser(this.fromuser);
                cm.setToUser(this.touser);
                cm.setMessage(this.message);
                // sent is converted from text by SystemUtils.StringToDateLong, while read is
                // copied as it is.
                cm.setSent(SystemUtils.StringToDateLong(this.sent));
                cm.setRead(this.read);
                cm.setLastname(this.lastname);
                cm.setFirstname(this.firstname);
                cm.setSecondname(this.secondname);
                cm.setCompany(this.company);
                cm.setPost(this.post);
                cm.setAvatar(this.avatar);

                return cm;

            }

        }
    }

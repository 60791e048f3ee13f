package com.evtania.expo.providers;

/**
 * A support message waiting to be sent (table support_request).
 */
public class AddMessage {

    private long mId = -1;
    private String mMessage;

    public AddMessage() {
    }

    public long getId() { return mId; }

    void setId(long id) { mId = id; }

    public String getMessage() { return mMessage; }

    public void setMessage(String message) { mMessage = message; }
}

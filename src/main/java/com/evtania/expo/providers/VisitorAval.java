package com.evtania.expo.providers;

/**
 * A visitor's answer to one questionnaire question (table VisitorAvals).
 */
public class VisitorAval {

    private int mAnketId;
    private int mCartId;
    private String mValue;
    private String mValueOther;

    public VisitorAval() {
    }

    /**
     * Called once every setter has run. An answer derives nothing from its fields.
     */
    public void activate() {
    }

    public void setAnketId(int anketId) { mAnketId = anketId; }

    public void setCartId(int cartId) { mCartId = cartId; }

    public void setValue(String value) { mValue = value; }

    public void setValueOther(String valueOther) { mValueOther = valueOther; }
}

/*
 * Holds visitor answer records from the API, each linking an anket_id and a cart_id to a value and
 * an optional other-text value.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.VisitorAval;

import java.util.List;

public class RawVisitorAvals extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<VisitorAvalRecordItem> RECORDITEMS;

    public static class VisitorAvalRecordItem{
        public int anket_id;
        public int cart_id;
        public String value;
        public String value_other;

        /**
         * Copies the four fields into a new VisitorAval unchanged and activates it before
         * returning.
         */
        public VisitorAval toVisitorAval(){
            VisitorAval visitorAval = new VisitorAval();
            visitorAval.setAnketId(anket_id);
            visitorAval.setCartId(cart_id);
            visitorAval.setValue(value);
            visitorAval.setValueOther(value_other);
            visitorAval.activate();

            return visitorAval;
        }
    }
}

/*
 * Wraps one ticket id string; the only constructor overwrites the empty-string default, so a null
 * argument stays null.
 */
package com.briredor.api.webmodels;

public class AddToSamsungWalletResult {
    public String ticket_id = "";

    public AddToSamsungWalletResult(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getTicket_id() {
        return ticket_id;
    }
}

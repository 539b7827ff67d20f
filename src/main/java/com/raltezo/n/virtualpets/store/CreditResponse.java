package com.raltezo.n.virtualpets.store;

/**
 * The store server's answer, filled by Gson from its JSON.
 */
public class CreditResponse {
    private String msg;
    private int credits;
    private boolean toucan;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public int getCredits() {
        return credits;
    }

    public boolean getToucan() {
        return toucan;
    }

    public boolean getSuccess() {
        return success;
    }
}

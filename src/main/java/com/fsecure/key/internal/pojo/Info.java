package com.fsecure.key.internal.pojo;

import java.util.ArrayList;

/** The decrypted info part of a blob. */
public final class Info {
    /** Null when no recovery was created. */
    private String recoveryCreated;
    private ArrayList<Ticket> tickets = new ArrayList<>();

    public String getRecoveryCreated() {
        return recoveryCreated;
    }

    public void setRecoveryCreated(String recoveryCreated) {
        this.recoveryCreated = recoveryCreated;
    }

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(ArrayList<Ticket> tickets) {
        this.tickets = tickets;
    }
}

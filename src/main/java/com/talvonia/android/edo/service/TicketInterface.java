/*
 * Callback contract for receiving an updated coin count and a finish signal.
 */
package com.talvonia.android.edo.service;

public interface TicketInterface {
    /**更新筹码
     * @param ticketCount */
    public void updateCoins(int ticketCount);

    public void finish();
}

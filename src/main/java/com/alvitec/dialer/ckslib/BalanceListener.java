/*
 * Receives the balance URL, or notice that its request timed out.
 */
package com.alvitec.dialer.ckslib;

public interface BalanceListener
{
    public void onBalanceUrlResponse(String url);

    public void onBalanceURLRequestTimeout();
}

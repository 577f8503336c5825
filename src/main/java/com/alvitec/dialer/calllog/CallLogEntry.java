package com.alvitec.dialer.calllog;

/**
 * One row of the calllog table; connectTime and timerBase are never read or written by the DAO.
 */
public final class CallLogEntry {
    long id;
    public long date;
	public String name;
	public String number;
    public int type;
    public long duration;
    public long timerBase;
    public long connectTime;
 
}

package com.alvitec.dialer.calllog;

/**
 * One row of the calllog table; spareA and spareB are never read or written by the DAO.
 */
public final class CallLogEntry {
    long id;
    public long date;
	public String name;
	public String number;
    public int type;
    public long duration;
    public long spareB;
    public long spareA;
 
}

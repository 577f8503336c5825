/*
 * Callbacks that CksNativeLibrary relays one-to-one from native authentication events: readiness,
 * cached or new settings, storing the server address, re-authentication and timeout. Each one
 * fires only while a listener is registered; otherwise the library just logs an error.
 */
package com.alvitec.dialer.ckslib;

public interface AuthResponseListener
{
    public void onReady();
    public void UseCachedAuthSettings(String serverName);
    public void usingNewAuthSettings(String serverIp,
            int serverPort,
            int localRtpPort,
            int localSipPort,
            int vpnPort,
            int getBalPort,
            boolean dialerUsage,
            boolean rtpEncryptionUsage,
            boolean growlNotificationUsage,
            boolean vpnNeeded,
            boolean videoCall,
            boolean smsSend,
            String tenantName,
            String tenantPassword,
            String phoneNumber,
            long currentTime,
            int pLength,
            byte[] pKeyArr);
    public void saveServerAddress(long timePassed, long timeEllapsed);
    public void reAuthenticate();
    public void authenticationTimeOut();
}

/*
 * Gathers device, network and app-package facts as strings or numbers, mostly through
 * CallEventReceiver.appContext. Most lookups catch their exceptions and fall back to a fixed value
 * such as "0", "" or {0, 0}, so callers still get a value when a lookup throws. A private wifi
 * check makes getMcc and getMnc return "0" while wifi is connected. A private hex formatter
 * renders the signing-certificate digest.
 */
package com.alvitec.dialer.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.alvitec.dialer.CallEventReceiver;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class DeviceInfo {

  public static String getCellId() {
    // -1 marks that no cell id was read. A non-GSM phone, a null location or any exception all
    // leave it at -1.
    int cellId = -1;
    try {
      TelephonyManager mngr = (TelephonyManager) CallEventReceiver.appContext.getSystemService(Context.TELEPHONY_SERVICE);
      if (mngr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
        GsmCellLocation cellLocation = (GsmCellLocation) mngr.getCellLocation();
        if (cellLocation != null) {
          cellId = cellLocation.getCid();
        }
      }
    } catch (Exception e) {
    }

    // Both -1 and 0 give "0". Any other id, such as 12345, becomes its decimal text "12345".
    String sCellId = "";
    if (cellId != -1) { // -1 means no cell id could be read
      if (cellId == 0) {
        sCellId = "0";
      } else {
        sCellId = "" + cellId;
      }
    } else {
      sCellId = "0";
    }
    return sCellId;
  }

  public static String intToIp(final int ip) {
    final BigInteger bigInteger = BigInteger.valueOf(ip);
    final byte[] bigIntegerBytes = bigInteger.toByteArray();
    String s = "";
    try {
      // getByAddress accepts only 4- or 16-byte arrays. A small value such as 1 gives one byte,
      // throws UnknownHostException, and the method returns an empty string.
      InetAddress address = InetAddress.getByAddress(bigIntegerBytes);
      s = address.getHostAddress();
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
    return s;
  }

  public static String longToIp(final long ip) {
    final BigInteger bigInteger = BigInteger.valueOf(ip);
    // The value is treated as little-endian: its bytes are reversed before the address is built.
    // For example, 0x0100A8C0 (bytes 01 00 A8 C0) becomes 192.168.0.1.
    final byte[] bigIntegerBytes = bigInteger.toByteArray();
    String s = "";
    try {
      for (int i = 0; i < (bigIntegerBytes.length / 2); i++) {
        byte temp = bigIntegerBytes[i];
        bigIntegerBytes[i] = bigIntegerBytes[bigIntegerBytes.length - i - 1];
        bigIntegerBytes[bigIntegerBytes.length - i - 1] = temp;
      }
      // Only a 4- or 16-byte result forms an address. A value whose fourth byte has its top bit
      // set gains a leading zero byte, which makes five bytes and an empty result.
      InetAddress address = InetAddress.getByAddress(bigIntegerBytes);
      s = address.getHostAddress();
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
    return s;
  }

  @SuppressLint("DefaultLocale")
  private static String bytesToHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder(2 * bytes.length);
    for (int i = 0; i < bytes.length; i++) {
      // toHexString sign-extends negative bytes, so 0xAB gives "ffffffab" and only the last two
      // characters are kept, while 0x0A gives "a" and is padded to "0a". The output looks like
      // "0A:AB", and an empty array gives "".
      String hexString = Integer.toHexString(bytes[i]);
      int length = hexString.length();
      if (length == 1) {
        hexString = "0" + hexString;
      }
      if (length > 2) {
        hexString = hexString.substring(length - 2, length);
      }
      sb.append(hexString.toUpperCase());
      if (i < bytes.length - 1) {
        sb.append(':');
      }
    }
    return sb.toString();
  }

  public static int[] getVersionNumbers(Context context) {
    try {
      int[] a = new int[2];
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // A versionName of "3.7.1" yields {3, 7}. A null name, a single part or a non-numeric part
      // lands in the catch and yields {0, 0}.
      String[] splitted = pi.versionName.split("\\.");
      a[0] = Integer.parseInt(splitted[0]);
      a[1] = Integer.parseInt(splitted[1]);
      return a;
    } catch (Exception e) {
      int[] a = new int[2];
      a[0] = 0;
      a[1] = 0;
      return a;
    }
  }

  public static String getDeviceId2() {
    String id = null;
    try {
      TelephonyManager mngr = (TelephonyManager) CallEventReceiver.appContext.getSystemService(Context.TELEPHONY_SERVICE);
      id = mngr.getDeviceId();
    } catch (Exception e2) {
      id = null;
    }
    // An exception and a null id both end here and give "0".
    if (id == null) {
      id = "0";
    }
    return id;
  }

  public static String getSignatureSha1(Context context) {
    // Returns null for a null context. Otherwise it returns the SHA-1 of the first signing
    // certificate's encoded form, as 20 colon-separated uppercase hex pairs.
    String sSignatureSha1 = null;
    if (context != null) {
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      PackageInfo packageInfo = null;
      try {
        packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      } catch (PackageManager.NameNotFoundException e) {
        // Checked exceptions here and in the steps below are printed and not rethrown.
        e.printStackTrace();
      }
      byte[] signature = packageInfo.signatures[0].toByteArray();
      ByteArrayInputStream inputStream = new ByteArrayInputStream(signature);
      CertificateFactory certificateFactory = null;
      try {
        certificateFactory = CertificateFactory.getInstance("X509");
      } catch (CertificateException e) {
        e.printStackTrace();
      }
      X509Certificate cert = null;
      try {
        cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
      } catch (CertificateException e) {
        e.printStackTrace();
      }
      try {
        sSignatureSha1 = bytesToHex(MessageDigest.getInstance("SHA1").digest(cert.getEncoded()));
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (CertificateEncodingException e) {
        e.printStackTrace();
      }
    }
    return sSignatureSha1;
  }

  public static String getMcc() {
    // While wifi is connected, the operator is not read and "0" is returned.
    if (isWifiConnected(CallEventReceiver.appContext)) {
      return "0";
    } else {
      String mcc = "0";
      try {
        TelephonyManager manager = (TelephonyManager) CallEventReceiver.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperator();
        if (networkOperator != null) {
          // Parses the first three characters as a number, so operator "12345" gives "123" and
          // "00145" gives "1", dropping leading zeros. A null operator gives "". A string that is
          // too short or not numeric throws and keeps "0".
          mcc = "" + (Integer.parseInt(networkOperator.substring(0, 3)));
        } else {
          mcc = "";
        }
      } catch (Exception e) {
      }
      return mcc;
    }
  }

  private static boolean isWifiConnected(Context context) {
    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // True only when wifi info exists and reports both available and connected.
    if ((wifi != null) && (wifi.isAvailable()) && (wifi.isConnected())) {
      return true;
    } else {
      return false;
    }
  }

  public static String getMnc() {
    if (isWifiConnected(CallEventReceiver.appContext)) {
      return "0";
    } else {
      String mnc = "0";
      try {
        TelephonyManager manager = (TelephonyManager) CallEventReceiver.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperator();
        if (networkOperator != null) {
          // Keeps everything after the third character as text, so "12345" gives "45" and, unlike
          // getMcc, leading zeros stay. A string shorter than three characters throws and keeps
          // "0".
          mnc = "" + (networkOperator.substring(3));
        } else {
          mnc = "";
        }
      } catch (Exception e) {
      }
      return mnc;
    }
  }

}

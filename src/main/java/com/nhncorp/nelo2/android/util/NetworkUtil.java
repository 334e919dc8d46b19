/*
 * Summarizes the device's active network connection in two ways: as a readable type label and as a
 * local IP address string. Both methods read the active network from the given ConnectivityManager
 * and return a fixed fallback string instead of null. The IP lookup uses the two interface-name
 * prefix lists to choose which interface's address belongs to the active Wi-Fi or mobile network.
 */
package com.nhncorp.nelo2.android.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network 기본 정보를 가져오기 위한 유틸 클래스
 */
public class NetworkUtil {

    /**
     * Prefixes matched with startsWith against interface display names, so "rmnet" also matches
     * "rmnet0" and "rmnet_sdio0"; "eth" is in both lists.
     */
    public static final String[] CELL_INTERFACES = { "rmnet", "ppp", "pdp", "pnp", "rmnet_sdio", "uwbr", "wimax", "vsnet", "usb", "ccmni", "eth" };
    /**
     * Used only when the active network's type name is "WIFI", ignoring case.
     */
    public static final String[] WIFI_INTERFACES = { "wlan", "eth", "tiwlan", "athwlan", "ra" };

    /**
     * 현재 네트워크 정보를 요약하여 리턴한다.
     * 
     * @param connectivityManager
     * @return String 현재 네트웍 타입 정보를 스트링으로 리턴
     */
    public static String getCurrentNetwork(ConnectivityManager connectivityManager) {
        // Kept when there is no manager, no active network, or a type none of the switches below
        // lists.
        String network = "No Connection";
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                int type = activeNetwork.getType();
                // The three switches test disjoint type constants, so at most one assigns a label.
                // Bluetooth or Ethernet on an SDK below HONEYCOMB_MR2 still returns "No
                // Connection".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    switch (type) {
                        case ConnectivityManager.TYPE_ETHERNET:
                            network = "Ethernet";
                            break;
                        case ConnectivityManager.TYPE_BLUETOOTH:
                            network = "Bluetooth";
                            break;
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    switch (type) {
                        case ConnectivityManager.TYPE_WIMAX:
                            network = "WIMAX";
                            break;
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                            network = "Cellular";
                            break;
                    }
                }

                // Example: TYPE_WIFI yields "Wi-Fi" on any SDK level.
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        network = "Cellular";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        network = "Wi-Fi";
                        break;
                }
            }

        }

        return network;
    }

    /**
     * 현재 네트웍의 IP 주소를 리턴한다.
     * 
     * @param connectivityManager
     * @return String 현재 네트웍 IP가 담긴 스트링
     */
    public static String getCurrentNetworkIPAddress(ConnectivityManager connectivityManager) {
        // Returned only when the manager is null or the host-name lookup below throws.
        String result = "localhost";
        if (connectivityManager == null)
            return result;

        // If this is null, neither prefix branch can match, so the loop returns nothing and the
        // host-name fallback is used.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address) && !inetAddress.isLoopbackAddress()) {
                        if (activeNetwork != null && activeNetwork.getTypeName().equalsIgnoreCase("WIFI")) {
                            for (String prefix : WIFI_INTERFACES) {
                                if (intf.getDisplayName().startsWith(prefix)) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        } else if ((activeNetwork != null && activeNetwork.getTypeName().equalsIgnoreCase("MOBILE"))) {
                            for (String prefix : CELL_INTERFACES) {
                                if (intf.getDisplayName().startsWith(prefix)) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        // Reached when no interface matched or enumeration threw SocketException; it returns the
        // local host name rather than an address.
        try {
            result = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

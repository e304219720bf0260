package com.example.msiacb3.remotemysticlight.RemoteLED;

import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;

public class TCPUtil {
    public static TCPClient client;

    public static void  SetReport(TCPClient.ITCPClientReport itcpClientReport)
    {
    }
    /**
     * client must be assigned first, otherwise this throws NullPointerException.
     */
    public static void  Start(String strIP) {client.Start(strIP);}
}

package com.example.msiacb3.remotemysticlight.RemoteLED;

import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;

public class TCPUtil {
    public static TCPClient client;

    public static void  SetReport(TCPClient.ITCPClientReport itcpClientReport)
    {
        client = new TCPClient(itcpClientReport);
    }
    /**
     * SetReport must run first, otherwise client is null and this throws NullPointerException.
     */
    public static void  Start(String strIP) {client.Start(strIP);}
}

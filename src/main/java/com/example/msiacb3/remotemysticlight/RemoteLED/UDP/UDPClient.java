/*
 * Listens for UDP datagrams on local port 8060 on a background thread and hands each one, with its
 * sender address and port, to a callback. Static helpers send a single datagram to port 8060,
 * either unicast or broadcast, through a short-lived socket. StartListening binds the socket
 * before it starts the thread. Close sets the stop flag and closes the socket, which makes a
 * blocked receive throw so the loop ends.
 */
package com.example.msiacb3.remotemysticlight.RemoteLED.UDP;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class UDPClient {
    private Thread TrdUdpReceiver = null;
    private static final int LocalPort = 8060;
    private static final int DstPort = 8060;
    private DatagramSocket SocketReceiver = null;
    private boolean IsInterrupted = false;
    private IUDPClientReport Reporter = null;
    public Map<String, InetAddress> DeviceList = new HashMap<String, InetAddress>();

    static public String Data;
    public UDPClient(IUDPClientReport report) {
        Reporter = report;
    }
    public boolean StartListening() {
        try {
            // If binding fails, for example because the port is in use, false is returned and no
            // thread is started.
            SocketReceiver = new DatagramSocket(LocalPort);
            SocketReceiver.setReuseAddress(true);
        } catch (SocketException e) {
            return false;
        }
        TrdUdpReceiver = new Thread(UDPReceiver);
        TrdUdpReceiver.start();
        return true;
    }
    public void Close(){
        // The flag is set before the socket is closed so that the receive loop exits whether it
        // wakes by exception or with a late packet.
        IsInterrupted = true;
        if(SocketReceiver != null ){
            SocketReceiver.close();
            SocketReceiver = null;
        }
        if(TrdUdpReceiver != null && TrdUdpReceiver.isAlive()){
            TrdUdpReceiver.interrupt();
            TrdUdpReceiver = null;
        }
    }
    private Runnable UDPReceiver = new Runnable() {
        @Override
        public void run() {
            // Datagrams longer than 256 bytes are truncated. The callback gets this whole shared
            // array, so only the first Len bytes are valid, and they are overwritten by the next
            // receive.
            byte[] receiveData = new byte[256];
            while (!IsInterrupted) {
                // A new packet each pass restores the capacity to 256; a reused packet would keep
                // the last length, so after a 10-byte datagram it would accept only 10 bytes.
                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                try {
                    SocketReceiver.receive(receivePacket);
                } catch (IOException e) {
                    break;
                }
                // A datagram that arrives while Close is running is dropped instead of reported.
                if(IsInterrupted)
                    break;
                byte[] receivedData = receivePacket.getData();
                InetAddress IPAddress = receivePacket.getAddress();
                int port = receivePacket.getPort();
                if (receivedData != null && Reporter != null)
                    Reporter.ReportDataReceived(IPAddress, port, receivedData, receivePacket.getLength());
            }
        }
    };

    /**
     * A fresh socket on an ephemeral port is closed in finally. The method returns true only if
     * send completed; any socket or I/O failure yields false.
     */
    public static boolean Send(InetAddress ipAddress, byte[] data){
        DatagramSocket ds = null;
        boolean rs = false;
        try {
            ds = new DatagramSocket();
            try
            {
                DatagramPacket dp = new DatagramPacket(data, data.length, ipAddress, DstPort);
                ds.send(dp);
                rs = true;
            } catch (UnknownHostException e) {
            } catch (IOException e) {
            } finally {
                ds.close();
            }
        } catch (SocketException e1) {
        }
        return rs;
    }

    public static boolean Broadcast(InetAddress broadcastAddr, byte[] data){
        DatagramSocket ds = null;
        boolean rs = false;
        try {
            ds = new DatagramSocket();
            // This enables the broadcast option, without which sending to a broadcast address is
            // refused; otherwise it works the same as Send.
            ds.setBroadcast(true);
            try
            {
                DatagramPacket dp = new DatagramPacket(data, data.length, broadcastAddr, DstPort);
                ds.send(dp);
                rs = true;
            } catch (UnknownHostException e) {
            } catch (IOException e) {
            } finally {
                ds.close();
            }
        } catch (SocketException e1) {
        }
        return rs;
    }

    public interface IUDPClientReport {
        void ReportDataReceived(InetAddress IPAddress, int port, byte[] data, int Len);
    }
}

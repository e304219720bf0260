/*
 * Opens a TCP connection to port 8040 on a given host, sends byte buffers over it, and passes
 * incoming bytes to a callback on a background reader thread. Start connects with a 5-second
 * timeout, wraps the socket in 8192-byte buffered streams, sets the connected flag and then starts
 * the thread that runs Receive while that flag holds. close clears the flag, closes the streams
 * and socket and drops every reference, after which Write does nothing.
 */
package com.example.msiacb3.remotemysticlight.RemoteLED.TCP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPClient {
    private static final int Port = 8040;
    private boolean IsConnected = false;
    private Socket socket;
    private BufferedInputStream InStream;
    private BufferedOutputStream outStream;
    private ITCPClientReport Reporter=null;
    private Thread TrdReader=null;
    private final int DataLen=8192;
    public TCPClient(ITCPClientReport Reporter) {
        this.Reporter=Reporter;
    }
    /**
     * Synchronized so that buffers from concurrent callers are never interleaved. Each buffer is
     * flushed at once, and I/O errors are swallowed, so the caller gets no signal of a failed
     * send.
     */
    public synchronized void Write(byte[] buff)
    {
        if(outStream==null || buff==null)
            return;
        try {
            outStream.write(buff);
            outStream.flush();
        } catch (IOException e) {
        }
    }
    public boolean Start(String IP)
    {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(IP,Port),5000);
            socket.setReuseAddress(true);
            InStream = new BufferedInputStream(socket.getInputStream(), DataLen);
            outStream = new BufferedOutputStream(socket.getOutputStream(), DataLen);
            // Must be set before the reader thread starts, because Receive loops only while this
            // flag is true.
            IsConnected = true;
        }catch (Exception e) {
            return false;
        }
        TrdReader=new Thread(RunReadData);
        TrdReader.start();
        return true;
    }
    public void close()
    {
        IsConnected=false;
        try{
            if(InStream != null)
                InStream.close();
        }catch (Exception e){}
        try {
            if (outStream != null)
                outStream.close();
        }catch (Exception e){}
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {}

        if (TrdReader!=null && TrdReader.isAlive())
            TrdReader.interrupt();
        TrdReader=null;
        InStream = null;
        outStream = null;
        socket = null;
    }
    public Boolean GetTCPConnectedStatus() {
        return IsConnected;
    }


    private void Receive() {
        byte[] response = new byte[DataLen];
        while (IsConnected) {
            try {
                // The same 8192-byte array is reused on every read, so the callback must consume
                // the first nlen bytes before returning.
                int nlen=InStream.read(response,0,DataLen);
                // A result of -1 means the peer closed its side; clearing the flag ends the loop
                // after one lost-network report.
                if (nlen == -1) {
                    IsConnected = false;
                    if(Reporter!=null)
                        Reporter.ReportNetworkLost();
                }else{
                    if(Reporter!=null)
                        Reporter.ReportDataReceived(response,nlen);
                }
            } catch (Exception e) {
                // This path also runs when close() shuts the stream under a blocked read, so a
                // deliberate close can still produce a ReportNetworkLost call.
                IsConnected = false;
                if(Reporter!=null)
                    Reporter.ReportNetworkLost();
            }
        }
    }

    private final Runnable RunReadData=new Runnable() {
        @Override
        public void run() {
            Receive();
        }
    };
    public interface ITCPClientReport {
        void ReportDataReceived(byte[] data,int len);
        void ReportNetworkLost();
    }
}

/*
 * Finds LED servers on the local Wi-Fi by UDP broadcast, lists them, pairs with the chosen one
 * over TCP, and opens the remote-control activity that matches its LED type. onCreate starts the
 * UDP listener on a background thread, which then posts STARTUPSEARCH so searchPC broadcasts up to
 * ten times, one second apart. Replies fill DeviceList, ListData and ServerTypeList. Picking a row
 * connects TCP on a worker thread, starts a sender thread fed through autoResetEvent, sends the
 * connect command and polls for an acknowledgement. TCP replies are parsed into the shared Server*
 * fields and posted to ReceiveHandle on the main thread, which shows pin codes, saves pairings and
 * launches the remote screen.
 */
package com.example.msiacb3.remotemysticlight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.msiacb3.remotemysticlight.Helper.AutoResetEvent;
import com.example.msiacb3.remotemysticlight.RemoteLED.QuestionAnswer;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;
import com.example.msiacb3.remotemysticlight.RemoteLED.UDP.UDPClient;

import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientBroadCastCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientCheckConnectedCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientConnectCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.FINISHACTIVITYMESSAGE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.STARTACTIVITYMESSAGE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerBroadCastCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerCheckConnectedACKCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerCheckPairedCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerPairedCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerPinCodeCommand;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Handler message codes posted by worker threads and network listeners; each one selects a
     * case in ReceiveHandle.handleMessage.
     */
    protected static final int UDPRECEIVEMESSAGE = 0x101;
    protected static final int TCPRECEIVEMESSAGE = 0x102;
    protected static final int TCPCONNECTLOST = 0x103;
    protected static final int SEARCHLOADING = 0x104;
    protected static final int SERVERNOTRESPONED = 0x105;
    protected static final int SERVERLISTDISABLE = 0x106;
    protected static final int STARTUPSEARCH = 0x107;
    private int ServerCommand;
    private String ServerLEDType;
    private String ServerID;
    private String ServerColorSetting;
    private String ServerPinCode;
    private String ServerCheckPaired;
    private TextView errorText;
    private Button searchBtn;
    private ListView ServerList;
    private TextView contentView;
    private TextView titleView;
    private Dialog dialog;
    private RelativeLayout dialogBg;
    private com.example.msiacb3.remotemysticlight.RemoteLED.Message message;
    private QuestionAnswer QA;
    private TCPClient tcpClient;
    private UDPClient udpClient;
    private InetAddress connectedAddress;
    /**
     * Shared between SendMessageToServer and the sender thread; a second call made before the
     * thread reads it replaces the pending text.
     */
    private String TCPSendText;
    private Thread TCPSendMessageThread;
    /**
     * autoResetEvent wakes the sender thread for each queued text; receiveWaitEvent is set
     * whenever a check-paired reply is parsed.
     */
    private AutoResetEvent autoResetEvent = new AutoResetEvent(false);
    private AutoResetEvent receiveWaitEvent = new AutoResetEvent(false);
    private boolean isRunning = true;
    /**
     * Set true by a connection-check acknowledgement or by ShowRemoteActivity; CheckConnectAlive
     * stops polling on it, and ShowRemoteActivity proceeds only while it is false. Worker threads
     * and the main thread both read and write it.
     */
    private Boolean checkConnected = false;
    private String currentSelectedID;
    /**
     * Server IDs in discovery order, backing the adapter; ServerTypeList maps each ID to its LED
     * type string, which getView uses to choose the row layout.
     */
    private ArrayList<String> ListData;
    private Map<String,String> ServerTypeList = new HashMap<String,String>();
    /**
     * LED bar flag from the latest TCP reply, copied into Message.LEDbarEnable before a remote
     * activity opens.
     */
    private boolean ServerLEDEnable = false;
    /**
     * True once a remote activity has been opened; while true, ConnectServer sends nothing.
     * onActivityResult and the not-responding case set it back to false.
     */
    private boolean isConnected = false;
    private boolean isShowActivity = false;
    /**
     * Setting this ends searchPC's broadcast loop early, which happens when a remote activity
     * opens.
     */
    private boolean searchStop = false;
    MyAdapter myAdapter = null;
    /**
     * Runs on the main thread. The TCP thread stores the Server* fields and posts one of the codes
     * above, and each case reads whatever those fields hold when it runs. A UDP datagram's lines
     * come with its message, so replies that arrive together are each handled.
     */
    private Handler ReceiveHandle = new Handler(){
        public void handleMessage(Message msg)

        {
            switch(msg.what){
                // Shows the non-cancelable connecting dialog and blocks further row picks.
                case SERVERLISTDISABLE:
                    ShowDialog(getResources().getString(R.string.PopMsgTitle),
                            getResources().getString(R.string.PopMsgTextConnect),false,false);
                    ServerList.setEnabled(false); break;
                // Posted when the broadcast loop ends; restores the search button that searchPC
                // dimmed and disabled.
                case SEARCHLOADING:
                    searchBtn.setAlpha(1f);
                    searchBtn.setEnabled(true); break;
                // Posted when CheckConnectAlive gets no acknowledgement: shows a cancelable
                // dialog, starts a fresh search, unlocks the list and closes the TCP client.
                case SERVERNOTRESPONED:
                    isConnected = false;
                    ShowDialog(getResources().getString(R.string.PopMsgTitle),
                            getResources().getString(R.string.PopMsgTextNotRespone),true,true);
                    searchPC();
                    ServerList.setEnabled(true);
                    tcpClient.close(); break;
                case STARTUPSEARCH:
                    searchPC(); break;
                // msg.obj holds the three reply lines from iudpClientReport. A broadcast reply
                // adds its ID only once, so repeated replies to the ten broadcasts do not
                // duplicate rows, and the ID's type is recorded before the adapter refreshes.
                case UDPRECEIVEMESSAGE:
                    String[] udpData = (String[]) msg.obj;
                    ServerCommand = Integer.parseInt(udpData[0]); ServerID = udpData[1]; ServerLEDType = udpData[2];
                    try{
                        if(ServerCommand == ServerBroadCastCommand && !ListData.contains(ServerID)){
                            ListData.add(ServerID);
                            if(ServerTypeList.containsKey(ServerID)){ ServerTypeList.remove(ServerID); }
                            ServerTypeList.put(ServerID, ServerLEDType);
                            myAdapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){}
                    // falls through to show the status and handle the command
                case TCPRECEIVEMESSAGE:
                    // Status line showing the current command and fields. For a UDP message, the
                    // pin and paired values are left over from earlier TCP replies.
                    errorText.setText(ServerCommand + " " + ServerLEDType + " " + ServerPinCode + " " + ServerLEDEnable + " " + ServerCheckPaired);
                    switch (ServerCommand){
                        // The pin kept in message.ReceivePinCode is saved later under the server
                        // ID, once the server confirms pairing.
                        case ServerPinCodeCommand: //收到pin code
                            try{
                                message.ReceivePinCode = ServerPinCode;
                                ServerList.setEnabled(true);
                                ShowDialog(getResources().getString(R.string.PinCodeTitle), message.ReceivePinCode,false,false);
                            }catch (Exception e){ errorText.setText("Receive: " + e.getMessage()); }
                            break;
                        case ServerPairedCommand: //收到OK
                            try{ ShowRemoteActivity(); } catch (Exception e){}
                            break;
                        // Boolean.valueOf yields true only for "true", ignoring case; null or any
                        // other text leaves the dialog open. When paired, the ID's entry is
                        // replaced with the received pin and persisted before the remote screen
                        // opens.
                        case ServerCheckPairedCommand: //配對檢查結果
                            try{
                                Boolean paired = Boolean.valueOf(ServerCheckPaired);
                                if(paired){
                                    dialog.dismiss();
                                    if(message.PairedList.containsKey(ServerID)){ message.PairedList.remove(ServerID); }
                                    message.PairedList.put(ServerID,message.ReceivePinCode);
                                    message.SavePairedServerList(MainActivity.this);
                                    ShowRemoteActivity();
                                }
                            }catch (Exception e){}
                            break;
                        // Setting checkConnected ends CheckConnectAlive's polling, so the connect
                        // thread does not post SERVERNOTRESPONED.
                        case ServerCheckConnectedACKCommand:
                            checkConnected = true;
                            ServerList.setEnabled(true);
                            break;
                    }
                    break;
                // The sender loop is told to stop before the client is closed, so it stops writing
                // to the lost connection.
                case TCPCONNECTLOST:
                    StopTCPSendMessageThread();
                    tcpClient.close();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the splash screen over this activity at once; it finishes itself after its fade
        // or on a tap.
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LauncherActivity.class);
        intent.setAction("android.intent.action.launcherbg");
        startActivity(intent);
        message = new com.example.msiacb3.remotemysticlight.RemoteLED.Message(); //init class
        // Restores saved pairings; the loop below shows them in the status text as "id:pin" lines.
        message.LoadPairedServerList(this);
        String data = "";
        for(String key : message.PairedList.keySet()){ data += key + ":" + message.PairedList.get(key) + "\n"; }
        //顯示pinpad dialog
        dialogBg=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pincodepopup, null);
        // One dialog is created here and reused by ShowDialog for every popup, with dialogBg as
        // its content.
        dialog = new AlertDialog.Builder(this).create();
        //get 元件
        titleView = dialogBg.findViewById(R.id.popupTitle);
        contentView = dialogBg.findViewById(R.id.contentView);
        errorText = findViewById(R.id.textView);
        errorText.setText(data);
        ServerList = findViewById(R.id.listView);
        searchBtn = findViewById(R.id.searchBtn);
        //Listview載入後台圖
        ListData = new ArrayList<String>();
        myAdapter = new MyAdapter(this);
        ServerList.setAdapter(myAdapter);
        //listview選定後
        ServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The row text is the server ID, which later serves as the key into
                // udpClient.DeviceList.
                currentSelectedID = parent.getItemAtPosition(position).toString();
                String popTitleText = getResources().getString(R.string.PopMsgTitle);
                String popText = getResources().getString(R.string.PopMsgTextConnect);
                ShowDialog(popTitleText,popText,false,false);
                // The list stays locked while this connection attempt runs; an acknowledgement, a
                // pin code, an open remote screen or a timeout unlocks it.
                ServerList.setEnabled(false);
                Thread TCPConnectThread = new Thread(new Runnable() {
                    @Override
                    public void run() { try {
                            // Reset first so that an acknowledgement left over from a previous
                            // attempt does not end this attempt's polling.
                            checkConnected = false;
                            InetAddress ip = udpClient.DeviceList.get(currentSelectedID);
                            tcpClient = new TCPClient(iTCPClient);
                            tcpClient.Start(ip.getHostAddress());
                            // The sender thread must run before CheckConnectAlive, because its
                            // checks go through SendMessageToServer; ConnectServer instead writes
                            // directly on the client.
                            TCPSendMessageThreadStart();
                            ConnectServer();
                            // Blocks this worker thread for up to about ten seconds; if no
                            // acknowledgement arrives in that time, the main thread is told the
                            // server did not respond.
                            CheckConnectAlive();
                            if(checkConnected ==false){ SendEventToUIThread(SERVERNOTRESPONED); }
                        } catch (Exception e){} } });
                TCPConnectThread.start(); //开启thread
            }catch (Exception e){ errorText.setText("Connect:" + e.getMessage()); }}});
        //udp start
        Thread connectUDPThread = new Thread(new Runnable() {
            @Override
            public void run() { try{
                    // The first search is posted only after listening starts, so replies to the
                    // first broadcast can be received.
                    udpClient = new UDPClient(iudpClientReport);
                    udpClient.StartListening();
                    SendEventToUIThread(STARTUPSEARCH);
            }catch (Exception e){} }});
        connectUDPThread.start(); //开启thread
        //init popup message
        ShowDialog(getResources().getString(R.string.PopMsgTipTitle),
                getResources().getString(R.string.PopMsgTipTitleText),true,true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
    public void searchBtnOnClick(View v){ searchPC(); }
    /**
     * Clears the earlier results, dims and disables the search button, then broadcasts the
     * discovery message on a background thread up to ten times, one second apart. SEARCHLOADING
     * restores the button when the loop ends; replies arrive through iudpClientReport.
     */
    private void searchPC() {
        searchStop = false;
        ListData.clear();
        ServerTypeList.clear();
        myAdapter.notifyDataSetChanged();
        searchBtn.setAlpha(0.3f);
        searchBtn.setEnabled(false);
        Thread broadcastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0; i<10 && !searchStop; ++i) {
                    try{
                        InetAddress address = getBroadcastAddress();
                        // Discovery payload: the broadcast command, this device's name and a blank
                        // third line, separated by newlines.
                        String broadcastMessage = ClientBroadCastCommand + "\n" + Build.DEVICE + "\n" + " ";
                        byte[] bData = broadcastMessage.getBytes();
                        UDPClient.Broadcast(address, bData);
                        // If an exception occurs before this sleep, the sleep is skipped, so
                        // failed attempts follow one another without delay.
                        Thread.sleep(1000);
                    }catch (Exception e){}
                }
                SendEventToUIThread(SEARCHLOADING);
            }});
        broadcastThread.start(); //开启thread
    }
    private void ConnectServer(){
        try{
            if(!isConnected){
                String senddata = setFormatText(ClientConnectCommand,Build.DEVICE,"@FF","@FF","@FF","@FF","@FF");
                tcpClient.Write(senddata.getBytes());
            }
        } catch (Exception e){}
    }
    /**
     * Posts only a code; the handler then reads whatever the shared Server* fields hold at that
     * moment.
     */
    private void SendEventToUIThread(int type){
        android.os.Message message = new Message();
        message.what = type;
        ReceiveHandle.sendMessage(message);
    }
    /**
     * The sender loop blocks on autoResetEvent and writes TCPSendText each time it is signalled. A
     * failed write is swallowed, and the loop waits again while isRunning stays true.
     */
    private void TCPSendMessageThreadStart(){
        isRunning = true;
        TCPSendMessageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning){ try {
                    autoResetEvent.waitOne();
                    tcpClient.Write(TCPSendText.getBytes());
                } catch (Exception e) { }
                } } });
        TCPSendMessageThread.start(); //开启thread
    }
    private void SendMessageToServer(String text) {
        TCPSendText = text;
        autoResetEvent.set();
    }
    /**
     * Clearing isRunning ends the loop once its current wait returns; the thread is interrupted,
     * and its reference dropped, only if it is still alive.
     */
    private void StopTCPSendMessageThread(){
        try{
            isRunning = false;
            if(TCPSendMessageThread.isAlive()){
                TCPSendMessageThread.interrupt();
                TCPSendMessageThread = null;
            }
        }catch (Exception e){ errorText.setText("Thread: " + e.getMessage()); }
    }
    /**
     * Opens the remote screen at most once per connection attempt, because checkConnected is set
     * true here. It closes the pairing connection, marks the session connected, stops the search,
     * and stores the server name and LED bar flag in Message statics before choosing the activity
     * by ServerLEDType.
     */
    private void ShowRemoteActivity() {
        try {
            if(checkConnected==false){
                if(tcpClient!=null){
                    StopTCPSendMessageThread();
                    tcpClient.close();
                }
                isConnected = true;
                checkConnected = true;
                searchStop = true;
                dialog.dismiss();
                com.example.msiacb3.remotemysticlight.RemoteLED.Message.currentServerName = ServerID;
                com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDbarEnable = ServerLEDEnable;
                errorText.setText("ShowActivity: " + ServerLEDType + " " + ServerLEDEnable);
                Intent intent = new Intent();
                if(ServerLEDType.equals("Normal")) {
                    intent.setClass(MainActivity.this, LEDRemoteActivity.class);
                    intent.setAction("android.intent.action.ledremote");
                    String ipAddress = udpClient.DeviceList.get(ServerID).toString().split("/")[1];
                    intent.putExtra("IP", ipAddress);
                }else if(ServerLEDType.equals("MCU")) {
                    intent.setClass(MainActivity.this, MCULEDRemoteActivity.class);
                    intent.setAction("android.intent.action.mculedremote");
                    String ipAddress = udpClient.DeviceList.get(ServerID).toString().split("/")[1];
                    intent.putExtra("IP", ipAddress);
                }else if(ServerLEDType.equals("B909")) {
                    intent.setClass(MainActivity.this, B909LEDRemoteActivity.class);
                    intent.setAction("android.intent.action.b909ledremote");
                    String ipAddress = udpClient.DeviceList.get(ServerID).toString().split("/")[1];
                    intent.putExtra("IP", ipAddress);
                }else if(ServerLEDType.equals("B912")) {
                    intent.setClass(MainActivity.this, B912LEDRemoteActivity.class);
                    intent.setAction("android.intent.action.b912ledremote");
                    String ipAddress = udpClient.DeviceList.get(ServerID).toString().split("/")[1];
                    intent.putExtra("IP", ipAddress);
                }
                // With an LED type outside these four, the Intent has no target, the start call
                // throws, and the catch shows the error in the status text.
                startActivityForResult(intent, STARTACTIVITYMESSAGE);

                ServerList.setEnabled(true);
            }
        } catch (Exception e) {
            errorText.setText("ShowActivity" + e.getMessage());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a remote activity closes with FINISHACTIVITYMESSAGE, the session is cleared, a new
        // search starts and the list is unlocked.
        if (requestCode == STARTACTIVITYMESSAGE && resultCode == FINISHACTIVITYMESSAGE) {
            isConnected = false;
            searchPC();
            ServerList.setEnabled(true);
        }
    }
    @Override
    public void onDestroy() {
        // Both sockets are released; the sender thread is stopped before the TCP client closes.
        if(udpClient!=null) udpClient.Close();
        if(tcpClient!=null) {
            StopTCPSendMessageThread();
            tcpClient.close();
        }
        super.onDestroy();
    }
    private UDPClient.IUDPClientReport iudpClientReport = new UDPClient.IUDPClientReport() {
        @Override
        public void ReportDataReceived(InetAddress serverIP, int port, byte[] data, int dataLen) {
            try {
                String[] receiveData = new String(data, 0, dataLen, "UTF-8").split("\n");
                int command = Integer.parseInt(receiveData[0]);
                String[] reply = {receiveData[0], receiveData[1], receiveData[2]};
                connectedAddress = serverIP;
                if(command==ServerBroadCastCommand) udpClient.DeviceList.put(reply[1],serverIP);
                ReceiveHandle.obtainMessage(UDPRECEIVEMESSAGE, reply).sendToTarget();
            } catch (Exception e) { }
        }
    };
    private TCPClient.ITCPClientReport iTCPClient = new TCPClient.ITCPClientReport(){
        public void ReportDataReceived(byte[]data, int dataLen) {
            try{
                analysisReceiveMessage(data, dataLen);
            }catch (Exception e){}
        }
        // Lost connections are cleaned up on the main thread through TCPCONNECTLOST.
        public void ReportNetworkLost() { SendEventToUIThread(TCPCONNECTLOST); }
    };
    /**
     * Expects at least seven newline-separated fields in fixed order: command, ID, LED type, LED
     * bar flag, pin, paired flag and colour setting. With fewer lines it throws after storing the
     * fields before the missing one, and posts no message. Errors are shown through runOnUiThread
     * because this runs on the TCP thread.
     */
    private void analysisReceiveMessage(byte[] data, int dataLen){
        try{
            String[] analysisData = new String(data, 0, dataLen, "UTF-8").split("\n");
            // "@FF" marks a field as absent and keeps its old value; for example,
            // "@FF\n@FF\n@FF\n@FF\n1234\n@FF\n@FF" changes only ServerPinCode.
            if(!analysisData[0].equals("@FF"))ServerCommand = Integer.parseInt(analysisData[0]);
            if(!analysisData[1].equals("@FF"))ServerID = analysisData[1];
            if(!analysisData[2].equals("@FF"))ServerLEDType = analysisData[2];
            if(!analysisData[3].equals("@FF"))ServerLEDEnable = Boolean.valueOf(analysisData[3]);
            if(!analysisData[4].equals("@FF"))ServerPinCode = analysisData[4];
            if(!analysisData[5].equals("@FF"))ServerCheckPaired = analysisData[5];
            if(!analysisData[6].equals("@FF"))ServerColorSetting = analysisData[6];
            SendEventToUIThread(TCPRECEIVEMESSAGE);
            if(ServerCommand==ServerCheckPairedCommand)receiveWaitEvent.set();
        } catch (Exception e){
            final String error = "analysis: " + e.getMessage();
            runOnUiThread(new Runnable() { @Override public void run() { errorText.setText(error); } });
        }
    }
    private String setFormatText(int MessageCommand, String deviceID, String paireEnable, String checkPinCode, String LEDMode, String ColorData, String ClientColorBarIndex){
        String buildDataText = MessageCommand + "\n" + deviceID + "\n" +paireEnable + "\n"
                + checkPinCode + "\n" + LEDMode + "\n" + ColorData + "\n" + ClientColorBarIndex + "\n"
                + "@FF" + "\n" + "@FF" + "\n"; //這行是多的,補@FF給後面用
        return buildDataText;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Runs on the connect thread. Each second, up to ten times, it queues a check-connected
     * request through the sender thread until the handler sets checkConnected. The first request
     * goes out after one second, and the total wait is about ten seconds.
     */
    private void CheckConnectAlive(){
        for(int i= 0; i<10; ++i)
        {
            try {
                Thread.sleep(1000);   //毫秒
                if(!checkConnected){
                    String sendText = setFormatText(ClientCheckConnectedCommand,Build.DEVICE,"@FF","@FF","@FF","@FF","@FF");
                    SendMessageToServer(sendText);
                }else { break; }
            } catch (Exception e) {}
        }
    }
    /**
     * Reuses the single dialog. The cancel flags decide whether the back key or a tap outside
     * dismisses it; the connecting popups pass false, so they stay until code dismisses them.
     */
    private void ShowDialog(String Title, String Context,boolean cancelenable,boolean touchToCancelEnable){
        titleView.setText(Title);  // set pop message Title
        contentView.setText(Context);  // set pop message Context
        dialog.show(); //show pop message dialog
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(dialogBg);
        dialog.setCancelable(cancelenable);
        dialog.setCanceledOnTouchOutside(touchToCancelEnable);
    }
    private InetAddress getBroadcastAddress() throws IOException {
        WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = mWifi.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // Takes the lowest byte first as the first octet, which matches how the DHCP address and
        // mask are packed into these ints.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }
    /**
     * List adapter over ListData; each row shows a server ID with a layout chosen by that server's
     * LED type.
     */
    public class MyAdapter extends BaseAdapter{
        private LayoutInflater myInflater;
        public MyAdapter(Context context){
            myInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() { return  ListData.size(); }
        @Override
        public Object getItem(int position) { return ListData.get(position); }
        @Override
        public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView. Its layout comes
            // from the ID's entry in ServerTypeList.
            if(ListData !=null){
                if(ServerTypeList.get(ListData.get(position)).equals("Normal")){convertView = myInflater.inflate(R.layout.item_b902, null);}
                else if(ServerTypeList.get(ListData.get(position)).equals("MCU")){convertView = myInflater.inflate(R.layout.item_b903, null);}
                else if(ServerTypeList.get(ListData.get(position)).equals("B909")){convertView = myInflater.inflate(R.layout.item_b909, null);}
                else if(ServerTypeList.get(ListData.get(position)).equals("B912")){convertView = myInflater.inflate(R.layout.item_b912, null);}
            }
            TextView itemText = convertView.findViewById(R.id.itemText);
            itemText.setText(ListData.get(position));
            return convertView;
        }
    }
}

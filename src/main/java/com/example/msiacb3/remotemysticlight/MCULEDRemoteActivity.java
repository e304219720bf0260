/*
 * Remote control screen for an LED controller, reached over TCP. It connects to the address passed
 * as the "IP" intent extra and confirms the link. It then turns taps on the mode buttons, the
 * on/off switch and a six-slot color slider into newline-separated text commands built by
 * setFormatText. Outgoing text goes through SendMessageToServer to one sender thread woken by
 * autoResetEvent. Each incoming reply is parsed on the client's callback thread into the Server*
 * fields and handed to ReceiveHandle on the UI thread, while the parser waits on replyHandled
 * until the handler finishes. Most commands are followed by CheckServerRespone, which repeats a
 * keep-alive until an ack sets checkAlive and otherwise closes the screen; LED mode, on/off state,
 * slot colors and working status live in static members of Message rather than in this activity.
 */
package com.example.msiacb3.remotemysticlight;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.msiacb3.remotemysticlight.Helper.AutoResetEvent;
import com.example.msiacb3.remotemysticlight.RemoteLED.Message;
import com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDCmdType;
import com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDMode;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;

public class MCULEDRemoteActivity extends AppCompatActivity {

    /**
     * Overlay shown by SetButtonDisable while a command waits for its ack. SetButtonEnable hides
     * it again only while the bar is enabled.
     */
    private ImageView waitRepeatPanel;
    private TextView errorText;
    private ToggleButton LEDSwitchBtn;
    /**
     * The eight mode buttons act as one exclusive group only by hand: SwitchLEDMode checks one and
     * explicitly unchecks the other seven.
     */
    private RadioButton staticrbtn,audiorbtn,breathingrbtn,lightingrbtn,meteorrbtn,marqueerbtn,randomrbtn,rainbowrbtn;
    private CheckBox selectAllBtn;

    /**
     * Six color slots numbered 1 to 6, matching the ColorBarList keys "1" to "6". colorImageN
     * shows the slot in the bar. radioBtnN selects it and carries the same background color, which
     * the slot click handlers read back.
     */
    private ImageView colorImage1,colorImage2,colorImage3,colorImage4,colorImage5,colorImage6;
    private RadioButton radioBtn1,radioBtn2,radioBtn3,radioBtn4,radioBtn5,radioBtn6;
    private SeekBar colorPicker;
    /**
     * Gradient bitmap sampled along its middle row. SetBarColor maps a slider position to one of
     * its pixels, and setSeekBarIndex maps a color back to a position.
     */
    private Bitmap colorPickerGraph;

    /**
     * Current slot colors as ARGB ints. SendColorData encodes them as six-digit hex for the
     * server.
     */
    private int color1,color2,color3,color4,color5,color6;
    /**
     * colorSelectedN marks the chosen slot, and rbtnNNor is hidden on that slot while shown on the
     * others.
     */
    private ImageView colorSelected1,colorSelected2,colorSelected3,colorSelected4,colorSelected5,colorSelected6;
    private ImageView rbtn1Press,rbtn2Press,rbtn3Press,rbtn4Press,rbtn5Press,rbtn6Press;
    private ImageView rbtn1Nor,rbtn2Nor,rbtn3Nor,rbtn4Nor,rbtn5Nor,rbtn6Nor;

    /**
     * dialog asks for confirmation before leaving the screen. connetDialog shows connection status
     * and is reused by ShowDialog for the lost-link message.
     */
    private Dialog dialog,connetDialog;
    private RelativeLayout popuplayout;
    private RelativeLayout connectlayout;
    private TextView connectTitle;
    private TextView connectcontentView;

    /**
     * Keeps the sender loop running. Cleared by StopTCPSendMessageThread.
     */
    private boolean isRunning = true;
    /**
     * Pending outgoing text, read and written only while holding the autoResetEvent monitor. null
     * means nothing is queued.
     */
    private String TCPSendText;
    private Thread TCPSendMessageThread;
    /**
     * Set by SendMessageToServer to wake the sender thread.
     */
    private AutoResetEvent autoResetEvent = new AutoResetEvent(false);
    /**
     * Set by the UI handler after it has dealt with a reply, which releases analysisReceiveMessage
     * on the receive thread.
     */
    private AutoResetEvent replyHandled = new AutoResetEvent(false);

    /**
     * Copied from reply field 10. The color page opens after an ack only when this is false, so
     * the true default keeps the page closed until a reply says otherwise.
     */
    private boolean LEDStaticEnable = true;
    /**
     * Slot "1" to "6", used by setOneBarColor and sent with the color data. A slot click replaces
     * it with that view's tag, and restoring the page replaces it with ServerSelectNum.
     */
    private String selectedBtn ="6";
    /**
     * Set by the connect ack. The start-up loop stops sending connect requests once it reads true.
     */
    private Boolean checkConnected =false;
    /**
     * Cleared by each CheckServerRespone call and set by the LED setting ack.
     */
    private boolean checkAlive=false;
    private boolean ServerSelectAll=false;
    /**
     * Slider position last reported by the server or last sent by SendColorData. A reported 0 is
     * stored as 1.
     */
    private int ServerLEDBarIndex=0;
    private String ServerAddress;
    private int ServerCommand;
    private String ServerColorSetting;
    private String ServerLEDMode;
    private String ServerLEDType;
    private String ServerPinCode;
    private String ServerID;
    private String ServerCheckPaired;
    private String ServerSelectNum;
    private boolean ServerLEDEnable;

    /**
     * what codes for ReceiveHandle. SendEventToUIThread posts them from worker threads.
     */
    protected final static int TCPRECEIVEMESSAGE = 0x102;
    protected final static int STATICMESSAGE = 0x103;
    protected final static int CONNECTMESSAGE = 0x104;
    protected final static int SERVERNOTRESPONED = 0x105;
    protected final static int CONNECTLOST = 0x106;

    private TCPClient client;
    /**
     * Callbacks from the TCP client. The bytes of each data callback are parsed as exactly one
     * whole reply.
     */
    private TCPClient.ITCPClientReport iTCPClient = new TCPClient.ITCPClientReport() {
        @Override
        public void ReportDataReceived(byte[] data, int dataLen) {
            try {

                // Parse errors are handled inside analysisReceiveMessage. Anything else thrown
                // here is dropped.
                analysisReceiveMessage(data,dataLen);

            }catch (Exception e){
            }
        }

        @Override
        public void ReportNetworkLost() {
            // Ends with Message.FINISHACTIVITYMESSAGE as the result, the same code that every exit
            // path in this activity sets.
            setResult(Message.FINISHACTIVITYMESSAGE);
            finish();
        }
    };

    /**
     * Created as a field initializer while the activity is built on the main thread, so it runs on
     * the main looper and may touch views.
     */
    private Handler ReceiveHandle = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what)
            {

                // Handles one parsed reply using the Server* fields that analysisReceiveMessage
                // has just filled in.
                case TCPRECEIVEMESSAGE:
                    try {

                        switch (ServerCommand)
                        {
                            case Message.ServerLEDSettingACKCommand:
                                // An LED setting ack ends the wait started by SetButtonDisable and
                                // CheckServerRespone. The watcher thread sees the flag at its next
                                // check.
                                checkAlive=true;

                                SetButtonEnable();

                                if (Message.currentWorkingStatus == Message.AppWorkingType.OnStartUp)
                                {

                                }
                                else if (Message.currentWorkingStatus == Message.AppWorkingType.OnModeSelecting)
                                {

                                    // Opens the slot color page when the mode is Color and the
                                    // reply reported LEDStaticEnable false. The static button set
                                    // both OnModeSelecting and, through SwitchLEDMode,
                                    // CurrentLEDMode Color.
                                    if (Message.CurrentLEDMode == Message.LEDMode.Color && !LEDStaticEnable)
                                    {

                                        // After this swap, the mode button, switch and panel
                                        // fields point at views that are no longer shown, until
                                        // colorbarBackOnClick restores the main layout and calls
                                        // UpdateUI.
                                        setContentView(R.layout.activity_color_selecter);
                                        // Must follow setContentView, because it looks up the
                                        // color page views and fills the slots from
                                        // ServerColorSetting.
                                        UpdateColorBar();

                                        String sendText = setFormatText(Message.ClientStaticOpenCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF","@FF","@FF","@FF");
                                        SendMessageToServer(sendText);

                                        // Moving to OnStaticSetting means later acks match neither
                                        // status branch, so the page is not opened twice.
                                        Message.currentWorkingStatus = Message.AppWorkingType.OnStaticSetting;
                                    }
                                }
                                break;

                            case Message.LED_ALIVE:
                                // The server's liveness probe is answered at once through the
                                // sender queue.
                                String sendText = setFormatText(Message.LED_ALIVE_CHECKED, Build.DEVICE, "@FF", "@FF", "@FF", "@FF","@FF","@FF","@FF");
                                SendMessageToServer(sendText);
                                break;

                            case Message.ServerCheckConnectedACKCommand:
                                // Each connect ack received runs this branch again, including acks
                                // to the repeated connect requests.
                                checkConnected=true;

                                Thread connectDialogDismissThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // The sleep runs on a worker thread so the UI stays
                                            // responsive while the connection dialog stays up for
                                            // two more seconds.
                                            Thread.sleep(2000);
                                            connetDialog.dismiss();

                                        }catch (Exception e){}
                                    }
                                });
                                connectDialogDismissThread.start();

                                // Adopts the mode the server reports and sends it with startup
                                // true, which for Color uses LED_REMOTE rather than LED_SETTING.
                                // SwitchLEDMode also saves the mode while the bar is on.
                                Message.SyncLEDMode(ServerLEDMode);
                                SwitchLEDMode(Message.CurrentLEDMode,true);
                                break;

                            case Message.ServerDisableRemoteCommand:
                                // The server ends remote control: the shared working status
                                // returns to OnStartUp and the screen closes.
                                Message.currentWorkingStatus = Message.AppWorkingType.OnStartUp;
                                setResult(Message.FINISHACTIVITYMESSAGE);
                                finish();
                                break;
                        }
                    }catch (Exception ex){
                        // An exception from any branch, such as a short color list in
                        // UpdateColorBar, becomes a toast so that replyHandled is still set below.
                        Toast.makeText(MCULEDRemoteActivity.this,"error"+ex.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    // Reached after every command branch, thrown or not, so the receive thread
                    // waiting in analysisReceiveMessage is always released.
                    replyHandled.set();
                    break;
                case SERVERNOTRESPONED:
                    // No ack arrived and the connection dialog is still open, so only its text
                    // changes.
                    connectcontentView.setText(getResources().getString(R.string.PopMsgTextNotRespone));

                    Thread finishRemoteThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Waits three seconds so the message can be read, then closes the
                                // socket and finishes from this worker thread.
                                Thread.sleep(3000);
                                if (client!=null)
                                {
                                    client.close();
                                }
                                setResult(Message.FINISHACTIVITYMESSAGE);
                                finish();

                            }catch (Exception e) {}
                        }
                    });

                    finishRemoteThread.start();

                    break;
                case CONNECTLOST:
                    // Raised by CheckServerRespone when no ack came back. ShowDialog reuses the
                    // connection dialog with the not-responding text, and the screen closes three
                    // seconds later.
                    ShowDialog(getResources().getString(R.string.PopMsgTitle),getResources().getString(R.string.PopMsgTextNotRespone));

                    Thread finishRemoteThread1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Thread.sleep(3000);
                                if (client!=null)
                                {
                                    client.close();
                                }
                                setResult(Message.FINISHACTIVITYMESSAGE);
                                finish();

                            }catch (Exception e) {}
                        }
                    });

                    finishRemoteThread1.start();
                    break;
                case CONNECTMESSAGE:
                    // Raised when back is pressed on the connection dialog, and opens the exit
                    // confirmation.
                    dialog.show();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The content view is set after show() because AlertDialog installs its own
                    // layout when first shown. The transparent window background leaves only the
                    // popup layout visible.
                    dialog.getWindow().setContentView(popuplayout);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mculedremote);

        // Restores the saved LED mode state through Message before the views are set up.
        Message.LoadLEDMode(this);

        // Decoded once here. SetBarColor and setSeekBarIndex sample it on every slider change or
        // slot click.
        colorPickerGraph = BitmapFactory.decodeResource(getResources(),R.drawable.slider);

        LayoutInflater layoutInflater = LayoutInflater.from(MCULEDRemoteActivity.this);
        // Exit confirmation popup. Yes closes the screen, and No only dismisses it.
        popuplayout = (RelativeLayout)layoutInflater.inflate(R.layout.activity_popup,null);
        dialog = new AlertDialog.Builder(MCULEDRemoteActivity.this).create();
        TextView PopUptitle = popuplayout.findViewById(R.id.popupTitle);
        TextView contentView = popuplayout.findViewById(R.id.contentView);
        errorText = findViewById(R.id.debugTextView);
        PopUptitle.setText(getResources().getString(R.string.PopMsgWarningTitle));
        contentView.setText(getResources().getString(R.string.PopMsgWarningText));
        Button BtnCancel = popuplayout.findViewById(R.id.popupNoBtn);
        BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button BtnOK = popuplayout.findViewById(R.id.popupYesBtn);
        BtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the shared working status before leaving, as ServerDisableRemoteCommand
                // does.
                Message.currentWorkingStatus = Message.AppWorkingType.OnStartUp;
                setResult(Message.FINISHACTIVITYMESSAGE);
                finish();

                dialog.dismiss();
            }
        });

        // Connection status popup. SERVERNOTRESPONED and ShowDialog later change its title and
        // text.
        connectlayout = (RelativeLayout)layoutInflater.inflate(R.layout.pincodepopup,null);
        connectTitle = connectlayout.findViewById(R.id.popupTitle);
        connectcontentView = connectlayout.findViewById(R.id.contentView);
        connectTitle.setText(getResources().getString(R.string.PopMsgTitle));
        connectcontentView.setText(getResources().getString(R.string.PopMsgSwitchPageText));

        connetDialog = new AlertDialog.Builder(MCULEDRemoteActivity.this).create();
        connetDialog.setCanceledOnTouchOutside(false);//true can be canceled, false can't be canceled
        connetDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on the connection dialog asks for exit confirmation through the handler.
                // Returning false also leaves the key to the dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    SendEventToUIThread(CONNECTMESSAGE);
                }
                return false;
            }
        });

        // Binds the main layout views, then greys out the mode buttons if the bar is off, before
        // any reply can reach them.
        UpdateUI();

        UpdateUI_Btn(Message.LEDbarEnable);

        // Connection work runs off the UI thread. The client is created and started first, then
        // the sender thread, so the connect requests below have a writer.
        Thread remoteTCPThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Intent intent = getIntent();
                ServerAddress = intent.getStringExtra("IP");
                client = new TCPClient(iTCPClient);
                client.Start(ServerAddress);

                // Must come after client is assigned, because the sender writes through client.
                TCPSendMessageThreadStart();

                // Up to five connect requests, 500 ms apart. The flag is checked before each send
                // and again after the loop, so an ack arriving within about 2.5 s of the first
                // request still counts. Otherwise SERVERNOTRESPONED is raised.
                for (int i=0; i<5; i++){

                    try {

                        if (checkConnected){
                            break;
                        }else{
                            String sendText = setFormatText(Message.ClientCheckConnectedCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF","@FF","@FF","@FF");
                            SendMessageToServer(sendText);

                            Thread.sleep(500);
                        }

                    }catch (Exception e){}

                }

                if (!checkConnected){

                    SendEventToUIThread(SERVERNOTRESPONED);

                }
            }
        });

        remoteTCPThread.start();

        // The connection dialog stays open until two seconds after the connect ack. On failure its
        // text changes and the screen closes.
        connetDialog.show();
        connetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        connetDialog.getWindow().setContentView(connectlayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ledremote, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close menu item opens the same exit confirmation as the back key.
        if (id == R.id.closeBtn) {

            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setContentView(popuplayout);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static (Color) mode click. Unlike the other mode buttons, it sets OnModeSelecting and queues
     * an extra LED_REMOTE Color command before SwitchLEDMode queues its LED_SETTING one. If the
     * sender has not drained the queue yet, both commands can leave in one write.
     */
    public void mcuStaticBtnOnClick(View v){
        try {

            if (Message.LEDbarEnable) {

                Message.currentWorkingStatus = Message.AppWorkingType.OnModeSelecting;

                String sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF", "@FF");
                SendMessageToServer(sendText);
                SwitchLEDMode(Message.LEDMode.Color,false);

                // The controls stay locked until an LED setting ack arrives, and
                // CheckServerRespone starts the resend and timeout watcher.
                SetButtonDisable();
                CheckServerRespone();
            }

        }catch (Exception e){}
    }

    /**
     * Each remaining mode button follows one pattern: nothing happens while the bar is off;
     * otherwise SwitchLEDMode sends the mode, and the controls lock until the ack.
     */
    public void mcuAudioBtnOnClick(View v){

        try {

            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.Audio,false);

                SetButtonDisable();
                CheckServerRespone();
            }

        }catch (Exception e){}

    }

    public void mcuBreathingBtnOnClick(View v){

        try {

            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.Breath,false);

                SetButtonDisable();
                CheckServerRespone();
            }

        }catch (Exception e){}
    }

    public void mcuRandomBtnOnClick(View v){

        try {

            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.Random,false);

                SetButtonDisable();
                CheckServerRespone();
            }

        }catch (Exception e){}

    }

    public void mcuRainbowBtnOnClick(View v){
        try {

            if (Message.LEDbarEnable) {

                SwitchLEDMode(Message.LEDMode.Rainbow,false);

                SetButtonDisable();
                CheckServerRespone();
            }

        }catch (Exception e){}
    }

    public void mcuMeteorBtnOnClick(View v){
        try {

            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.RGB_Meteor_shower,false);

                SetButtonDisable();
                CheckServerRespone();
            }

        }catch (Exception e){}
    }

    public void mcuLightingBtnOnClick(View v){

        try {

            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.RGB_light,false);

                SetButtonDisable();
                CheckServerRespone();
            }

        }catch (Exception e){}
    }

    public void mcuMarqueeBtnOnClick(View v){

        try {

            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.RGB_Marquee,false);

                SetButtonDisable();
                CheckServerRespone();
            }

        }catch (Exception e){}
    }

    /**
     * Shows the connection dialog again with new title and text, used for the lost-link message.
     */
    private void ShowDialog(String title,String context){

        connectTitle.setText(title);
        connectcontentView.setText(context);

        connetDialog.show();
        connetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        connetDialog.getWindow().setContentView(connectlayout);
    }

    /**
     * Checks the mode's button, clears the other seven and sends the mode as its LEDCmdType value.
     * startup matters only for Color: true sends LED_REMOTE as at connect time, false sends
     * LED_SETTING. A mode with no case leaves sendText empty.
     */
    public void SwitchLEDMode(LEDMode mode,boolean startup){
        try {

            String sendText = "";

            switch (mode){
                case Color:

                    staticrbtn.setChecked(true);

                    if (startup) {

                        sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF", "@FF");
                    }
                    else {

                        sendText = setFormatText(Message.LED_SETTING, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF", "@FF");
                    }

                    audiorbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);


                    break;

                case RGB_Marquee:
                    marqueerbtn.setChecked(true);

                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.RGB_Marquee.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);
                    audiorbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);

                    break;

                case Audio:
                    audiorbtn.setChecked(true);

                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Audio.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);

                    break;

                case Breath:
                    breathingrbtn.setChecked(true);

                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Breath.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);
                    audiorbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);

                    break;

                case Random:
                    randomrbtn.setChecked(true);

                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Random.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);
                    audiorbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);

                    break;

                case Rainbow:
                    rainbowrbtn.setChecked(true);

                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Rainbow.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);
                    audiorbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);

                    break;

                case RGB_Meteor_shower:
                    meteorrbtn.setChecked(true);

                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.RGB_Meteor_shower.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);
                    audiorbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    break;

                case RGB_light:
                    lightingrbtn.setChecked(true);

                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.RGB_light.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);
                    audiorbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    break;

                default:break;
            }

            // With the bar off, the mode command is replaced by a turn-off command, though the
            // button states above have already changed.
            if (!Message.LEDbarEnable){

                sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.LEDBarTurnOff.getValue()), "@FF", "@FF", "@FF", "@FF");
            }

            SendMessageToServer(sendText);

            // The mode is stored and saved only while the bar is on, so the saved mode is the last
            // one chosen with the bar on.
            if (Message.LEDbarEnable){
                Message.CurrentLEDMode = mode;

                Message.SaveLEDMode(MCULEDRemoteActivity.this);
            }

        }catch (Exception e){}
    }

    /**
     * Clears checkAlive and starts a watcher that sends up to three keep-alive requests 3 s apart.
     * With no ack, requests go out at 0, 3 and 6 s and CONNECTLOST follows at about 9 s. An ack at
     * 7 s still counts, because the flag is checked once more after the loop. Overlapping calls
     * share checkAlive, so a later call clears the flag an earlier watcher is still polling.
     */
    private void CheckServerRespone(){

        checkAlive=false;

        Thread CheckServerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0; i<3; i++){
                    try {

                        if (checkAlive){
                            break;
                        }else{
                            String sendText = setFormatText(Message.ClientCheckAliveCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF","@FF","@FF","@FF");
                            SendMessageToServer(sendText);
                            Thread.sleep(3000);
                        }

                    }catch (Exception e){}
                }

                // isFinishing keeps the lost-link dialog from appearing while the screen is
                // already closing.
                if (!checkAlive && !isFinishing()){
                    SendEventToUIThread(CONNECTLOST);
                }
            }
        });

        CheckServerThread.start();

    }

    /**
     * Starts the single writer for the socket. It uses client, so it must start after client is
     * assigned, as the connect thread does.
     */
    private void TCPSendMessageThreadStart(){

        TCPSendMessageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Each wake writes and clears the pending text once. getBytes() with no charset
                    // uses the platform default, while replies are decoded as UTF-8. Any exception
                    // ends the loop, and from then on sends are no longer written.
                    while (isRunning) {
                        autoResetEvent.waitOne();
                        String text;
                        // Taking and clearing the text under the same lock that
                        // SendMessageToServer uses means an append either joins this write or
                        // waits for the next wake.
                        synchronized (autoResetEvent) { text = TCPSendText; TCPSendText = null; }
                        if (text != null) client.Write(text.getBytes());
                    }

                }catch (Exception e){

                }
            }
        });

        TCPSendMessageThread.start();
    }

    /**
     * Hands the text to the sender thread: it is added to the pending text and the event is set.
     * A call made before an earlier text is written adds to it, so both go out in one write.
     */
    private void SendMessageToServer(String text){
        synchronized (autoResetEvent) { TCPSendText = TCPSendText == null ? text : TCPSendText + text; }
        autoResetEvent.set();
    }

    private void StopTCPSendMessageThread(){
        try {

            // isRunning is tested only between waits, so clearing it does not wake a sender
            // already blocked in waitOne. Only the interrupt targets a blocked thread.
            isRunning = false;

            if (TCPSendMessageThread.isAlive()){
                TCPSendMessageThread.interrupt();
                TCPSendMessageThread = null;
            }

        }catch (Exception e){
            // If the sender was never started the field is null, and the resulting exception text
            // goes to the debug view.
            errorText.setText("Thread: " + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back never leaves directly: it opens the exit confirmation and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK){

            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setContentView(popuplayout);
            return true;

        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Enables the eight mode buttons or greys them out, with 0.3 alpha marking them unavailable.
     * The on/off switch is left as it is.
     */
    private void UpdateUI_Btn(boolean isEnable){
        staticrbtn.setEnabled(isEnable);
        audiorbtn.setEnabled(isEnable);
        breathingrbtn.setEnabled(isEnable);
        lightingrbtn.setEnabled(isEnable);
        meteorrbtn.setEnabled(isEnable);
        marqueerbtn.setEnabled(isEnable);
        randomrbtn.setEnabled(isEnable);
        rainbowrbtn.setEnabled(isEnable);

        if (isEnable){
            staticrbtn.setAlpha(1);
            audiorbtn.setAlpha(1);
            breathingrbtn.setAlpha(1);
            lightingrbtn.setAlpha(1);
            meteorrbtn.setAlpha(1);
            marqueerbtn.setAlpha(1);
            randomrbtn.setAlpha(1);
            rainbowrbtn.setAlpha(1);
        }else{
            staticrbtn.setAlpha((float) 0.3);
            audiorbtn.setAlpha((float) 0.3);
            breathingrbtn.setAlpha((float) 0.3);
            lightingrbtn.setAlpha((float) 0.3);
            meteorrbtn.setAlpha((float) 0.3);
            marqueerbtn.setAlpha((float) 0.3);
            randomrbtn.setAlpha((float) 0.3);
            rainbowrbtn.setAlpha((float) 0.3);
        }
    }

    /**
     * Posts a bare what code to ReceiveHandle, so worker threads can hand view work to the UI
     * thread.
     */
    private void SendEventToUIThread(int type){

        android.os.Message message = new android.os.Message();
        message.what = type;
        ReceiveHandle.sendMessage(message);

    }

    /**
     * Slot click: the slot number comes from the clicked view's tag. selectedBtn is set before
     * setSeekBarIndex, so any recolor fired by the slider lands on the clicked slot. Only a
     * ColorDrawable background, as setBackgroundColor produces, moves the slider.
     */
    public void radiobtn1OnClick(View v){
        selectedBtn = v.getTag().toString();

        Drawable background = radioBtn1.getBackground();
        if (background instanceof ColorDrawable) {

            int color = ((ColorDrawable) background).getColor();

            setSeekBarIndex(color);
        }

        // Shows the selected state for this slot alone: its normal overlay hidden, its radio
        // checked and its marker shown, with the other five reset.
        rbtn1Nor.setVisibility(View.GONE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.VISIBLE);

        radioBtn1.setChecked(true);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(false);

        colorSelected1.setVisibility(View.VISIBLE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.GONE);
    }

    /**
     * Same steps as the slot 1 handler, for slot 2. The six handlers differ only in which slot
     * they mark.
     */
    public void radiobtn2OnClick(View v){
        selectedBtn = v.getTag().toString();

        Drawable background = radioBtn2.getBackground();
        if (background instanceof ColorDrawable) {

            int color = ((ColorDrawable) background).getColor();

            setSeekBarIndex(color);
        }

        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.GONE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.VISIBLE);

        radioBtn1.setChecked(false);
        radioBtn2.setChecked(true);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(false);

        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.VISIBLE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.GONE);
    }

    public void radiobtn3OnClick(View v){
        selectedBtn = v.getTag().toString();

        Drawable background = radioBtn3.getBackground();
        if (background instanceof ColorDrawable) {

            int color = ((ColorDrawable) background).getColor();

            setSeekBarIndex(color);
        }

        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.GONE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.VISIBLE);

        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(true);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(false);

        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.VISIBLE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.GONE);
    }

    public void radiobtn4OnClick(View v){
        selectedBtn = v.getTag().toString();

        Drawable background = radioBtn4.getBackground();
        if (background instanceof ColorDrawable) {

            int color = ((ColorDrawable) background).getColor();

            setSeekBarIndex(color);
        }

        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.GONE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.VISIBLE);

        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(true);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(false);

        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.VISIBLE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.GONE);
    }

    public void radiobtn5OnClick(View v){
        selectedBtn = v.getTag().toString();

        Drawable background = radioBtn5.getBackground();
        if (background instanceof ColorDrawable) {

            int color = ((ColorDrawable) background).getColor();

            setSeekBarIndex(color);
        }

        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.GONE);
        rbtn6Nor.setVisibility(View.VISIBLE);

        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(true);
        radioBtn6.setChecked(false);

        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.VISIBLE);
        colorSelected6.setVisibility(View.GONE);
    }

    public void radiobtn6OnClick(View v){
        selectedBtn = v.getTag().toString();

        Drawable background = radioBtn6.getBackground();
        if (background instanceof ColorDrawable) {

            int color = ((ColorDrawable) background).getColor();

            setSeekBarIndex(color);
        }

        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.GONE);

        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(true);

        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the color page. The server is told the static page closed, the main layout is
     * restored, and UpdateUI rebinds its views. Color changes were already sent when each slider
     * drag ended.
     */
    public void colorbarBackOnClick(View v){

        String sendText = setFormatText(Message.ClientStaticCloseCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF","@FF","@FF","@FF");
        SendMessageToServer(sendText);

        setContentView(R.layout.activity_mculedremote);
        UpdateUI();
    }

    /**
     * Binds the main layout views and wires the on/off switch. It must run after every
     * setContentView of the main layout, and it checks the static button whatever the current mode
     * is.
     */
    private void UpdateUI(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        staticrbtn = findViewById(R.id.mcustatucBtn);
        audiorbtn = findViewById(R.id.mcuaudioBtn);
        breathingrbtn = findViewById(R.id.mcubreathingBtn);
        lightingrbtn = findViewById(R.id.mculightingBtn);
        meteorrbtn = findViewById(R.id.mcumeteorBtn);
        marqueerbtn = findViewById(R.id.mcumarqueeBtn);
        randomrbtn = findViewById(R.id.mcurandomBtn);
        rainbowrbtn = findViewById(R.id.mcurainbowBtn);

        waitRepeatPanel = findViewById(R.id.waitAckPanel);
        LEDSwitchBtn = findViewById(R.id.mcuEnaableBtn);
        LEDSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String sendText="";

                try {

                    // Switching on sends the current mode as its command type. Switching off sends
                    // LEDBarTurnOff and greys out the modes. Either way the controls lock and
                    // CheckServerRespone waits for an ack.
                    if (LEDSwitchBtn.isChecked()){

                        Message.LEDbarEnable = true;

                        LEDCmdType type = Message.ConvertType(Message.CurrentLEDMode);

                        sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(type.getValue()), "@FF", "@FF", "@FF", "@FF");

                        UpdateUI_Btn(true);

                        // The mode buttons were just enabled, and this disables them again until
                        // the ack. SetButtonEnable restores them only while the bar is on, so
                        // after switching off only the switch returns and the wait panel stays
                        // shown.
                        SetButtonDisable();

                    }else{

                        Message.LEDbarEnable = false;

                        sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.LEDBarTurnOff.getValue()), "@FF", "@FF", "@FF", "@FF");

                        UpdateUI_Btn(false);

                        SetButtonDisable();
                    }

                }catch (Exception e){

                }

                SendMessageToServer(sendText);

                CheckServerRespone();
            }
        });
        // Setting the checked state here sends nothing. Commands go out only from the click
        // listener.
        LEDSwitchBtn.setChecked(Message.LEDbarEnable);


        staticrbtn.setChecked(true);
    }

    /**
     * Binds the color page views, wires the select-all box and the slider, then loads the six slot
     * colors from ServerColorSetting into ColorBarList. ServerColorSetting needs at least six
     * comma-separated strings that Color.parseColor accepts. Fewer entries throw an index error,
     * which the handler shows as a toast.
     */
    private void UpdateColorBar(){
        colorPicker = findViewById(R.id.seekBar);

        colorImage1 = findViewById(R.id.colorbarImage1);
        colorImage2 = findViewById(R.id.colorbarImage2);
        colorImage3 = findViewById(R.id.colorbarImage3);
        colorImage4 = findViewById(R.id.colorbarImage4);
        colorImage5 = findViewById(R.id.colorbarImage5);
        colorImage6 = findViewById(R.id.colorbarImage6);

        colorSelected1 = findViewById(R.id.radiobtn1Selected);
        colorSelected2 = findViewById(R.id.radiobtn2Selected);
        colorSelected3 = findViewById(R.id.radiobtn3Selected);
        colorSelected4 = findViewById(R.id.radiobtn4Selected);
        colorSelected5 = findViewById(R.id.radiobtn5Selected);
        colorSelected6 = findViewById(R.id.radiobtn6Selected);

        rbtn1Press = findViewById(R.id.radiobtn1press);
        rbtn2Press = findViewById(R.id.radiobtn2press);
        rbtn3Press = findViewById(R.id.radiobtn3press);
        rbtn4Press = findViewById(R.id.radiobtn4press);
        rbtn5Press = findViewById(R.id.radiobtn5press);
        rbtn6Press = findViewById(R.id.radiobtn6press);

        rbtn1Nor = findViewById(R.id.radiobtn1normal);
        rbtn2Nor = findViewById(R.id.radiobtn2normal);
        rbtn3Nor = findViewById(R.id.radiobtn3normal);
        rbtn4Nor = findViewById(R.id.radiobtn4normal);
        rbtn5Nor = findViewById(R.id.radiobtn5normal);
        rbtn6Nor = findViewById(R.id.radiobtn6normal);

        radioBtn1 = findViewById(R.id.radiobtn1);
        radioBtn2 = findViewById(R.id.radiobtn2);
        radioBtn3 = findViewById(R.id.radiobtn3);
        radioBtn4 = findViewById(R.id.radiobtn4);
        radioBtn5 = findViewById(R.id.radiobtn5);
        radioBtn6 = findViewById(R.id.radiobtn6);

        selectAllBtn = findViewById(R.id.colorbarAllBtn);
        try {

            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Select all: every slot is disabled and unmarked, and the slider returns to
                    // ServerLEDBarIndex. With the box checked, a slider change recolors all six
                    // slots.
                    if (selectAllBtn.isChecked()){

                        radioBtn1.setChecked(false);
                        radioBtn1.setAlpha((float) 0.3);
                        radioBtn1.setEnabled(false);
                        radioBtn2.setChecked(false);
                        radioBtn2.setAlpha((float) 0.3);
                        radioBtn2.setEnabled(false);
                        radioBtn3.setChecked(false);
                        radioBtn3.setAlpha((float) 0.3);
                        radioBtn3.setEnabled(false);
                        radioBtn4.setChecked(false);
                        radioBtn4.setAlpha((float) 0.3);
                        radioBtn4.setEnabled(false);
                        radioBtn5.setChecked(false);
                        radioBtn5.setAlpha((float) 0.3);
                        radioBtn5.setEnabled(false);
                        radioBtn6.setChecked(false);
                        radioBtn6.setAlpha((float) 0.3);
                        radioBtn6.setEnabled(false);

                        rbtn1Nor.setVisibility(View.VISIBLE);
                        rbtn2Nor.setVisibility(View.VISIBLE);
                        rbtn3Nor.setVisibility(View.VISIBLE);
                        rbtn4Nor.setVisibility(View.VISIBLE);
                        rbtn5Nor.setVisibility(View.VISIBLE);
                        rbtn6Nor.setVisibility(View.VISIBLE);

                        colorSelected1.setVisibility(View.GONE);
                        colorSelected2.setVisibility(View.GONE);
                        colorSelected3.setVisibility(View.GONE);
                        colorSelected4.setVisibility(View.GONE);
                        colorSelected5.setVisibility(View.GONE);
                        colorSelected6.setVisibility(View.GONE);

                        colorPicker.setProgress(ServerLEDBarIndex);

                    }else if(!selectAllBtn.isChecked()){

                        // Clearing select all restores the slot the server last reported in
                        // ServerSelectNum, not the last local choice. Toggling the box sends
                        // nothing; its state goes out with the next SendColorData.
                        radioBtn1.setChecked(false);
                        radioBtn1.setAlpha(1);
                        radioBtn1.setEnabled(true);
                        radioBtn2.setChecked(false);
                        radioBtn2.setAlpha(1);
                        radioBtn2.setEnabled(true);
                        radioBtn3.setChecked(false);
                        radioBtn3.setAlpha(1);
                        radioBtn3.setEnabled(true);
                        radioBtn4.setChecked(false);
                        radioBtn4.setAlpha(1);
                        radioBtn4.setEnabled(true);
                        radioBtn5.setChecked(false);
                        radioBtn5.setAlpha(1);
                        radioBtn5.setEnabled(true);
                        radioBtn6.setChecked(false);
                        radioBtn6.setAlpha(1);
                        radioBtn6.setEnabled(true);

                        rbtn1Nor.setVisibility(View.VISIBLE);
                        rbtn2Nor.setVisibility(View.VISIBLE);
                        rbtn3Nor.setVisibility(View.VISIBLE);
                        rbtn4Nor.setVisibility(View.VISIBLE);
                        rbtn5Nor.setVisibility(View.VISIBLE);
                        rbtn6Nor.setVisibility(View.VISIBLE);

                        selectedBtn = ServerSelectNum;
                        Update_ColorBtn(selectedBtn);

                        colorPicker.setProgress(ServerLEDBarIndex);
                    }

                }
            });

            colorPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Every progress change, from the user or from setProgress, recolors the slots
                    // through SetBarColor. The server hears of it only when a drag ends.
                    SetBarColor(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    try {

                        // One color command per drag, sent on release.
                        SendColorData();

                    }catch (Exception e){}
                }
            });

        }catch (Exception e){

        }

        // split drops trailing empty strings, so the trailing comma written by SendColorData still
        // yields six entries. For example, "#FF0000,#00FF00,#0000FF,#FFFFFF,#000000,#123456,"
        // splits into six strings.
        String[] hexColor = ServerColorSetting.split(",");

        if (Message.ColorBarList.containsKey("1")) {Message.ColorBarList.remove("1");}
        Message.ColorBarList.put("1", hexColor[0]);
        if (Message.ColorBarList.containsKey("2")) {Message.ColorBarList.remove("2");}
        Message.ColorBarList.put("2", hexColor[1]);
        if (Message.ColorBarList.containsKey("3")) {Message.ColorBarList.remove("3");}
        Message.ColorBarList.put("3", hexColor[2]);
        if (Message.ColorBarList.containsKey("4")) {Message.ColorBarList.remove("4");}
        Message.ColorBarList.put("4", hexColor[3]);
        if (Message.ColorBarList.containsKey("5")) {Message.ColorBarList.remove("5");}
        Message.ColorBarList.put("5", hexColor[4]);
        if (Message.ColorBarList.containsKey("6")) {Message.ColorBarList.remove("6");}
        Message.ColorBarList.put("6", hexColor[5]);

        // Must follow the map update, because it paints the views and sets color1 to color6 from
        // ColorBarList.
        updateColorBarStatus();
    }

    /**
     * Stores the slider position in ServerLEDBarIndex so select-all toggles return to it, then
     * sends all six slots. Masking with 0xFFFFFF drops alpha, so 0xFF12AB34 becomes "#12AB34". The
     * fields sent are the Color command type, the colors, the slider index, "true" or "false" for
     * select all, and selectedBtn.
     */
    private void SendColorData(){

        ServerLEDBarIndex = colorPicker.getProgress();

        String ColorData = String.format("%s,%s,%s,%s,%s,%s,",
                String.format("#%06X", (0xFFFFFF & color1)),
                String.format("#%06X", (0xFFFFFF & color2)),
                String.format("#%06X", (0xFFFFFF & color3)),
                String.format("#%06X", (0xFFFFFF & color4)),
                String.format("#%06X", (0xFFFFFF & color5)),
                String.format("#%06X", (0xFFFFFF & color6)));

        String sendText = setFormatText(Message.ClientLEDSettingCommand, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), ColorData,String.valueOf(ServerLEDBarIndex),String.valueOf(selectAllBtn.isChecked()),selectedBtn);

        SendMessageToServer(sendText);
    }

    /**
     * Applies ColorBarList and the server's select-all state to the page. rbtn1Nor is hidden
     * first, but both branches show all six normal overlays again. Setting the slider last can
     * recolor through SetBarColor, which with select all on paints all six slots with the slider
     * color.
     */
    private void updateColorBarStatus(){
        colorImage1.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("1")));
        radioBtn1.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("1")));
        colorImage2.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("2")));
        radioBtn2.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("2")));
        colorImage3.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("3")));
        radioBtn3.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("3")));
        colorImage4.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("4")));
        radioBtn4.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("4")));
        colorImage5.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("5")));
        radioBtn5.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("5")));
        colorImage6.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("6")));
        radioBtn6.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("6")));

        color1 = Color.parseColor(Message.ColorBarList.get("1"));
        color2 = Color.parseColor(Message.ColorBarList.get("2"));
        color3 = Color.parseColor(Message.ColorBarList.get("3"));
        color4 = Color.parseColor(Message.ColorBarList.get("4"));
        color5 = Color.parseColor(Message.ColorBarList.get("5"));
        color6 = Color.parseColor(Message.ColorBarList.get("6"));

        rbtn1Nor.setVisibility(View.GONE);
        selectAllBtn.setChecked(ServerSelectAll);
        if (ServerSelectAll == true){
            radioBtn1.setChecked(false);
            radioBtn1.setAlpha((float) 0.3);
            radioBtn1.setEnabled(false);
            radioBtn2.setChecked(false);
            radioBtn2.setAlpha((float) 0.3);
            radioBtn2.setEnabled(false);
            radioBtn3.setChecked(false);
            radioBtn3.setAlpha((float) 0.3);
            radioBtn3.setEnabled(false);
            radioBtn4.setChecked(false);
            radioBtn4.setAlpha((float) 0.3);
            radioBtn4.setEnabled(false);
            radioBtn5.setChecked(false);
            radioBtn5.setAlpha((float) 0.3);
            radioBtn5.setEnabled(false);
            radioBtn6.setChecked(false);
            radioBtn6.setAlpha((float) 0.3);
            radioBtn6.setEnabled(false);

            rbtn1Nor.setVisibility(View.VISIBLE);
            rbtn2Nor.setVisibility(View.VISIBLE);
            rbtn3Nor.setVisibility(View.VISIBLE);
            rbtn4Nor.setVisibility(View.VISIBLE);
            rbtn5Nor.setVisibility(View.VISIBLE);
            rbtn6Nor.setVisibility(View.VISIBLE);

            colorSelected1.setVisibility(View.GONE);
            colorSelected2.setVisibility(View.GONE);
            colorSelected3.setVisibility(View.GONE);
            colorSelected4.setVisibility(View.GONE);
            colorSelected5.setVisibility(View.GONE);
            colorSelected6.setVisibility(View.GONE);

            colorPicker.setProgress(ServerLEDBarIndex);

        }else{

            rbtn1Nor.setVisibility(View.VISIBLE);
            rbtn2Nor.setVisibility(View.VISIBLE);
            rbtn3Nor.setVisibility(View.VISIBLE);
            rbtn4Nor.setVisibility(View.VISIBLE);
            rbtn5Nor.setVisibility(View.VISIBLE);
            rbtn6Nor.setVisibility(View.VISIBLE);

            selectedBtn = ServerSelectNum;
            // Marks the slot the server reported. The markers of other slots are not cleared on
            // this path.
            Update_ColorBtn(selectedBtn);

            colorPicker.setProgress(ServerLEDBarIndex);
        }
    }

    /**
     * Marks slot "1" to "6" as chosen. It never clears another slot's marker or check, any other
     * string does nothing, and null throws from the string switch.
     */
    private void Update_ColorBtn(String selectNum){
        switch (selectNum){

            case "1":
                rbtn1Nor.setVisibility(View.GONE);
                colorSelected1.setVisibility(View.VISIBLE);
                radioBtn1.setChecked(true);
                break;

            case "2":
                rbtn2Nor.setVisibility(View.GONE);
                colorSelected2.setVisibility(View.VISIBLE);
                radioBtn2.setChecked(true);
                break;

            case "3":
                rbtn3Nor.setVisibility(View.GONE);
                colorSelected3.setVisibility(View.VISIBLE);
                radioBtn3.setChecked(true);
                break;

            case "4":
                rbtn4Nor.setVisibility(View.GONE);
                colorSelected4.setVisibility(View.VISIBLE);
                radioBtn4.setChecked(true);
                break;

            case "5":
                rbtn5Nor.setVisibility(View.GONE);
                colorSelected5.setVisibility(View.VISIBLE);
                radioBtn5.setChecked(true);
                break;

            case "6":
                rbtn6Nor.setVisibility(View.GONE);
                colorSelected6.setVisibility(View.VISIBLE);
                radioBtn6.setChecked(true);
                break;

            default:break;
        }
    }

    /**
     * Maps slider position index to a pixel: x = width / 100 × index, clamped to 0..width − 1 and
     * sampled on the middle row. With width 500, index 37 gives x 185, and index 100 gives 500,
     * clamped to 499. Color.rgb rebuilds the pixel with full alpha before it goes to all slots or
     * to the selected one.
     */
    private void SetBarColor(int index){
        try {

            double intervalWidth = ((double)colorPickerGraph.getWidth()/100);
            double x = intervalWidth * index;

            if (x < 0 ) x=0;
            else if (x>= colorPickerGraph.getWidth()) x = colorPickerGraph.getWidth()-1;

            int pixel = colorPickerGraph.getPixel((int) x, colorPickerGraph.getHeight()/2);

            if(selectAllBtn.isChecked()){
                setAllBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
            }else{
                setOneBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
            }

        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Paints all six slots, stores one hex string under every key and parses it back, so color1 to
     * color6 carry full alpha.
     */
    private void setAllBarColor(int color){

        colorImage1.setBackgroundColor(color);
        radioBtn1.setBackgroundColor(color);
        colorImage2.setBackgroundColor(color);
        radioBtn2.setBackgroundColor(color);
        colorImage3.setBackgroundColor(color);
        radioBtn3.setBackgroundColor(color);
        colorImage4.setBackgroundColor(color);
        radioBtn4.setBackgroundColor(color);
        colorImage5.setBackgroundColor(color);
        radioBtn5.setBackgroundColor(color);
        colorImage6.setBackgroundColor(color);
        radioBtn6.setBackgroundColor(color);

        // For example, 0x8012AB34 becomes "#12AB34", which parses back as 0xFF12AB34.
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        if (Message.ColorBarList.containsKey("1")) {Message.ColorBarList.remove("1");}
        Message.ColorBarList.put("1", hexColor);
        if (Message.ColorBarList.containsKey("2")) {Message.ColorBarList.remove("2");}
        Message.ColorBarList.put("2", hexColor);
        if (Message.ColorBarList.containsKey("3")) {Message.ColorBarList.remove("3");}
        Message.ColorBarList.put("3", hexColor);
        if (Message.ColorBarList.containsKey("4")) {Message.ColorBarList.remove("4");}
        Message.ColorBarList.put("4", hexColor);
        if (Message.ColorBarList.containsKey("5")) {Message.ColorBarList.remove("5");}
        Message.ColorBarList.put("5", hexColor);
        if (Message.ColorBarList.containsKey("6")) {Message.ColorBarList.remove("6");}
        Message.ColorBarList.put("6", hexColor);

        color1 = Color.parseColor(Message.ColorBarList.get("1"));
        color2 = Color.parseColor(Message.ColorBarList.get("2"));
        color3 = Color.parseColor(Message.ColorBarList.get("3"));
        color4 = Color.parseColor(Message.ColorBarList.get("4"));
        color5 = Color.parseColor(Message.ColorBarList.get("5"));
        color6 = Color.parseColor(Message.ColorBarList.get("6"));
    }

    /**
     * Paints and stores only the slot named by selectedBtn. The int field keeps the color as
     * passed, alpha included, while the map gets six hex digits. An unknown slot string changes
     * nothing.
     */
    private void setOneBarColor(int color){
        switch (selectedBtn){

            case "1":
                colorImage1.setBackgroundColor(color);
                radioBtn1.setBackgroundColor(color);

                String hexColor1 = String.format("#%06X", (0xFFFFFF & color));
                if (Message.ColorBarList.containsKey("1")) {Message.ColorBarList.remove("1");}
                Message.ColorBarList.put("1", hexColor1);

                color1 = color;
                break;

            case "2":
                colorImage2.setBackgroundColor(color);
                radioBtn2.setBackgroundColor(color);

                String hexColor2 = String.format("#%06X", (0xFFFFFF & color));
                if (Message.ColorBarList.containsKey("2")) {Message.ColorBarList.remove("2");}
                Message.ColorBarList.put("2", hexColor2);

                color2 = color;
                break;

            case "3":
                colorImage3.setBackgroundColor(color);
                radioBtn3.setBackgroundColor(color);

                String hexColor3 = String.format("#%06X", (0xFFFFFF & color));
                if (Message.ColorBarList.containsKey("3")) {Message.ColorBarList.remove("3");}
                Message.ColorBarList.put("3", hexColor3);

                color3 = color;
                break;

            case "4":
                colorImage4.setBackgroundColor(color);
                radioBtn4.setBackgroundColor(color);

                String hexColor4 = String.format("#%06X", (0xFFFFFF & color));
                if (Message.ColorBarList.containsKey("4")) {Message.ColorBarList.remove("4");}
                Message.ColorBarList.put("4", hexColor4);

                color4 = color;
                break;

            case "5":
                colorImage5.setBackgroundColor(color);
                radioBtn5.setBackgroundColor(color);

                String hexColor5 = String.format("#%06X", (0xFFFFFF & color));
                if (Message.ColorBarList.containsKey("5")) {Message.ColorBarList.remove("5");}
                Message.ColorBarList.put("5", hexColor5);

                color5 = color;
                break;

            case "6":
                colorImage6.setBackgroundColor(color);
                radioBtn6.setBackgroundColor(color);

                String hexColor6 = String.format("#%06X", (0xFFFFFF & color));
                if (Message.ColorBarList.containsKey("6")) {Message.ColorBarList.remove("6");}
                Message.ColorBarList.put("6", hexColor6);

                color6 = color;
                break;

            default:break;
        }
    }

    /**
     * The reverse of SetBarColor. It scans positions 0 to 99 for the first whose sampled pixel has
     * exactly this RGB and moves the slider there. The first match wins, and with no exact match
     * the slider goes to 100 while the chosen slot keeps its color. selectColor must have full
     * alpha to match, because Color.rgb always produces full alpha.
     */
    private void setSeekBarIndex(int selectColor){
        boolean colorEnable=false;

        for (int i=0; i<100; i++){
            try {

                double intervalWidth = ((double)colorPickerGraph.getWidth()/100);
                double x = intervalWidth * i;

                if (x < 0 ) x=0;
                else if (x>= colorPickerGraph.getWidth()) x = colorPickerGraph.getWidth()-1;

                int pixel = colorPickerGraph.getPixel((int) x, colorPickerGraph.getHeight()/2);

                if (Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)) == selectColor){

                    colorEnable = true;
                    colorPicker.setProgress(i);
                    break;
                }

            }catch (Exception e){
                e.getMessage();
            }
        }

        // setProgress(100) can fire SetBarColor, which writes the graph's last pixel into the
        // selected slot. Storing selectColor afterwards puts the clicked color back.
        if (!colorEnable){
            colorPicker.setProgress(100);
            setOneBarColor(selectColor);
        }
    }

    private void SyncSeekBarIndex(){
        colorPicker.setProgress(ServerLEDBarIndex);
    }

    /**
     * Locks the controls while a command waits: the panel is shown, the modes and the switch are
     * disabled, and the switch is dimmed. The alpha of the mode buttons is not changed.
     */
    private void SetButtonDisable(){

        waitRepeatPanel.setVisibility(View.VISIBLE);
        staticrbtn.setEnabled(false);
        audiorbtn.setEnabled(false);
        breathingrbtn.setEnabled(false);
        lightingrbtn.setEnabled(false);
        meteorrbtn.setEnabled(false);
        marqueerbtn.setEnabled(false);
        randomrbtn.setEnabled(false);
        rainbowrbtn.setEnabled(false);
        LEDSwitchBtn.setEnabled(false);
        LEDSwitchBtn.setAlpha((float) 0.3);
    }

    private void SetButtonEnable(){

        // Runs on each LED setting ack. The switch always comes back, while the panel and the mode
        // buttons return only while the bar is on.
        if (Message.LEDbarEnable)
        {
            waitRepeatPanel.setVisibility(View.INVISIBLE);
            staticrbtn.setEnabled(true);
            audiorbtn.setEnabled(true);
            breathingrbtn.setEnabled(true);
            lightingrbtn.setEnabled(true);
            meteorrbtn.setEnabled(true);
            marqueerbtn.setEnabled(true);
            randomrbtn.setEnabled(true);
            rainbowrbtn.setEnabled(true);
        }
        LEDSwitchBtn.setEnabled(true);
        LEDSwitchBtn.setAlpha(1);
    }

    private void analysisReceiveMessage(byte[] data, int dataLen){
        try {

            String analysisText = new String(data, 0, dataLen, "UTF-8");
            String[] analysisData = analysisText.split("\n");
            if (!analysisData[0].equals("@FF")){
                // The command must parse as an integer. Other text throws before any field is
                // stored.
                ServerCommand = Integer.parseInt(analysisData[0]);
            }

            if (!analysisData[1].equals("@FF")){ ServerID = analysisData[1]; }

            if (!analysisData[2].equals("@FF")){ ServerLEDType = analysisData[2]; }

            // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
            // false.
            if (!analysisData[3].equals("@FF")){ ServerLEDEnable = Boolean.valueOf(analysisData[3]); }

            if (!analysisData[4].equals("@FF")){ ServerPinCode = analysisData[4]; }

            if (!analysisData[5].equals("@FF")){ ServerCheckPaired = analysisData[5]; }

            if (!analysisData[6].equals("@FF")){ ServerColorSetting = analysisData[6]; }

            if (!analysisData[7].equals("@FF")){ ServerLEDMode = analysisData[7]; }

            if (!analysisData[8].equals("@FF")){ ServerSelectAll = Boolean.valueOf(analysisData[8]); }

            if (!analysisData[9].equals("@FF")){
                // A reported index of 0 is stored as 1, so a reply never puts the slider at 0.
                ServerLEDBarIndex = Integer.valueOf(analysisData[9]);
                if (ServerLEDBarIndex==0){
                    ServerLEDBarIndex=1;
                }
            }

            if (!analysisData[10].equals("@FF")){ LEDStaticEnable = Boolean.valueOf(analysisData[10]); }

            if (!analysisData[11].equals("@FF")){ ServerSelectNum = analysisData[11]; }

            // View work happens only in the handler after this message. The handler reads the
            // fields stored above rather than this reply, so a newer reply is parsed only once the
            // handler is done.
            SendEventToUIThread(TCPRECEIVEMESSAGE);
            // Blocks the receive callback until the handler calls replyHandled.set(), which it
            // does after every TCPRECEIVEMESSAGE even when a branch threw.
            replyHandled.waitOne();

        }catch (Exception e){

            // After a short reply or a bad number, fields stored before the failure keep their new
            // values and no event reaches the handler. The message is shown in the debug text
            // through the UI thread.
            final String error = e.getMessage();
            runOnUiThread(new Runnable() { @Override public void run() { errorText.setText(error); } });

        }
    }

    private String setFormatText(int MessageCommand, String deviceID, String paireEnable,String checkPinCode,String LEDMode,String ColorData, String ClientColorBarIndex,String SelectAllEnable,String selectedNum){
        return String.valueOf(MessageCommand) + "\n" + deviceID + "\n" + paireEnable + "\n" + checkPinCode + "\n" + LEDMode + "\n" + ColorData + "\n" + ClientColorBarIndex + "\n" + SelectAllEnable + "\n" + selectedNum + "\n";
    }

    @Override
    public void onDestroy(){
        // The sender and socket are stopped only if the client was ever created.
        // StopTCPSendMessageThread clears isRunning itself.
        if (client != null){

            StopTCPSendMessageThread();
            client.close();

        }
        super.onDestroy();
    }
}

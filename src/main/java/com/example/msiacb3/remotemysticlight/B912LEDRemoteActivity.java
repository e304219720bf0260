/*
 * Runs a screen that remote-controls LED lighting on a server reached over TCP at the launching
 * Intent's "IP" extra. Outgoing commands are nine newline-ended text fields from setFormatText,
 * queued by SendMessageToServer in TCPSendText and written by one sender thread. Incoming data is
 * split into twelve fields by analysisReceiveMessage and handled on the UI thread by ReceiveHandle
 * while the parser waits. Startup probes the link up to five times; each mode button disables the
 * buttons and starts alive probes until a setting ACK re-enables them. The static mode may open a
 * color selector whose seven segment colors are sampled from a slider bitmap and sent back as hex.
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
import android.os.Message;
import android.support.design.widget.TabLayout;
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
import android.widget.ToggleButton;

import com.example.msiacb3.remotemysticlight.Helper.AutoResetEvent;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;

import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.AppWorkingType;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ButtonStatus;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientCheckAliveCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientCheckConnectedCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientLEDSettingCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientStaticCloseCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientStaticOpenCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ColorBarList;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ConvertType;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.CurrentLEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.FINISHACTIVITYMESSAGE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDCmdType;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LED_ALIVE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LED_ALIVE_CHECKED;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LED_REMOTE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LED_SETTING;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDbarEnable;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LoadLEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.SaveLEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerCheckConnectedACKCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerDisableRemoteCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerLEDSettingACKCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.SyncLEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.currentButtonStatus;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.currentWorkingStatus;

/**
 * Every finish() call in this activity follows setResult(FINISHACTIVITYMESSAGE): the exit dialog,
 * network loss, the two delayed closes after no answer, and the server's disable command. The
 * caller therefore gets that code on each exit path this class starts itself.
 */
public class B912LEDRemoteActivity extends AppCompatActivity {

    /**
     * Created on the startup thread in onCreate rather than on the UI thread, so it stays null
     * until that thread has run; onDestroy and both delayed finish threads check for null before
     * closing it.
     */
    private TCPClient client;
    /**
     * Read from the "IP" extra of the launching Intent inside the startup thread and passed
     * straight to client.Start; getStringExtra gives null when the extra is missing.
     */
    private String ServerAddress;
    /**
     * Exit confirmation built from activity_popup; it is shown by the menu close item, the Back
     * key and the CONNECTMESSAGE event, and its Yes button resets the working status and finishes
     * with FINISHACTIVITYMESSAGE.
     */
    private Dialog dialog;
    private RelativeLayout popuplayout;
    /**
     * Status dialog on pincodepopup, shown at start while the connection is probed and reused by
     * ShowDialog for the not-responding and static-setting notices; an outside touch closes it
     * only while the static notice has turned that on.
     */
    private Dialog connetDialog;
    private RelativeLayout connectlayout;
    private TextView connectcontentView, connectTitle;
    private TextView errorText;
    private ToggleButton LEDSwitchBtn;
    /**
     * Loop condition of the sender thread; only StopTCPSendMessageThread clears it and nothing
     * sets it back, so a sender started again in the same instance would leave its loop at once.
     */
    private boolean isRunning = true;
    /**
     * Wakes the sender thread after SendMessageToServer appends text; its monitor also guards
     * TCPSendText, which the UI thread, probe threads and the sender all touch.
     */
    private AutoResetEvent autoResetEvent = new AutoResetEvent(false);
    /**
     * Hands control from ReceiveHandle back to analysisReceiveMessage: the parser waits on it
     * after posting TCPRECEIVEMESSAGE, and the handler sets it once that case is done, so the
     * parsed fields are not overwritten while the handler still reads them.
     */
    private AutoResetEvent replyHandled = new AutoResetEvent(false);
    /**
     * Callbacks given to TCPClient on the startup thread; received bytes go straight to
     * analysisReceiveMessage, and loss of the network ends the activity.
     */
    private TCPClient.ITCPClientReport iTCPClient = new TCPClient.ITCPClientReport() {
        @Override
        public void ReportDataReceived(byte[] data, int dataLen) {
            try {
                analysisReceiveMessage(data, dataLen);
            } catch (Exception ex) {

            }
        }

        @Override
        public void ReportNetworkLost() {
            // No dialog is shown on loss; the result code tells the caller why the screen closed,
            // and finish is asked for from whatever thread TCPClient reports on.
            setResult(FINISHACTIVITYMESSAGE);
            finish();
        }
    };
    /**
     * Set by TCPSendMessageThreadStart and nulled by StopTCPSendMessageThread only while the
     * thread was still alive; it stays null if the startup thread never reached the start call.
     */
    private Thread TCPSendMessageThread;
    /**
     * The outgoing texts not yet written; each SendMessageToServer call adds to it.
     */
    private String TCPSendText;
    /**
     * Tab positions 0, 1 and 2 show dynamicLayout, audioLayout and userdefineImageView in the
     * listener set by UpdateUI; UpdateUI_Tab picks the tab from CurrentLEDMode.
     */
    private TabLayout tabLayout;
    private RelativeLayout audioLayout, dynamicLayout, userdefineImageView;
    private RadioButton staticrbtn, breathingrbtn, lightingrbtn, meteorrbtn, marqueerbtn, randomrbtn, rainbowrbtn, flashingrbtn, dflashingrbtn, poprbtn, raprbtn, jazzrbtn, playrbtn, movierbtn, waterdroprbtn;
    /**
     * Taken from received field 10; the setting ACK opens the color selector only while this is
     * false and otherwise shows ServerSettingStaticText, so the notice is what appears until the
     * server sends false.
     */
    private boolean LEDStaticEnable = true;
    /**
     * Bound to waitAckPanel; SetButtonDisable shows it and SetButtonEnable hides it again, but
     * only while the LED bar is on.
     */
    private ImageView waitRepeatPanel;
    /**
     * These codes are only compared against msg.what in ReceiveHandle and are never written to the
     * TCP text, so they need to differ from each other and nothing else.
     */
    protected static final int TCPRECEIVEMESSAGE = 0x102;
    protected static final int STATICMESSAGE = 0x103;
    protected static final int CONNECTMESSAGE = 0x104;
    protected static final int SERVERNOTRESPONED = 0x105;
    protected static final int CONNECTLOST = 0x106;
    private int ServerCommand;
    /**
     * ServerColorSetting holds the comma-separated colors UpdateColorBar splits into seven,
     * ServerSelectNum the ColorBarList key of the selected segment, and ServerLEDMode the text
     * passed to SyncLEDMode on connection.
     */
    private String ServerID, ServerLEDType, ServerPinCode, ServerCheckPaired, ServerColorSetting, ServerSelectNum, ServerLEDMode;
    private boolean ServerLEDEnable, ServerSelectAll;
    /**
     * Slider position shared by the select-all toggle, updateColorBarStatus and SendColorData;
     * parsing never stores 0 here, but SendColorData stores whatever the slider holds, 0 included.
     */
    private int ServerLEDBarIndex;
    /**
     * Slider on the color-selector layout; it is bound only in UpdateColorBar, so it stays null
     * until the selector has been opened once.
     */
    private SeekBar colorPicker;
    private RadioButton radioBtn1, radioBtn2, radioBtn3, radioBtn4, radioBtn5, radioBtn6, radioBtn7;
    /**
     * Both color mappings sample the middle row of this bitmap: SetBarColor turns slider progress
     * into a color and setSeekBarIndex turns a color back into progress.
     */
    private Bitmap colorPickerGraph;
    /**
     * The nineteen bar images share seven colors: updateColorBarStatus and the setters group them
     * as image 1, 2 to 5, 6 to 9, 10 to 13, 14 and 15, 16 to 18, and 19, each group following one
     * radio button.
     */
    private ImageView colorImage1, colorImage2, colorImage3, colorImage4, colorImage5, colorImage6, colorImage7, colorImage8, colorImage9, colorImage10;
    private ImageView colorImage11, colorImage12, colorImage13, colorImage14, colorImage15, colorImage16, colorImage17, colorImage18, colorImage19;
    /**
     * For each of the seven radio buttons a normal image and a selected image take turns: the
     * chosen button hides its normal image and shows its selected one, while every other pair
     * shows normal.
     */
    private ImageView rbtn1Press, rbtn2Press, rbtn3Press, rbtn4Press, rbtn5Press, rbtn6Press, rbtn7Press, rbtn1Nor, rbtn2Nor, rbtn3Nor, rbtn4Nor, rbtn5Nor, rbtn6Nor, rbtn7Nor, colorSelected1, colorSelected2, colorSelected3, colorSelected4, colorSelected5, colorSelected6, colorSelected7;
    private CheckBox selectAllBtn;
    /**
     * ColorBarList key of the segment the slider edits, set from a radio button's tag or from
     * ServerSelectNum; it holds "7" until one of those replaces it.
     */
    private String selectedBtn = "7";
    /**
     * Set by the connection ACK on the UI thread and read by the startup probe loop, which stops
     * sending as soon as it sees true.
     */
    private Boolean checkConnected = false;
    /**
     * Cleared by each CheckServerRespone call and set by the setting ACK; a probe thread reports
     * the connection lost only if this is still false after its three tries.
     */
    private boolean checkAlive = false;
    /**
     * Opaque colors mirroring ColorBarList keys "1" to "7"; SendColorData formats these rather
     * than the map, so each map write in this class is paired with an update of the matching
     * field.
     */
    private int color1, color2, color3, color4, color5, color6, color7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b912_ledremote);
        LoadLEDMode(B912LEDRemoteActivity.this);
        // Decoded once and kept for the activity's life; since both color mappings read this
        // bitmap, changing the drawable changes every color the slider offers and every color
        // setSeekBarIndex can find.
        colorPickerGraph = BitmapFactory.decodeResource(getResources(), R.drawable.slider);
        LayoutInflater inflater = LayoutInflater.from(this);
        popuplayout = (RelativeLayout) inflater.inflate(R.layout.activity_popup, null);
        // Created without content; the inflated popup is put into its window each time after
        // show(), in onOptionsItemSelected, onKeyDown and the CONNECTMESSAGE case.
        dialog = new AlertDialog.Builder(this).create();
        TextView titleView = popuplayout.findViewById(R.id.popupTitle);
        TextView contentView = popuplayout.findViewById(R.id.contentView);
        errorText = findViewById(R.id.debugTextView);
        titleView.setText(getResources().getString(R.string.PopMsgWarningTitle));
        contentView.setText(getResources().getString(R.string.PopMsgWarningText));
        Button btnCancel = popuplayout.findViewById(R.id.popupNoBtn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnOK = popuplayout.findViewById(R.id.popupYesBtn);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OnStartUp makes the setting-ACK branch skip its selector logic, which only acts
                // when the status is OnModeSelecting.
                currentWorkingStatus = AppWorkingType.OnStartUp;
                setResult(FINISHACTIVITYMESSAGE);
                finish();
                dialog.dismiss();
            }
        });
        connectlayout = (RelativeLayout) inflater.inflate(R.layout.pincodepopup, null);
        connectTitle = connectlayout.findViewById(R.id.popupTitle);
        connectcontentView = connectlayout.findViewById(R.id.contentView);
        connectTitle.setText(getResources().getString(R.string.PopMsgTitle));
        connectcontentView.setText(getResources().getString(R.string.PopMsgSwitchPageText));
        connetDialog = new AlertDialog.Builder(this).create();
        // Outside touches are ignored while connecting; the cancel listener below puts this back
        // after the static-setting notice turns it on.
        connetDialog.setCanceledOnTouchOutside(false);
        connetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {    //監聽鍵盤事件
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false lets the dialog's own Back handling cancel it; the posted
                // CONNECTMESSAGE then opens the exit confirmation so the user can still leave
                // while connecting.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SendEventToUIThread(CONNECTMESSAGE);
                }
                return false;
            }
        });
        connetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // ShowDialog reuses this dialog and the static-setting notice enables
                // outside-touch cancel; resetting it on cancel keeps later connect or
                // not-responding notices from closing on an outside touch.
                connetDialog.setCanceledOnTouchOutside(false);
            }
        });
        // UpdateUI binds the radio buttons that UpdateUI_Btn then enables or dims from
        // LEDbarEnable, so the two must run in this order.
        UpdateUI();
        UpdateUI_Btn(LEDbarEnable);
        // Connecting and the probe sleeps run off the UI thread, so the screen stays responsive
        // while the connect dialog is up.
        Thread remoteTCPThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The Intent is read here on the startup thread; the address is needed only by
                // client.Start.
                Intent it = getIntent();
                ServerAddress = it.getStringExtra("IP");
                // The client must exist before the sender thread starts, because that thread calls
                // client.Write as soon as any text is queued.
                client = new TCPClient(iTCPClient);
                client.Start(ServerAddress);
                TCPSendMessageThreadStart();
                // Up to five ClientCheckConnectedCommand probes 500 ms apart, giving the server
                // about 2.5 seconds; the ACK case in ReceiveHandle sets checkConnected and the
                // next pass breaks out.
                for (int v = 0; v < 5; v++) {
                    try {
                        if (!checkConnected) {
                            // Only the command and device name carry values; the other seven
                            // fields are "@FF", the marker analysisReceiveMessage also treats as
                            // no value.
                            String sendText = setFormatText(ClientCheckConnectedCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                            SendMessageToServer(sendText);
                            Thread.sleep(500);
                        } else {
                            break;
                        }
                    } catch (Exception ex) {

                    }
                }
                // With no ACK after the last pass, SERVERNOTRESPONED lets the UI thread change the
                // dialog text and close the screen three seconds later.
                if (!checkConnected) {
                    SendEventToUIThread(SERVERNOTRESPONED);
                }
            }
        });
        remoteTCPThread.start();
        connetDialog.show();
        // Background and content are set after show(), since AlertDialog installs its own layout
        // when first shown and would replace content set earlier.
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
        if (id == R.id.closeBtn) {
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setContentView(popuplayout);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses connetDialog with a new title and text; if the dialog is already showing, show()
     * opens no second copy and only the text and content are refreshed.
     */
    private void ShowDialog(String title, String context) {
        connectTitle.setText(title);
        connectcontentView.setText(context);
        connetDialog.show();
        connetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        connetDialog.getWindow().setContentView(connectlayout);
    }

    /**
     * Checks the radio button for the given mode, unchecks the others, and sends one command
     * carrying that mode's LEDCmdType value. Nearly every mode goes out as LED_REMOTE; a mode with
     * no case below leaves sendText empty, so an empty text is queued.
     */
    public void SwitchLEDMode(LEDMode type, boolean startup) {
        try {
            String sendText = "";
            switch (type) {
                case Color:
                    staticrbtn.setChecked(true);
                    // startup is true only on the connection-ACK path, which restores the server's
                    // mode with LED_REMOTE; a Color choice made by the user goes out as
                    // LED_SETTING instead.
                    if (startup) {
                        sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF", "@FF");
                    } else {
                        sendText = setFormatText(LED_SETTING, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF", "@FF");
                    }
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case RGB_Marquee:
                    marqueerbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.RGB_Marquee.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case Breath:
                    breathingrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Breath.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case Random:
                    randomrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Random.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case Rainbow:
                    rainbowrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Rainbow.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case RGB_Meteor_shower:
                    meteorrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.RGB_Meteor_shower.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case RGB_light:
                    lightingrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.RGB_light.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case Flashing:
                    flashingrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Flashing.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case DoubleFlashing:
                    dflashingrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.DoubleFlashing.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioPop:
                    poprbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.AudioPop.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioRap:
                    raprbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.AudioRap.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioJazz:
                    jazzrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.AudioJazz.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioPlay:
                    playrbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.AudioPlay.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioMovie:
                    movierbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.AudioMovie.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
                case WaterDrop:
                    waterdroprbtn.setChecked(true);
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.WaterDrop.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    break;
                // No radio button stands for UserDefine, since the third tab selects it, so this
                // case unchecks all fifteen mode buttons.
                case UserDefine:
                    sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.UserDefine.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    meteorrbtn.setChecked(false);
                    marqueerbtn.setChecked(false);
                    randomrbtn.setChecked(false);
                    rainbowrbtn.setChecked(false);
                    lightingrbtn.setChecked(false);
                    flashingrbtn.setChecked(false);
                    dflashingrbtn.setChecked(false);
                    poprbtn.setChecked(false);
                    raprbtn.setChecked(false);
                    jazzrbtn.setChecked(false);
                    playrbtn.setChecked(false);
                    movierbtn.setChecked(false);
                    waterdroprbtn.setChecked(false);
                    break;
            }
            // With the bar off, the chosen mode's text is replaced by LEDBarTurnOff, yet the radio
            // buttons above have already moved to the new mode.
            if (!LEDbarEnable) {
                sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.LEDBarTurnOff.getValue()), "@FF", "@FF", "@FF", "@FF");
            }
            SendMessageToServer(sendText);
            // CurrentLEDMode and its saved copy change only while the bar is on, so the
            // LEDSwitchBtn listener, which converts CurrentLEDMode, turns the bar back on with the
            // last mode chosen while it was on.
            if (LEDbarEnable) {
                CurrentLEDMode = type;
                SaveLEDMode(B912LEDRemoteActivity.this);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts a new probe thread per call; each sends ClientCheckAliveCommand up to three times,
     * three seconds apart, and stops once the setting ACK sets checkAlive. Example: an ACK 4 s
     * after the call is seen at the third pass, at 6 s, which breaks before a third probe is sent.
     */
    private void CheckServerRespone() {
        // Cleared on the calling thread before the new thread starts; a probe thread from an
        // earlier click reads the same flag, so this reset applies to it as well.
        checkAlive = false;
        Thread CheckServerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int v = 0; v < 3; v++) {
                    try {
                        if (!checkAlive) {
                            String sendText = setFormatText(ClientCheckAliveCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                            SendMessageToServer(sendText);
                            Thread.sleep(3000);
                        } else {
                            break;
                        }
                    } catch (Exception e) {

                    }
                }
                // isFinishing keeps a probe that outlives an exit from posting CONNECTLOST into a
                // screen that is already closing.
                if (!checkAlive && !isFinishing()) {
                    SendEventToUIThread(CONNECTLOST);
                }
            }
        });
        CheckServerThread.start();
    }

    /**
     * Starts the single writer: it waits for a signal, takes and clears TCPSendText under the
     * autoResetEvent monitor, and writes outside the lock so a slow write does not hold up
     * SendMessageToServer.
     */
    private void TCPSendMessageThreadStart() {
        TCPSendMessageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop ends through isRunning or through any exception, from Write or from
                    // the wait, which leaves via the outer catch and stops this thread for good.
                    while (isRunning) {
                        autoResetEvent.waitOne();
                        String text;
                        // Taking and nulling under the same lock as the append means text appended
                        // during a write waits for the next pass instead of being dropped or sent
                        // twice.
                        synchronized (autoResetEvent) { text = TCPSendText; TCPSendText = null; }
                        // A null text means the signal came with nothing queued, as when a second
                        // signal follows a wake that already took both texts.
                        if (text != null) client.Write(text.getBytes());
                    }
                } catch (Exception e) {

                }
            }
        });
        TCPSendMessageThread.start();
    }

    /**
     * The text is appended and then the sender thread is signalled; it writes all that TCPSendText
     * holds when it wakes, so two calls before it wakes are both written (the PC reads nine lines
     * at a time).
     */
    private void SendMessageToServer(String text) {
        synchronized (autoResetEvent) { TCPSendText = TCPSendText == null ? text : TCPSendText + text; }
        // set is called after the lock is released, so the woken sender can take the lock straight
        // away.
        autoResetEvent.set();
    }

    /**
     * Clearing isRunning ends the loop at its next check, and the interrupt targets the sender
     * while it is parked in waitOne; the thread field is nulled only when the thread was still
     * alive.
     */
    private void StopTCPSendMessageThread() {
        try {
            isRunning = false;
            if (TCPSendMessageThread.isAlive()) {
                TCPSendMessageThread.interrupt();
                TCPSendMessageThread = null;
            }
        } catch (Exception ex) {
            // A null thread field, when the startup thread never started the sender, ends up here
            // through isAlive and shows its message in errorText.
            errorText.setText("Thread: " + ex.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//攔截BACK鍵事件
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setContentView(popuplayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies one enable state to all fifteen mode buttons and dims disabled ones to 30% opacity;
     * unlike SetButtonDisable it also covers the audio buttons and leaves LEDSwitchBtn alone.
     */
    private void UpdateUI_Btn(boolean isEnable) {
        staticrbtn.setEnabled(isEnable);
        breathingrbtn.setEnabled(isEnable);
        lightingrbtn.setEnabled(isEnable);
        meteorrbtn.setEnabled(isEnable);
        marqueerbtn.setEnabled(isEnable);
        randomrbtn.setEnabled(isEnable);
        rainbowrbtn.setEnabled(isEnable);
        flashingrbtn.setEnabled(isEnable);
        dflashingrbtn.setEnabled(isEnable);
        poprbtn.setEnabled(isEnable);
        raprbtn.setEnabled(isEnable);
        jazzrbtn.setEnabled(isEnable);
        playrbtn.setEnabled(isEnable);
        movierbtn.setEnabled(isEnable);
        waterdroprbtn.setEnabled(isEnable);
        if (isEnable) {
            staticrbtn.setAlpha(1);
            breathingrbtn.setAlpha(1);
            lightingrbtn.setAlpha(1);
            meteorrbtn.setAlpha(1);
            marqueerbtn.setAlpha(1);
            randomrbtn.setAlpha(1);
            rainbowrbtn.setAlpha(1);
            flashingrbtn.setAlpha(1);
            dflashingrbtn.setAlpha(1);
            poprbtn.setAlpha(1);
            raprbtn.setAlpha(1);
            jazzrbtn.setAlpha(1);
            playrbtn.setAlpha(1);
            movierbtn.setAlpha(1);
            waterdroprbtn.setAlpha(1);
        } else {
            staticrbtn.setAlpha((float) 0.3);
            breathingrbtn.setAlpha((float) 0.3);
            lightingrbtn.setAlpha((float) 0.3);
            meteorrbtn.setAlpha((float) 0.3);
            marqueerbtn.setAlpha((float) 0.3);
            randomrbtn.setAlpha((float) 0.3);
            rainbowrbtn.setAlpha((float) 0.3);
            flashingrbtn.setAlpha((float) 0.3);
            dflashingrbtn.setAlpha((float) 0.3);
            poprbtn.setAlpha((float) 0.3);
            raprbtn.setAlpha((float) 0.3);
            jazzrbtn.setAlpha((float) 0.3);
            playrbtn.setAlpha((float) 0.3);
            movierbtn.setAlpha((float) 0.3);
            waterdroprbtn.setAlpha((float) 0.3);
        }
    }

    /**
     * Callable from any thread: the Message is queued to ReceiveHandle, whose handleMessage runs
     * on the UI thread, so probe threads and the parser reach the views only through here.
     */
    private void SendEventToUIThread(int type) {
        Message msg = new Message();
        msg.what = type;
        ReceiveHandle.sendMessage(msg);
    }

    /**
     * Created with the no-argument Handler constructor while the activity's fields are initialised
     * on the UI thread, so it binds to the main Looper and every case below runs there.
     */
    private Handler ReceiveHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECTMESSAGE:
                    // Posted by the Back key on the connect dialog; shows the same exit
                    // confirmation the menu item and onKeyDown use.
                    dialog.show();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setContentView(popuplayout);
                    break;
                case SERVERNOTRESPONED:
                    // Only the text of the open connect dialog changes; the three-second wait runs
                    // off the UI thread, leaving the message on screen until the client is closed
                    // and the screen finishes.
                    connectcontentView.setText(getResources().getString(R.string.PopMsgTextNotRespone));
                    Thread finishRemoteThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (client != null) {
                                    client.close();
                                }
                                setResult(FINISHACTIVITYMESSAGE);
                                finish();
                            } catch (Exception ex) {

                            }
                        }
                    });
                    finishRemoteThread.start();
                    break;
                case CONNECTLOST:
                    // Reopens the connect dialog through ShowDialog, since it may have been
                    // dismissed after connecting, then closes the client and finishes after three
                    // seconds, like SERVERNOTRESPONED.
                    ShowDialog(getResources().getString(R.string.PopMsgTitle), getResources().getString(R.string.PopMsgTextNotRespone));
                    Thread finishConnectLostThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (client != null) {
                                    client.close();
                                }
                                setResult(FINISHACTIVITYMESSAGE);
                                finish();
                            } catch (Exception ex) {

                            }
                        }
                    });
                    finishConnectLostThread.start();
                    break;
                case TCPRECEIVEMESSAGE:
                    try {
                        switch (ServerCommand) {
                            // The setting ACK ends any pending alive probe through checkAlive and
                            // re-enables the buttons; the nested checks act only on a Color
                            // selection made with the static button, the one place that sets
                            // OnModeSelecting.
                            case ServerLEDSettingACKCommand:
                                checkAlive = true;
                                SetButtonEnable();
                                if (currentWorkingStatus != AppWorkingType.OnStartUp) {
                                    if (currentWorkingStatus == AppWorkingType.OnModeSelecting) {
                                        if (CurrentLEDMode == LEDMode.Color) {
                                            if (!LEDStaticEnable) {
                                                // setContentView must come before UpdateColorBar,
                                                // whose findViewById calls need the selector layout;
                                                // OnStaticSetting then keeps a later ACK from
                                                // opening it again.
                                                setContentView(R.layout.activity_color_selecter_b912);
                                                UpdateColorBar();
                                                String sendText = setFormatText(ClientStaticOpenCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                                                SendMessageToServer(sendText);
                                                currentWorkingStatus = AppWorkingType.OnStaticSetting;
                                            } else {
                                                // Letting an outside touch close this notice is
                                                // undone by the cancel listener set in onCreate once
                                                // the notice is cancelled.
                                                connetDialog.setCanceledOnTouchOutside(true);
                                                ShowDialog(getResources().getString(R.string.PopMsgTitle), getResources().getString(R.string.ServerSettingStaticText));
                                            }
                                        }
                                    }
                                }
                                break;
                            case LED_ALIVE:
                                // A keep-alive from the server is answered at once with
                                // LED_ALIVE_CHECKED; no other state changes.
                                String sendText2 = setFormatText(LED_ALIVE_CHECKED, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                                SendMessageToServer(sendText2);
                                break;
                            case ServerCheckConnectedACKCommand:
                                // Stops the startup probe loop; the connect dialog is dismissed
                                // two seconds later from a background thread, while the server's
                                // mode is applied right away.
                                checkConnected = true;
                                Thread connectDialogDismissThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                            connetDialog.dismiss();
                                        } catch (Exception ex) {

                                        }
                                    }
                                });
                                connectDialogDismissThread.start();
                                // SyncLEDMode runs before UpdateUI_Tab and SwitchLEDMode, the two
                                // calls that read CurrentLEDMode. Selecting the third tab fires
                                // the tab listener, which may itself send UserDefine if
                                // currentButtonStatus is Enable, before SwitchLEDMode sends with
                                // startup true.
                                SyncLEDMode(ServerLEDMode);
                                UpdateUI_Tab();
                                SwitchLEDMode(CurrentLEDMode, true);
                                break;
                            case ServerDisableRemoteCommand:
                                // The server can withdraw remote control; the status goes back to
                                // OnStartUp and the screen closes with FINISHACTIVITYMESSAGE,
                                // without any dialog.
                                currentWorkingStatus = AppWorkingType.OnStartUp;
                                setResult(FINISHACTIVITYMESSAGE);
                                finish();
                                break;
                        }
                    } catch (Exception e) {

                    }
                    // Set after the try so the parser is released for every command, unknown ones
                    // and ones whose case threw included; inside the try, one failure would leave
                    // analysisReceiveMessage waiting with no end.
                    replyHandled.set();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void analysisReceiveMessage(byte[] data, int dataLen) {
        try {
            String message = new String(data, 0, dataLen, "UTF-8");
            String[] analysisData = message.split("\n");
            if (!analysisData[0].equals("@FF")) {
                // parseInt throws on text that is not a number, which skips the remaining fields
                // and the post to the UI thread.
                ServerCommand = Integer.parseInt(analysisData[0]);
            }
            if (!analysisData[1].equals("@FF")) {
                ServerID = analysisData[1];
            }
            if (!analysisData[2].equals("@FF")) {
                ServerLEDType = analysisData[2];
            }
            if (!analysisData[3].equals("@FF")) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // such as "1" or "yes", gives false.
                ServerLEDEnable = Boolean.valueOf(analysisData[3]);
            }
            if (!analysisData[4].equals("@FF")) {
                ServerPinCode = analysisData[4];
            }
            if (!analysisData[5].equals("@FF")) {
                ServerCheckPaired = analysisData[5];
            }
            if (!analysisData[6].equals("@FF")) {
                ServerColorSetting = analysisData[6];
            }
            if (!analysisData[7].equals("@FF")) {
                ServerLEDMode = analysisData[7];
            }
            if (!analysisData[8].equals("@FF")) {
                ServerSelectAll = Boolean.valueOf(analysisData[8]);
            }
            if (!analysisData[9].equals("@FF")) {
                // 0 is replaced by 1: "0" stores 1 and "42" stores 42, so a slider restored from
                // this field never starts at position 0.
                ServerLEDBarIndex = Integer.valueOf(analysisData[9]);
                if (ServerLEDBarIndex == 0) {
                    ServerLEDBarIndex = 1;
                }
            }
            if (!analysisData[10].equals("@FF")) {
                LEDStaticEnable = Boolean.valueOf(analysisData[10]);
            }
            if (!analysisData[11].equals("@FF")) {
                ServerSelectNum = analysisData[11];
            }
            // The handler reads ServerCommand and the other fields when it runs on the UI thread,
            // not a copy taken here, so the next message is parsed only once the handler is done.
            SendEventToUIThread(TCPRECEIVEMESSAGE);
            replyHandled.waitOne();
        } catch (Exception e) {
            // A failure before the post skips the wait as well, so replyHandled is only waited on
            // when the handler has been asked to set it.
            final String error = e.getMessage();
            // errorText is a view, so the text is set on the UI thread; the message is copied into
            // a final local for the Runnable.
            runOnUiThread(new Runnable() { @Override public void run() { errorText.setText(error); } });
        }
    }

    private String setFormatText(int MessageCommand, String deviceID, String paireEnable, String checkPinCode, String LEDMode, String ColorData, String ClientColorBarIndex, String SelectAllEnable, String selectedNum) {
        String sendText = "";
        String[] sendData = {String.valueOf(MessageCommand), deviceID, paireEnable, checkPinCode, LEDMode, ColorData, ClientColorBarIndex, SelectAllEnable, selectedNum};
        for (String s : sendData) {
            sendText = sendText + s + "\n";
        }
        return sendText;
    }

    @Override
    public void onDestroy() {
        if (client != null) {
            StopTCPSendMessageThread();
            client.close();
        }
        super.onDestroy();
    }

    /**
     * OnModeSelecting tells the reply-25 branch that this round came from the static button, so it
     * opens the color selector. Two Color texts are sent back to back: 32 here, then 37 from
     * SwitchLEDMode.
     */
    public void b912staticBtn_onClick(View view) {
        try {
            // With the bar off the click does nothing at all: no text, no disabled buttons, no
            // probe.
            if (LEDbarEnable) {
                currentWorkingStatus = AppWorkingType.OnModeSelecting;
                String sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF", "@FF");
                SendMessageToServer(sendText);
                SwitchLEDMode(LEDMode.Color, false);
                // SetButtonDisable follows the sends, so the buttons stay off until the setting
                // ACK calls SetButtonEnable or the probe thread gives up and closes the screen.
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Same three steps as every mode button: send and record the mode, disable buttons until the
     * setting ACK, then start a three-try alive probe. Nothing happens with the bar off, since
     * SwitchLEDMode would only send LEDBarTurnOff there.
     */
    public void b912RandomBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.Random, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Breath sits on the first tab in UpdateUI_Tab; breathingrbtn is among the seven buttons
     * SetButtonDisable turns off while the ACK is awaited.
     */
    public void b912BreathingBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.Breath, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * RGB_Meteor_shower maps to meteorrbtn; SwitchLEDMode sends its value with LED_REMOTE, since
     * only a Color choice made after startup uses LED_SETTING.
     */
    public void b912MeteorBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.RGB_Meteor_shower, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * rainbowrbtn is one of the seven buttons toggled by SetButtonDisable and SetButtonEnable, so
     * it cannot be clicked again until the ACK arrives or the screen closes.
     */
    public void b912RainbowBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.Rainbow, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * RGB_Marquee also lands on the first tab; SwitchLEDMode catches its own failures, so the
     * buttons are disabled and the probe still starts even if building or sending the text failed.
     */
    public void b912MarqueeBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.RGB_Marquee, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * RGB_light drives lightingrbtn; if no setting ACK comes during the three probes, CONNECTLOST
     * closes the screen about twelve seconds after the click, nine of probing and three of notice.
     */
    public void b912LightingBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.RGB_light, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * flashingrbtn is not among the buttons SetButtonDisable turns off, so it stays clickable
     * while an ACK is pending, and each extra click starts one more probe thread.
     */
    public void b912FlashingBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.Flashing, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * DoubleFlashing maps to dflashingrbtn and the first tab; like its siblings it reads the
     * shared LEDbarEnable flag, which the switch listener in UpdateUI updates.
     */
    public void b912DFlashingBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.DoubleFlashing, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * AudioPop is one of the five audio modes UpdateUI_Tab puts on the second tab;
     * SetButtonDisable covers only seven first-tab buttons, so the audio buttons stay enabled
     * during the wait.
     */
    public void b912PopOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.AudioPop, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * AudioRap follows the common click path; any failure in it is dropped by the catch, leaving
     * whatever steps had already run in place.
     */
    public void b912RapBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.AudioRap, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * AudioJazz: jazzrbtn is checked and the others unchecked before the send, and CurrentLEDMode
     * is saved because the bar is on, which this handler has already checked.
     */
    public void b912JazzBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.AudioJazz, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * AudioPlay: when the server confirms, SetButtonEnable restores the seven first-tab buttons
     * and leaves playrbtn as it was, since neither helper touches the audio buttons.
     */
    public void b912PlayBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.AudioPlay, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * AudioMovie: LEDbarEnable is the shared static flag set by the switch listener, so the bar
     * state chosen on this screen governs every mode handler alike.
     */
    public void b912MovieBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.AudioMovie, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The third tab also sends UserDefine, but only while currentButtonStatus is Enable; this
     * handler checks LEDbarEnable alone before sending.
     */
    public void b912UserDefineBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.UserDefine, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * waterdroprbtn is enabled and dimmed by UpdateUI_Btn but not by SetButtonDisable, so like the
     * audio buttons it stays usable while the ACK is awaited.
     */
    public void b912WaterDropBtnOnClick(View view) {
        try {
            if (LEDbarEnable) {
                SwitchLEDMode(LEDMode.WaterDrop, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Makes radio button 7 the segment the slider edits. selectedBtn is set first because
     * setSeekBarIndex moves the slider and onProgressChanged repaints whatever segment selectedBtn
     * names, so the other order would repaint the previously selected segment.
     */
    public void b912ColorSelectrbtn7(View view) {
        try {
            // Unlike its six siblings this handler runs inside a try, so a view without a tag,
            // whose getTag() is null, ends it before any state changes.
            selectedBtn = view.getTag().toString();
            Drawable bgDrawable = radioBtn7.getBackground();

            // Only a ColorDrawable carries a plain color to match; setBackgroundColor, used by
            // every painter in this class, leaves one on the button.
            if (bgDrawable instanceof ColorDrawable) {
                int color = ((ColorDrawable) bgDrawable).getColor();
                setSeekBarIndex(color);
            }
            rbtn1Nor.setVisibility(View.VISIBLE);
            rbtn2Nor.setVisibility(View.VISIBLE);
            rbtn3Nor.setVisibility(View.VISIBLE);
            rbtn4Nor.setVisibility(View.VISIBLE);
            rbtn5Nor.setVisibility(View.VISIBLE);
            rbtn6Nor.setVisibility(View.VISIBLE);
            rbtn7Nor.setVisibility(View.GONE);
            colorSelected1.setVisibility(View.GONE);
            colorSelected2.setVisibility(View.GONE);
            colorSelected3.setVisibility(View.GONE);
            colorSelected4.setVisibility(View.GONE);
            colorSelected5.setVisibility(View.GONE);
            colorSelected6.setVisibility(View.GONE);
            colorSelected7.setVisibility(View.VISIBLE);
            radioBtn1.setChecked(false);
            radioBtn2.setChecked(false);
            radioBtn3.setChecked(false);
            radioBtn4.setChecked(false);
            radioBtn5.setChecked(false);
            radioBtn6.setChecked(false);
            radioBtn7.setChecked(true);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Selects radio button 6, which updateColorBarStatus paints from key "1" with images 16 to 18,
     * so setOneBarColor edits those views only if this view's tag is "1". Without a tag, toString
     * on null throws NullPointerException before anything changes.
     */
    public void b912ColorSelectrbtn6(View view) {
        selectedBtn = view.getTag().toString();
        Drawable bgDrawable = radioBtn6.getBackground();

        // The slider jumps to the button's color when setSeekBarIndex finds it on the graph; if
        // not, the slider stays where it is but the selection still moves here.
        if (bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.GONE);
        rbtn7Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.VISIBLE);
        colorSelected7.setVisibility(View.GONE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(true);
        radioBtn7.setChecked(false);
    }

    /**
     * Selects radio button 5, painted from key "2" with images 14 and 15; as in its siblings, this
     * button's normal image is hidden, its selected image shown, and every other pair reset to
     * normal.
     */
    public void b912ColorSelectrbtn5(View view) {
        selectedBtn = view.getTag().toString();
        Drawable bgDrawable = radioBtn5.getBackground();

        if (bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.GONE);
        rbtn6Nor.setVisibility(View.VISIBLE);
        rbtn7Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.VISIBLE);
        colorSelected6.setVisibility(View.GONE);
        colorSelected7.setVisibility(View.GONE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(true);
        radioBtn6.setChecked(false);
        radioBtn7.setChecked(false);
    }

    /**
     * Selects radio button 4, painted from key "3" with images 10 to 13. Example: if its color is
     * the one read at progress 20, the slider moves to 20, or to the first earlier index with the
     * same pixel.
     */
    public void b912ColorSelectrbtn4(View view) {
        selectedBtn = view.getTag().toString();
        Drawable bgDrawable = radioBtn4.getBackground();

        if (bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.GONE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.VISIBLE);
        rbtn7Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.VISIBLE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.GONE);
        colorSelected7.setVisibility(View.GONE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(true);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(false);
        radioBtn7.setChecked(false);
    }

    /**
     * Selects radio button 3, painted from key "4" with images 6 to 9. The tag is kept as text and
     * matched in setOneBarColor's String switch, so a tag outside "1" to "7" makes later slider
     * moves paint nothing.
     */
    public void b912ColorSelectrbtn3(View view) {
        selectedBtn = view.getTag().toString();
        Drawable bgDrawable = radioBtn3.getBackground();

        if (bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.GONE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.VISIBLE);
        rbtn7Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.VISIBLE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.GONE);
        colorSelected7.setVisibility(View.GONE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(true);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(false);
        radioBtn7.setChecked(false);
    }

    /**
     * Selects radio button 2, painted from key "5" with images 2 to 5. When the tag names this
     * segment, the repaint caused by the slider move uses the pixel that matched its own color, so
     * its look is unchanged.
     */
    public void b912ColorSelectrbtn2(View view) {
        selectedBtn = view.getTag().toString();
        Drawable bgDrawable = radioBtn2.getBackground();

        if (bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.GONE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.VISIBLE);
        rbtn7Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.VISIBLE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.GONE);
        colorSelected7.setVisibility(View.GONE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(true);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(false);
        radioBtn7.setChecked(false);
    }

    /**
     * Selects radio button 1, the single-image segment painted from key "6" with image 1; the same
     * visibility and checked-state pattern as its siblings marks it alone as chosen.
     */
    public void b912ColorSelectrbtn1(View view) {
        selectedBtn = view.getTag().toString();
        Drawable bgDrawable = radioBtn1.getBackground();

        if (bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.GONE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        rbtn6Nor.setVisibility(View.VISIBLE);
        rbtn7Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.VISIBLE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        colorSelected6.setVisibility(View.GONE);
        colorSelected7.setVisibility(View.GONE);
        radioBtn1.setChecked(true);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
        radioBtn6.setChecked(false);
        radioBtn7.setChecked(false);
    }

    /**
     * Picks the tab for CurrentLEDMode: ten modes go to tab 0, the five audio modes to tab 1 and
     * UserDefine to tab 2; a mode with no case leaves the tab as it is.
     */
    private void UpdateUI_Tab() {
        switch (CurrentLEDMode) {
            case Color:
            case RGB_Marquee:
            case Breath:
            case Random:
            case Rainbow:
            case RGB_Meteor_shower:
            case RGB_light:
            case Flashing:
            case DoubleFlashing:
            case WaterDrop:
                // getTabAt returns null for an index past the last tab, so the layout must define
                // three tabs for these select calls.
                TabLayout.Tab tab1 = tabLayout.getTabAt(0);
                tab1.select();
                break;
            case AudioPop:
            case AudioRap:
            case AudioJazz:
            case AudioPlay:
            case AudioMovie:
                TabLayout.Tab tab2 = tabLayout.getTabAt(1);
                tab2.select();
                break;
            case UserDefine:
                TabLayout.Tab tab3 = tabLayout.getTabAt(2);
                tab3.select();
                break;
        }
    }

    public void b912ColorSelecterBackbtn(View view) {
        String sendText = setFormatText(ClientStaticCloseCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
        // ClientStaticCloseCommand goes out before the main layout returns; currentWorkingStatus
        // stays OnStaticSetting, so a later setting ACK does not reopen the selector.
        SendMessageToServer(sendText);
        setContentView(R.layout.activity_b912_ledremote);
        // UpdateUI rebinds the main views; UpdateUI_Btn is not called here, so button enabled
        // states come from the freshly inflated layout until a later ACK or toggle sets them.
        UpdateUI();
    }

    /**
     * Rebinds every main-layout view and reinstalls the listeners; it must run after each
     * setContentView of activity_b912_ledremote, or the fields would still point at the views of
     * an older inflation.
     */
    private void UpdateUI() {
        audioLayout = findViewById(R.id.audioPage);
        dynamicLayout = findViewById(R.id.dynamicPage);
        userdefineImageView = findViewById(R.id.userdefinePage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        staticrbtn = findViewById(R.id.b912staticBtn);
        breathingrbtn = findViewById(R.id.b912breathingBtn);
        lightingrbtn = findViewById(R.id.b912lightingBtn);
        meteorrbtn = findViewById(R.id.b912meteorBtn);
        marqueerbtn = findViewById(R.id.b912marqueeBtn);
        randomrbtn = findViewById(R.id.b912randomBtn);
        rainbowrbtn = findViewById(R.id.b912rainbowBtn);
        flashingrbtn = findViewById(R.id.b912flashingBtn);
        dflashingrbtn = findViewById(R.id.b912dflashingBtn);
        poprbtn = findViewById(R.id.b912popBtn);
        raprbtn = findViewById(R.id.b912rapBtn);
        jazzrbtn = findViewById(R.id.b912jazzBtn);
        playrbtn = findViewById(R.id.b912playBtn);
        movierbtn = findViewById(R.id.b912movieBtn);
        waterdroprbtn = findViewById(R.id.b912waterdropBtn);
        waitRepeatPanel = findViewById(R.id.waitAckPanel);
        LEDSwitchBtn = findViewById(R.id.b912enableBtn);
        LEDSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendText = "";
                try {
                    // Turning on resends the remembered mode through ConvertType; turning off
                    // sends LEDBarTurnOff. In both cases the buttons wait for the setting ACK.
                    if (LEDSwitchBtn.isChecked()) {
                        LEDbarEnable = true;
                        LEDCmdType ledTypeMessage = ConvertType(CurrentLEDMode);
                        sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(ledTypeMessage.getValue()), "@FF", "@FF", "@FF", "@FF");
                        // UpdateUI_Btn(true) undims all fifteen mode buttons, then
                        // SetButtonDisable turns seven of them off again until the ACK.
                        UpdateUI_Btn(true);
                        SetButtonDisable();
                    } else {
                        LEDbarEnable = false;
                        sendText = setFormatText(LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.LEDBarTurnOff.getValue()), "@FF", "@FF", "@FF", "@FF");
                        UpdateUI_Btn(false);
                        SetButtonDisable();
                    }
                } catch (Exception e) {

                }
                // Sent outside the try, so if ConvertType fails the empty sendText is still queued
                // and the probe still starts.
                SendMessageToServer(sendText);
                CheckServerRespone();
            }
        });
        // setChecked does not run the OnClickListener, so restoring the toggle from LEDbarEnable
        // sends nothing.
        LEDSwitchBtn.setChecked(LEDbarEnable);
        tabLayout = findViewById(R.id.b912tab);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only onTabSelected acts; reselecting the current tab runs the empty
                // onTabReselected, leaving pages and LED mode unchanged.
                int pos = tab.getPosition();
                if (pos == 0) {
                    audioLayout.setVisibility(View.GONE);
                    userdefineImageView.setVisibility(View.GONE);
                    dynamicLayout.setVisibility(View.VISIBLE);
                } else if (pos == 1) {
                    audioLayout.setVisibility(View.VISIBLE);
                    userdefineImageView.setVisibility(View.GONE);
                    dynamicLayout.setVisibility(View.GONE);
                } else {
                    // Position 2 and above show the user-defined page and, while buttons are
                    // enabled and the bar is on, send UserDefine with the same disable-and-probe
                    // steps as a mode button.
                    userdefineImageView.setVisibility(View.VISIBLE);
                    audioLayout.setVisibility(View.GONE);
                    dynamicLayout.setVisibility(View.GONE);
                    try {
                        if (currentButtonStatus == ButtonStatus.Enable) {
                            if (LEDbarEnable) {
                                SwitchLEDMode(LEDMode.UserDefine, false);
                                SetButtonDisable();
                                CheckServerRespone();
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The static button is checked after every rebind whatever CurrentLEDMode holds; on first
        // connection the ACK's SwitchLEDMode call moves the check to the server's mode.
        staticrbtn.setChecked(true);
    }

    /**
     * Binds the selector views, which exist only after setContentView of
     * activity_color_selecter_b912, installs the select-all and slider listeners, then loads the
     * seven server colors into ColorBarList and paints them.
     */
    private void UpdateColorBar() {
        colorPicker = findViewById(R.id.b912seekBar);
        colorImage1 = findViewById(R.id.b912colorbarImage1);
        colorImage2 = findViewById(R.id.b912colorbarImage2);
        colorImage3 = findViewById(R.id.b912colorbarImage3);
        colorImage4 = findViewById(R.id.b912colorbarImage4);
        colorImage5 = findViewById(R.id.b912colorbarImage5);
        colorImage6 = findViewById(R.id.b912colorbarImage6);
        colorImage7 = findViewById(R.id.b912colorbarImage7);
        colorImage8 = findViewById(R.id.b912colorbarImage8);
        colorImage9 = findViewById(R.id.b912colorbarImage9);
        colorImage10 = findViewById(R.id.b912colorbarImage10);
        colorImage11 = findViewById(R.id.b912colorbarImage11);
        colorImage12 = findViewById(R.id.b912colorbarImage12);
        colorImage13 = findViewById(R.id.b912colorbarImage13);
        colorImage14 = findViewById(R.id.b912colorbarImage14);
        colorImage15 = findViewById(R.id.b912colorbarImage15);
        colorImage16 = findViewById(R.id.b912colorbarImage16);
        colorImage17 = findViewById(R.id.b912colorbarImage17);
        colorImage18 = findViewById(R.id.b912colorbarImage18);
        colorImage19 = findViewById(R.id.b912colorbarImage19);
        rbtn1Press = findViewById(R.id.b912radiobtn1press);
        rbtn2Press = findViewById(R.id.b912radiobtn2press);
        rbtn3Press = findViewById(R.id.b912radiobtn3press);
        rbtn4Press = findViewById(R.id.b912radiobtn4press);
        rbtn5Press = findViewById(R.id.b912radiobtn5press);
        rbtn6Press = findViewById(R.id.b912radiobtn6press);
        rbtn7Press = findViewById(R.id.b912radiobtn7press);
        colorSelected1 = findViewById(R.id.b912radiobtn1selected);
        colorSelected2 = findViewById(R.id.b912radiobtn2selected);
        colorSelected3 = findViewById(R.id.b912radiobtn3selected);
        colorSelected4 = findViewById(R.id.b912radiobtn4selected);
        colorSelected5 = findViewById(R.id.b912radiobtn5selected);
        colorSelected6 = findViewById(R.id.b912radiobtn6selected);
        colorSelected7 = findViewById(R.id.b912radiobtn7selected);
        rbtn1Nor = findViewById(R.id.b912radiobtn1normal);
        rbtn2Nor = findViewById(R.id.b912radiobtn2normal);
        rbtn3Nor = findViewById(R.id.b912radiobtn3normal);
        rbtn4Nor = findViewById(R.id.b912radiobtn4normal);
        rbtn5Nor = findViewById(R.id.b912radiobtn5normal);
        rbtn6Nor = findViewById(R.id.b912radiobtn6normal);
        rbtn7Nor = findViewById(R.id.b912radiobtn7normal);
        radioBtn1 = findViewById(R.id.b912radiobtn1);
        radioBtn2 = findViewById(R.id.b912radiobtn2);
        radioBtn3 = findViewById(R.id.b912radiobtn3);
        radioBtn4 = findViewById(R.id.b912radiobtn4);
        radioBtn5 = findViewById(R.id.b912radiobtn5);
        radioBtn6 = findViewById(R.id.b912radiobtn6);
        radioBtn7 = findViewById(R.id.b912radiobtn7);
        selectAllBtn = findViewById(R.id.b912colorbarAllBtn);
        try {
            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Select-all unchecks and disables every radio button, so later slider moves
                    // paint all segments through setAllBarColor; the slider returns to
                    // ServerLEDBarIndex.
                    if (selectAllBtn.isChecked()) {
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
                        radioBtn7.setChecked(false);
                        radioBtn7.setAlpha((float) 0.3);
                        radioBtn7.setEnabled(false);
                        rbtn1Nor.setVisibility(View.VISIBLE);
                        rbtn2Nor.setVisibility(View.VISIBLE);
                        rbtn3Nor.setVisibility(View.VISIBLE);
                        rbtn4Nor.setVisibility(View.VISIBLE);
                        rbtn5Nor.setVisibility(View.VISIBLE);
                        rbtn6Nor.setVisibility(View.VISIBLE);
                        rbtn7Nor.setVisibility(View.VISIBLE);
                        colorSelected1.setVisibility(View.GONE);
                        colorSelected2.setVisibility(View.GONE);
                        colorSelected3.setVisibility(View.GONE);
                        colorSelected4.setVisibility(View.GONE);
                        colorSelected5.setVisibility(View.GONE);
                        colorSelected6.setVisibility(View.GONE);
                        colorSelected7.setVisibility(View.GONE);
                        colorPicker.setProgress(ServerLEDBarIndex);
                    } else if (!selectAllBtn.isChecked()) {
                        radioBtn1.setChecked(false);
                        radioBtn1.setAlpha((float) 1);
                        radioBtn1.setEnabled(true);
                        radioBtn2.setChecked(false);
                        radioBtn2.setAlpha((float) 1);
                        radioBtn2.setEnabled(true);
                        radioBtn3.setChecked(false);
                        radioBtn3.setAlpha((float) 1);
                        radioBtn3.setEnabled(true);
                        radioBtn4.setChecked(false);
                        radioBtn4.setAlpha((float) 1);
                        radioBtn4.setEnabled(true);
                        radioBtn5.setChecked(false);
                        radioBtn5.setAlpha((float) 1);
                        radioBtn5.setEnabled(true);
                        radioBtn6.setChecked(false);
                        radioBtn6.setAlpha((float) 1);
                        radioBtn6.setEnabled(true);
                        radioBtn7.setChecked(false);
                        radioBtn7.setAlpha((float) 1);
                        radioBtn7.setEnabled(true);
                        rbtn1Nor.setVisibility(View.VISIBLE);
                        rbtn2Nor.setVisibility(View.VISIBLE);
                        rbtn3Nor.setVisibility(View.VISIBLE);
                        rbtn4Nor.setVisibility(View.VISIBLE);
                        rbtn5Nor.setVisibility(View.VISIBLE);
                        rbtn6Nor.setVisibility(View.VISIBLE);
                        rbtn7Nor.setVisibility(View.VISIBLE);
                        colorSelected1.setVisibility(View.GONE);
                        colorSelected2.setVisibility(View.GONE);
                        colorSelected3.setVisibility(View.GONE);
                        colorSelected4.setVisibility(View.GONE);
                        colorSelected5.setVisibility(View.GONE);
                        colorSelected6.setVisibility(View.GONE);
                        colorSelected7.setVisibility(View.GONE);
                        selectedBtn = ServerSelectNum;
                        Update_ColorBtn(selectedBtn);
                    }
                }
            });
            colorPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Every progress change, whether from a drag or from setProgress in code,
                    // repaints at once but sends nothing.
                    SetBarColor(i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        // Color data goes out once per drag, when the touch ends, rather than on
                        // each progress step.
                        SendColorData();
                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception ex) {

        }
        // ServerColorSetting must hold at least seven comma-separated colors, entries 0 to 6 going
        // to keys "1" to "7"; a null setting or fewer entries throws, which skips the rest of the
        // ACK branch that called this.
        String[] hexColor = ServerColorSetting.split(",");
        if (ColorBarList.containsKey("1")) {
            ColorBarList.remove("1");
        }
        ColorBarList.put("1", hexColor[0]);
        if (ColorBarList.containsKey("2")) {
            ColorBarList.remove("2");
        }
        ColorBarList.put("2", hexColor[1]);
        if (ColorBarList.containsKey("3")) {
            ColorBarList.remove("3");
        }
        ColorBarList.put("3", hexColor[2]);
        if (ColorBarList.containsKey("4")) {
            ColorBarList.remove("4");
        }
        ColorBarList.put("4", hexColor[3]);
        if (ColorBarList.containsKey("5")) {
            ColorBarList.remove("5");
        }
        ColorBarList.put("5", hexColor[4]);
        if (ColorBarList.containsKey("6")) {
            ColorBarList.remove("6");
        }
        ColorBarList.put("6", hexColor[5]);
        if (ColorBarList.containsKey("7")) {
            ColorBarList.remove("7");
        }
        ColorBarList.put("7", hexColor[6]);
        // updateColorBarStatus paints from the map just filled and copies its seven entries into
        // color1 to color7.
        updateColorBarStatus();
    }

    /**
     * Stores the slider position in ServerLEDBarIndex, so a later select-all toggle returns to it,
     * then sends the colors with the select-all state and selectedBtn. Each color is masked to 24
     * bits as "#RRGGBB,"; e.g. 0xFFFF8000 gives "#FF8000,", and seven of them give 56 characters.
     */
    private void SendColorData() {
        ServerLEDBarIndex = colorPicker.getProgress();
        String currentColorData = String.format("#%06X", 0xFFFFFF & color1) + "," + String.format("#%06X", 0xFFFFFF & color2) + "," + String.format("#%06X", 0xFFFFFF & color3) + "," + String.format("#%06X", 0xFFFFFF & color4) + "," + String.format("#%06X", 0xFFFFFF & color5) + "," + String.format("#%06X", 0xFFFFFF & color6) + "," + String.format("#%06X", 0xFFFFFF & color7) + ",";
        String sendText = setFormatText(ClientLEDSettingCommand, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), currentColorData, String.valueOf(ServerLEDBarIndex), String.valueOf(selectAllBtn.isChecked()), selectedBtn);
        SendMessageToServer(sendText);
    }

    /**
     * Key "6" paints radioBtn1 and image 1, "5" radioBtn2 and images 2 to 5, down to "1" on
     * radioBtn6 and images 16 to 18, while key "7" stays with radioBtn7 and image 19. parseColor
     * throws IllegalArgumentException on any text it cannot read.
     */
    private void updateColorBarStatus() {
        colorImage1.setBackgroundColor(Color.parseColor(ColorBarList.get("6")));
        radioBtn1.setBackgroundColor(Color.parseColor(ColorBarList.get("6")));
        colorImage2.setBackgroundColor(Color.parseColor(ColorBarList.get("5")));
        colorImage3.setBackgroundColor(Color.parseColor(ColorBarList.get("5")));
        colorImage4.setBackgroundColor(Color.parseColor(ColorBarList.get("5")));
        colorImage5.setBackgroundColor(Color.parseColor(ColorBarList.get("5")));
        radioBtn2.setBackgroundColor(Color.parseColor(ColorBarList.get("5")));
        colorImage6.setBackgroundColor(Color.parseColor(ColorBarList.get("4")));
        colorImage7.setBackgroundColor(Color.parseColor(ColorBarList.get("4")));
        colorImage8.setBackgroundColor(Color.parseColor(ColorBarList.get("4")));
        colorImage9.setBackgroundColor(Color.parseColor(ColorBarList.get("4")));
        radioBtn3.setBackgroundColor(Color.parseColor(ColorBarList.get("4")));
        colorImage10.setBackgroundColor(Color.parseColor(ColorBarList.get("3")));
        colorImage11.setBackgroundColor(Color.parseColor(ColorBarList.get("3")));
        colorImage12.setBackgroundColor(Color.parseColor(ColorBarList.get("3")));
        colorImage13.setBackgroundColor(Color.parseColor(ColorBarList.get("3")));
        radioBtn4.setBackgroundColor(Color.parseColor(ColorBarList.get("3")));
        colorImage14.setBackgroundColor(Color.parseColor(ColorBarList.get("2")));
        colorImage15.setBackgroundColor(Color.parseColor(ColorBarList.get("2")));
        radioBtn5.setBackgroundColor(Color.parseColor(ColorBarList.get("2")));
        colorImage16.setBackgroundColor(Color.parseColor(ColorBarList.get("1")));
        colorImage17.setBackgroundColor(Color.parseColor(ColorBarList.get("1")));
        colorImage18.setBackgroundColor(Color.parseColor(ColorBarList.get("1")));
        radioBtn6.setBackgroundColor(Color.parseColor(ColorBarList.get("1")));
        colorImage19.setBackgroundColor(Color.parseColor(ColorBarList.get("7")));
        radioBtn7.setBackgroundColor(Color.parseColor(ColorBarList.get("7")));
        color1 = Color.parseColor(ColorBarList.get("1"));
        color2 = Color.parseColor(ColorBarList.get("2"));
        color3 = Color.parseColor(ColorBarList.get("3"));
        color4 = Color.parseColor(ColorBarList.get("4"));
        color5 = Color.parseColor(ColorBarList.get("5"));
        color6 = Color.parseColor(ColorBarList.get("6"));
        color7 = Color.parseColor(ColorBarList.get("7"));
        rbtn1Nor.setVisibility(View.GONE);
        // setChecked on the CheckBox does not run its OnClickListener, so the radio states are
        // applied by hand below.
        selectAllBtn.setChecked(ServerSelectAll);
        if (ServerSelectAll) {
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
            radioBtn7.setChecked(false);
            radioBtn7.setAlpha((float) 0.3);
            radioBtn7.setEnabled(false);
            rbtn1Nor.setVisibility(View.VISIBLE);
            rbtn2Nor.setVisibility(View.VISIBLE);
            rbtn3Nor.setVisibility(View.VISIBLE);
            rbtn4Nor.setVisibility(View.VISIBLE);
            rbtn5Nor.setVisibility(View.VISIBLE);
            rbtn6Nor.setVisibility(View.VISIBLE);
            rbtn7Nor.setVisibility(View.VISIBLE);
            colorSelected1.setVisibility(View.GONE);
            colorSelected2.setVisibility(View.GONE);
            colorSelected3.setVisibility(View.GONE);
            colorSelected4.setVisibility(View.GONE);
            colorSelected5.setVisibility(View.GONE);
            colorSelected6.setVisibility(View.GONE);
            colorSelected7.setVisibility(View.GONE);
            // setProgress fires onProgressChanged when the value changes, so with select-all on
            // SetBarColor repaints all seven segments with the slider color at ServerLEDBarIndex,
            // over the server colors painted above.
            colorPicker.setProgress(ServerLEDBarIndex);
        } else {
            rbtn1Nor.setVisibility(View.VISIBLE);
            rbtn2Nor.setVisibility(View.VISIBLE);
            rbtn3Nor.setVisibility(View.VISIBLE);
            rbtn4Nor.setVisibility(View.VISIBLE);
            rbtn5Nor.setVisibility(View.VISIBLE);
            rbtn6Nor.setVisibility(View.VISIBLE);
            rbtn7Nor.setVisibility(View.VISIBLE);
            colorSelected1.setVisibility(View.GONE);
            colorSelected2.setVisibility(View.GONE);
            colorSelected3.setVisibility(View.GONE);
            colorSelected4.setVisibility(View.GONE);
            colorSelected5.setVisibility(View.GONE);
            colorSelected6.setVisibility(View.GONE);
            colorSelected7.setVisibility(View.GONE);
            // selectedBtn is set before setProgress so the repaint it may trigger lands on the
            // server's selected segment.
            selectedBtn = ServerSelectNum;
            Update_ColorBtn(selectedBtn);
            colorPicker.setProgress(ServerLEDBarIndex);
        }
    }

    /**
     * Moves the slider to the color shown by the radio button for the given key, using the same
     * reversed key-to-button mapping as updateColorBarStatus; unknown keys do nothing.
     */
    private void UpdateProgressIndex(String index) {
        switch (index) {
            case "6":
                Drawable bgDrawable = radioBtn1.getBackground();
                if (bgDrawable instanceof ColorDrawable) {
                    int color = ((ColorDrawable) bgDrawable).getColor();
                    setSeekBarIndex(color);
                }
                break;
            case "5":
                Drawable bgDrawable2 = radioBtn2.getBackground();
                if (bgDrawable2 instanceof ColorDrawable) {
                    int color = ((ColorDrawable) bgDrawable2).getColor();
                    setSeekBarIndex(color);
                }
                break;
            case "4":
                Drawable bgDrawable3 = radioBtn3.getBackground();
                if (bgDrawable3 instanceof ColorDrawable) {
                    int color = ((ColorDrawable) bgDrawable3).getColor();
                    setSeekBarIndex(color);
                }
                break;
            case "3":
                Drawable bgDrawable4 = radioBtn4.getBackground();
                if (bgDrawable4 instanceof ColorDrawable) {
                    int color = ((ColorDrawable) bgDrawable4).getColor();
                    setSeekBarIndex(color);
                }
                break;
            case "2":
                Drawable bgDrawable5 = radioBtn5.getBackground();
                if (bgDrawable5 instanceof ColorDrawable) {
                    int color = ((ColorDrawable) bgDrawable5).getColor();
                    setSeekBarIndex(color);
                }
                break;
            case "1":
                Drawable bgDrawable6 = radioBtn6.getBackground();
                if (bgDrawable6 instanceof ColorDrawable) {
                    int color = ((ColorDrawable) bgDrawable6).getColor();
                    setSeekBarIndex(color);
                }
                break;
            case "7":
                Drawable bgDrawable7 = radioBtn7.getBackground();
                if (bgDrawable7 instanceof ColorDrawable) {
                    int color = ((ColorDrawable) bgDrawable7).getColor();
                    setSeekBarIndex(color);
                }
                break;
        }
    }

    /**
     * Marks one radio button as selected without clearing the others, whose selected images the
     * callers hide first. Keys outside "1" to "7" select nothing, and a null key throws
     * NullPointerException in the String switch.
     */
    private void Update_ColorBtn(String selectNum) {
        switch (selectNum) {
            case "6":
                rbtn1Nor.setVisibility(View.GONE);
                colorSelected1.setVisibility(View.VISIBLE);
                radioBtn1.setChecked(true);
                break;
            case "5":
                rbtn2Nor.setVisibility(View.GONE);
                colorSelected2.setVisibility(View.VISIBLE);
                radioBtn2.setChecked(true);
                break;
            case "4":
                rbtn3Nor.setVisibility(View.GONE);
                colorSelected3.setVisibility(View.VISIBLE);
                radioBtn3.setChecked(true);
                break;
            case "3":
                rbtn4Nor.setVisibility(View.GONE);
                colorSelected4.setVisibility(View.VISIBLE);
                radioBtn4.setChecked(true);
                break;
            case "2":
                rbtn5Nor.setVisibility(View.GONE);
                colorSelected5.setVisibility(View.VISIBLE);
                radioBtn5.setChecked(true);
                break;
            case "1":
                rbtn6Nor.setVisibility(View.GONE);
                colorSelected6.setVisibility(View.VISIBLE);
                radioBtn6.setChecked(true);
                break;
            case "7":
                rbtn7Nor.setVisibility(View.GONE);
                colorSelected7.setVisibility(View.VISIBLE);
                radioBtn7.setChecked(true);
                break;
        }
    }

    /**
     * Maps progress to a column as width/100 times progress, clamped to the last column, and reads
     * the middle row; e.g. a 500-pixel graph at progress 37 gives column 185, and progress 100
     * gives 500, clamped to 499. Color.rgb makes the pixel opaque before painting.
     */
    private void SetBarColor(int progressIndex) {
        try {
            double x = (((double) colorPickerGraph.getWidth() / 100) * progressIndex);
            if (x < 0) {
                x = 0;
            } else if (x >= colorPickerGraph.getWidth()) {
                x = colorPickerGraph.getWidth() - 1;
            }
            int pixel = colorPickerGraph.getPixel((int) x, (colorPickerGraph.getHeight() / 2));
            if (selectAllBtn.isChecked()) {
                setAllBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
            } else {
                setOneBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Paints all nineteen images and seven buttons in one color and writes it to all seven keys;
     * e.g. 0xFF00FF80 becomes "#00FF80" in every key and parses back so color1 to color7 each
     * become 0xFF00FF80.
     */
    private void setAllBarColor(int colorSet) {
        colorImage1.setBackgroundColor(colorSet);
        radioBtn1.setBackgroundColor(colorSet);
        colorImage2.setBackgroundColor(colorSet);
        colorImage3.setBackgroundColor(colorSet);
        colorImage4.setBackgroundColor(colorSet);
        colorImage5.setBackgroundColor(colorSet);
        radioBtn2.setBackgroundColor(colorSet);
        colorImage6.setBackgroundColor(colorSet);
        colorImage7.setBackgroundColor(colorSet);
        colorImage8.setBackgroundColor(colorSet);
        colorImage9.setBackgroundColor(colorSet);
        radioBtn3.setBackgroundColor(colorSet);
        colorImage10.setBackgroundColor(colorSet);
        colorImage11.setBackgroundColor(colorSet);
        colorImage12.setBackgroundColor(colorSet);
        colorImage13.setBackgroundColor(colorSet);
        radioBtn4.setBackgroundColor(colorSet);
        colorImage14.setBackgroundColor(colorSet);
        colorImage15.setBackgroundColor(colorSet);
        radioBtn5.setBackgroundColor(colorSet);
        colorImage16.setBackgroundColor(colorSet);
        colorImage17.setBackgroundColor(colorSet);
        colorImage18.setBackgroundColor(colorSet);
        radioBtn6.setBackgroundColor(colorSet);
        colorImage19.setBackgroundColor(colorSet);
        radioBtn7.setBackgroundColor(colorSet);
        String hexColor = String.format("#%06X", 0xFFFFFF & colorSet);
        if (ColorBarList.containsKey("1")) {
            ColorBarList.remove("1");
        }
        ColorBarList.put("1", hexColor);
        if (ColorBarList.containsKey("2")) {
            ColorBarList.remove("2");
        }
        ColorBarList.put("2", hexColor);
        if (ColorBarList.containsKey("3")) {
            ColorBarList.remove("3");
        }
        ColorBarList.put("3", hexColor);
        if (ColorBarList.containsKey("4")) {
            ColorBarList.remove("4");
        }
        ColorBarList.put("4", hexColor);
        if (ColorBarList.containsKey("5")) {
            ColorBarList.remove("5");
        }
        ColorBarList.put("5", hexColor);
        if (ColorBarList.containsKey("6")) {
            ColorBarList.remove("6");
        }
        ColorBarList.put("6", hexColor);
        if (ColorBarList.containsKey("7")) {
            ColorBarList.remove("7");
        }
        ColorBarList.put("7", hexColor);
        color1 = Color.parseColor(ColorBarList.get("1"));
        color2 = Color.parseColor(ColorBarList.get("2"));
        color3 = Color.parseColor(ColorBarList.get("3"));
        color4 = Color.parseColor(ColorBarList.get("4"));
        color5 = Color.parseColor(ColorBarList.get("5"));
        color6 = Color.parseColor(ColorBarList.get("6"));
        color7 = Color.parseColor(ColorBarList.get("7"));
    }

    /**
     * Edits only the segment selectedBtn names, with the same key-to-view groups as
     * updateColorBarStatus; the matching colorN field takes colorSet directly, and a key outside
     * "1" to "7" changes nothing.
     */
    private void setOneBarColor(int colorSet) {
        switch (selectedBtn) {
            case "6":
                colorImage1.setBackgroundColor(colorSet);
                radioBtn1.setBackgroundColor(colorSet);
                String hexColor = String.format("#%06X", 0xFFFFFF & colorSet);
                if (ColorBarList.containsKey("6")) {
                    ColorBarList.remove("6");
                }
                ColorBarList.put("6", hexColor);
                color6 = colorSet;
                break;
            case "5":
                colorImage2.setBackgroundColor(colorSet);
                colorImage3.setBackgroundColor(colorSet);
                colorImage4.setBackgroundColor(colorSet);
                colorImage5.setBackgroundColor(colorSet);
                radioBtn2.setBackgroundColor(colorSet);
                String hexColor2 = String.format("#%06X", 0xFFFFFF & colorSet);
                if (ColorBarList.containsKey("5")) {
                    ColorBarList.remove("5");
                }
                ColorBarList.put("5", hexColor2);
                color5 = colorSet;
                break;
            case "4":
                colorImage6.setBackgroundColor(colorSet);
                colorImage7.setBackgroundColor(colorSet);
                colorImage8.setBackgroundColor(colorSet);
                colorImage9.setBackgroundColor(colorSet);
                radioBtn3.setBackgroundColor(colorSet);
                String hexColor3 = String.format("#%06X", 0xFFFFFF & colorSet);
                if (ColorBarList.containsKey("4")) {
                    ColorBarList.remove("4");
                }
                ColorBarList.put("4", hexColor3);
                color4 = colorSet;
                break;
            case "3":
                colorImage10.setBackgroundColor(colorSet);
                colorImage11.setBackgroundColor(colorSet);
                colorImage12.setBackgroundColor(colorSet);
                colorImage13.setBackgroundColor(colorSet);
                radioBtn4.setBackgroundColor(colorSet);
                String hexColor4 = String.format("#%06X", 0xFFFFFF & colorSet);
                if (ColorBarList.containsKey("3")) {
                    ColorBarList.remove("3");
                }
                ColorBarList.put("3", hexColor4);
                color3 = colorSet;
                break;
            case "2":
                colorImage14.setBackgroundColor(colorSet);
                colorImage15.setBackgroundColor(colorSet);
                radioBtn5.setBackgroundColor(colorSet);
                String hexColor5 = String.format("#%06X", 0xFFFFFF & colorSet);
                if (ColorBarList.containsKey("2")) {
                    ColorBarList.remove("2");
                }
                ColorBarList.put("2", hexColor5);
                color2 = colorSet;
                break;
            case "1":
                colorImage16.setBackgroundColor(colorSet);
                colorImage17.setBackgroundColor(colorSet);
                colorImage18.setBackgroundColor(colorSet);
                radioBtn6.setBackgroundColor(colorSet);
                String hexColor6 = String.format("#%06X", 0xFFFFFF & colorSet);
                if (ColorBarList.containsKey("1")) {
                    ColorBarList.remove("1");
                }
                ColorBarList.put("1", hexColor6);
                color1 = colorSet;
                break;
            case "7":
                colorImage19.setBackgroundColor(colorSet);
                radioBtn7.setBackgroundColor(colorSet);
                String hexColor7 = String.format("#%06X", 0xFFFFFF & colorSet);
                if (ColorBarList.containsKey("7")) {
                    ColorBarList.remove("7");
                }
                ColorBarList.put("7", hexColor7);
                color7 = colorSet;
                break;
        }
    }

    /**
     * Inverse of SetBarColor: scans progress 0 to 99 with the same column formula and sets the
     * first whose opaque pixel equals colorSet, so the color must be opaque to match. Progress 100
     * is never tried, and a color absent from the graph leaves the slider unchanged.
     */
    private void setSeekBarIndex(int colorSet) {
        for (int i = 0; i < 100; i++) {
            try {
                double x = (((double) colorPickerGraph.getWidth() / 100) * i);
                if (x < 0) {
                    x = 0;
                } else if (x >= colorPickerGraph.getWidth()) {
                    x = colorPickerGraph.getWidth() - 1;
                }
                int pixel = colorPickerGraph.getPixel((int) x, (colorPickerGraph.getHeight() / 2));
                // Example: with a 500-pixel graph, a color read at column 185 matches at i = 37
                // unless an earlier column holds the same pixel, which then wins.
                if (Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)) == colorSet) {
                    colorPicker.setProgress(i);
                    break;
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * Moves the slider to the stored server index; as with every setProgress here, a changed value
     * repaints through onProgressChanged.
     */
    private void SyncSeekBarIndex() {
        colorPicker.setProgress(ServerLEDBarIndex);
    }

    /**
     * Marks the buttons Disable, which also stops the third tab from sending UserDefine, shows the
     * wait panel, and turns off seven mode buttons plus the bar switch until SetButtonEnable runs.
     */
    private void SetButtonDisable() {
        currentButtonStatus = ButtonStatus.Disable;
        waitRepeatPanel.setVisibility(View.VISIBLE);
        staticrbtn.setEnabled(false);
        breathingrbtn.setEnabled(false);
        lightingrbtn.setEnabled(false);
        meteorrbtn.setEnabled(false);
        marqueerbtn.setEnabled(false);
        randomrbtn.setEnabled(false);
        rainbowrbtn.setEnabled(false);
        LEDSwitchBtn.setEnabled(false);
        LEDSwitchBtn.setAlpha((float) 0.3);
    }

    /**
     * Run by the setting ACK; the mode buttons and panel are restored only while the bar is on,
     * since turning the bar off dims them through UpdateUI_Btn, but the switch is always restored
     * so the bar can be turned back on.
     */
    private void SetButtonEnable() {
        currentButtonStatus = ButtonStatus.Enable;
        if (LEDbarEnable) {
            waitRepeatPanel.setVisibility(View.INVISIBLE);
            staticrbtn.setEnabled(true);
            breathingrbtn.setEnabled(true);
            lightingrbtn.setEnabled(true);
            meteorrbtn.setEnabled(true);
            marqueerbtn.setEnabled(true);
            randomrbtn.setEnabled(true);
            rainbowrbtn.setEnabled(true);
        }
        LEDSwitchBtn.setEnabled(true);
        LEDSwitchBtn.setAlpha((float) 1);
    }
}

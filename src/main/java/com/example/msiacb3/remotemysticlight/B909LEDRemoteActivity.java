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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.msiacb3.remotemysticlight.Helper.AutoResetEvent;
import com.example.msiacb3.remotemysticlight.RemoteLED.Message;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;

public class B909LEDRemoteActivity extends AppCompatActivity {
    /**
     * Codes for android.os.Message.what posted to ReceiveHandle through SendEventToUIThread.
     * TCPRECEIVEMESSAGE comes from the receive path, CONNECTMESSAGE from the back key on the
     * connect dialog, SERVERNOTRESPONED from the connect retry thread and CONNECTLOST from
     * CheckServerRespone; STATICMESSAGE is not posted anywhere in this class.
     */
    protected static final int TCPRECEIVEMESSAGE = 0x102;
    protected static final int STATICMESSAGE = 0x103;
    protected static final int CONNECTMESSAGE = 0x104;
    protected static final int SERVERNOTRESPONED = 0x105;
    protected static final int CONNECTLOST = 0x106;
    /**
     * Copied from reply field 10. While it is true, a Color-mode acknowledgement during mode
     * selection shows a notice dialog instead of opening the colour-selector page, so the page
     * stays closed until the server reports false.
     */
    private boolean LEDStaticEnable=true;
    /**
     * Key of the colour bar the seek bar edits, "1" to "5" as matched in setOneBarColor and
     * Update_ColorBtn, and sent as the last field by SendColorData. Click handlers take it from
     * the radio button's view tag; server replies replace it through ServerSelectNum.
     */
    private String selectedBtn="5";
    private SeekBar colorPicker;
    /**
     * These views are numbered by position on screen, not by ColorBarList key: position 1 shows
     * key "4", 2 shows "3", 3 shows "2", 4 shows "5" and 5 shows "1", the same mapping used by
     * updateColorBarStatus, Update_ColorBtn and setOneBarColor.
     */
    private ImageView colorImage1,colorImage2,colorImage3,colorImage4,colorImage5;
    /**
     * The colorSelected marker of a position is visible only while that bar is the one being
     * edited; the matching rbtnNor image is hidden at the same time.
     */
    private ImageView colorSelected1,colorSelected2,colorSelected3,colorSelected4,colorSelected5;
    private ImageView rbtn1Press,rbtn2Press,rbtn3Press,rbtn4Press,rbtn5Press;
    private ImageView rbtn1Nor,rbtn2Nor,rbtn3Nor,rbtn4Nor,rbtn5Nor;
    private RadioButton radioBtn1,radioBtn2,radioBtn3,radioBtn4,radioBtn5;
    private CheckBox selectAllBtn;
    private Thread TCPSendMessageThread;
    /**
     * Slider image decoded once in onCreate; SetBarColor and setSeekBarIndex both sample its
     * middle row, so a progress value and a colour map to each other through the same pixel
     * positions.
     */
    private Bitmap colorPickerGraph;
    /**
     * Integer colours for ColorBarList keys one to five (color1 is key "1", not screen position
     * 1); SendColorData sends them in this order, so they must be kept in step with the map
     * whenever a bar is recoloured.
     */
    private int color1,color2,color3,color4,color5;
    /**
     * Text queued for the sender thread but not yet written, or null when nothing is pending. It
     * is read and written only inside a block synchronized on autoResetEvent.
     */
    private String TCPSendText;
    /**
     * dialog asks whether to leave the screen; connetDialog shows connection progress and server
     * notices and is reused by ShowDialog with new text.
     */
    private Dialog dialog,connetDialog;
    private RelativeLayout audioLayout,dynamicLayout,userdefineImageView;
    private RelativeLayout popuplayout,connectlayout;
    private TabLayout tabLayout;
    private  TextView connectTitle,connectcontentView;
    private ImageView waitRepeatPanel;
    private RadioButton staticrbtn,breathingrbtn,lightingrbtn,meteorrbtn,marqueerbtn,randomrbtn,rainbowrbtn,
            flashingrbtn,dflashingrbtn,poprbtn,raprbtn,jazzrbtn,playrbtn,movierbtn,waterdroprbtn;
    private ToggleButton LEDSwitchBtn;
    /**
     * Created on the connect thread in onCreate, so it is null until that thread runs; onDestroy
     * and the finishing threads check for null before closing it.
     */
    private TCPClient client;
    /**
     * Loop condition of the sender thread; StopTCPSendMessageThread clears it and nothing sets it
     * back, so the sender is not restarted on this activity.
     */
    private boolean isRunning = true;
    //Set once the server answers the connect request
    private Boolean checkConnected = false;
    private String ServerAddress;
    private String ServerPinCode;
    private String ServerCheckPaired;
    private String ServerLEDMode;
    private String ServerSelectNum;
    private boolean ServerSelectAll = false;
    /**
     * Seek bar position for the colour page, taken from reply field 9 and updated by SendColorData
     * after a drag. A reply value of 0 is stored as 1, so a reply of "0" puts the seek bar at 1.
     */
    private int ServerLEDBarIndex = 0;
    private String ServerColorSetting;
    private String ServerID;
    private String ServerLEDType;
    private boolean ServerLEDEnable;
    private int ServerCommand;
    private TextView errorText;
    /**
     * Wakes the sender thread after SendMessageToServer queues text; its monitor also guards
     * TCPSendText.
     */
    private AutoResetEvent autoResetEvent = new AutoResetEvent(false);
    /**
     * Signalled by ReceiveHandle after each TCPRECEIVEMESSAGE, so analysisReceiveMessage returns
     * only once the handler has finished reading the Server* fields.
     */
    private AutoResetEvent replyHandled = new AutoResetEvent(false);
    /**
     * Set true by a setting acknowledgement and reset to false at the start of every
     * CheckServerRespone call; the alive-check thread stops sending once it sees true.
     */
    private boolean checkAlive = false;
    /**
     * UpdateUI must run before UpdateUI_Btn because it binds the mode buttons that UpdateUI_Btn
     * enables or dims. The connect thread is started before the connect dialog is shown, so a fast
     * acknowledgement may arrive while the dialog is still being set up; the dialog's delayed
     * dismiss then closes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b909_ledremote);
        //Get the Light type, Breath light, Flashing etc..
        Message.LoadLEDMode(this);
        // Kept for the activity's lifetime because the seek bar listener samples it on every
        // progress change.
        colorPickerGraph = BitmapFactory.decodeResource(getResources(), R.drawable.slider);//slider bitmap used to pick colours
        //Confirmation dialog for leaving the remote page
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; it becomes the dialog's content only after show(), when
        // getWindow().setContentView replaces the AlertDialog's default views.
        popuplayout = (RelativeLayout) inflater.inflate(R.layout.activity_popup, null);
        dialog = new AlertDialog.Builder(this).create();
        TextView titleView = popuplayout.findViewById(R.id.popupTitle);
        TextView contentView = popuplayout.findViewById(R.id.contentView);
        // Bound against the main layout here; later setContentView calls do not rebind it, so it
        // keeps this view even while the colour page is shown.
        errorText=findViewById(R.id.debugTextView);
        titleView.setText(getResources().getString(R.string.PopMsgWarningTitle));
        contentView.setText(getResources().getString(R.string.PopMsgWarningText));
        //cancel dialog, click by user
        Button btnCancel = popuplayout.findViewById(R.id.popupNoBtn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //Leave the remote page, click by user
        Button btnOK = popuplayout.findViewById(R.id.popupYesBtn);
        // Resets currentWorkingStatus to OnStartUp and returns FINISHACTIVITYMESSAGE to the caller
        // before finishing; the dialog is dismissed after finish() so its window is not left open
        // while the activity closes.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message.currentWorkingStatus = Message.AppWorkingType.OnStartUp;
                setResult(Message.FINISHACTIVITYMESSAGE);
                finish();
                dialog.dismiss();
            }
        });
        //Dialog shown while waiting for the server
        connectlayout = (RelativeLayout) inflater.inflate(R.layout.pincodepopup, null);
        connectTitle = connectlayout.findViewById(R.id.popupTitle);
        connectcontentView = connectlayout.findViewById(R.id.contentView);
        connectTitle.setText(getResources().getString(R.string.PopMsgTitle));
        connectcontentView.setText(getResources().getString(R.string.PopMsgSwitchPageText));
        // Touching outside does not close the connect dialog; the back key can still cancel it,
        // because the key listener below returns false and so leaves the key to the dialog's own
        // handling.
        connetDialog = new AlertDialog.Builder(this).create();
        connetDialog.setCanceledOnTouchOutside(false);
        connetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on the connect dialog posts CONNECTMESSAGE, which opens the
                // leave-confirmation dialog while the connect dialog itself is cancelled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SendEventToUIThread(CONNECTMESSAGE);
                }
                return false;
            }
        });
        //make the dialog non-cancelable by outside touch again after a cancel
        connetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The static notice path turns outside-touch cancel on before ShowDialog;
                // resetting it here makes the next connect or lost-connection dialog modal again.
                connetDialog.setCanceledOnTouchOutside(false);
            }
        });
        UpdateUI();//Update the UI layout!!
        UpdateUI_Btn(Message.LEDbarEnable);
        //Wait key is pressed!!
        Thread remoteTCPThread=new Thread(new Runnable() {
            @Override
            public void run() {
                //Server IP passed in by the caller
                Intent intent = getIntent();
                // getStringExtra returns null when the caller did not pass "IP"; the value goes to
                // TCPClient.Start unchanged.
                ServerAddress = intent.getStringExtra("IP");
                client = new TCPClient(iTCPClient);
                client.Start(ServerAddress);
                TCPSendMessageThreadStart();
                //retry the connect request up to 5 times until the server answers
                for (int i = 0; i < 5; i++) {
                    try {
                        // checkConnected is set on the UI thread by the connect acknowledgement.
                        // With five tries and a 500 ms pause after each send, the server has about
                        // 2.5 seconds to answer before SERVERNOTRESPONED is posted; an exception
                        // in one try is ignored and the loop moves on.
                        if (checkConnected) {
                            break;
                        }
                        // "@FF" fills every field that carries nothing; the receiving side of this
                        // class treats the same marker as "no value", and the device name from
                        // Build.DEVICE identifies this phone.
                        String sendText = setFormatText(Message.ClientCheckConnectedCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                        SendMessageToServer(sendText);
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }
                }
                // Reached after a break on success or after the fifth try; only the latter leaves
                // checkConnected false and starts the close-down in ReceiveHandle.
                if (!checkConnected) {
                    SendEventToUIThread(SERVERNOTRESPONED);
                }
            }
        });
        remoteTCPThread.start();
        connetDialog.show();
        // The window background is made transparent so only the custom layout's own drawing shows;
        // the content must be set after show() because the AlertDialog builds its window then.
        connetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        connetDialog.getWindow().setContentView(connectlayout);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ledremote, menu);
        return true;
    }

    /**
     * The close menu item opens the same leave-confirmation dialog as the back key; the event is
     * still passed to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.closeBtn) {
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setContentView(popuplayout);
        }
        return super.onOptionsItemSelected(item);
    }
    //Update the Seleted Tab!! Select Static, Random..etc
    private void UpdateUI_Tab() {
        // Chooses the tab page for Message.CurrentLEDMode: tab 0 for the dynamic modes, 1 for the
        // audio modes and 2 for UserDefine. Selecting a tab runs the listener set in UpdateUI, so
        // tabLayout must already be bound; selecting tab 2 can itself send a UserDefine packet
        // when buttons are enabled and the LED bar is on. A mode with no case here leaves the
        // selection as it is.
        switch (Message.CurrentLEDMode) {
            case Color:
            case WaterDrop:
            case Random:
            case Breath:
            case RGB_Meteor_shower:
            case Rainbow:
            case RGB_Marquee:
            case RGB_light:
            case Flashing:
            case DoubleFlashing:
                // If tab 0 is already selected, TabLayout reports a reselect instead, which the
                // listener ignores, so the page that is showing stays as it is.
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                tab.select();
                break;
            case AudioJazz:
            case AudioMovie:
            case AudioPlay:
            case AudioPop:
            case AudioRap:
                TabLayout.Tab tab1 = tabLayout.getTabAt(1);
                tab1.select();

                break;
            case UserDefine:
                TabLayout.Tab tab2 = tabLayout.getTabAt(2);
                tab2.select();
                break;
        }
    }
    /**
     * Reuses connetDialog with new text instead of building another dialog; the window content is
     * set again after show() for the same reason as in onCreate.
     */
    private void ShowDialog(String title,String context)
    {
        connectTitle.setText(title);
        connectcontentView.setText(context);
        connetDialog.show();
        connetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        connetDialog.getWindow().setContentView(connectlayout);
    }
    /**
     * Checks the radio button for type and unchecks the other fourteen, builds an LED_REMOTE
     * packet carrying the mode's LEDCmdType value in the fifth field, then sends it. When the LED
     * bar is off the packet is replaced by LEDBarTurnOff and the mode is not saved, so turning the
     * bar back on resends the previous CurrentLEDMode. Any exception, for example before UpdateUI
     * has bound the buttons, is swallowed and nothing is sent.
     */
    public void SwitchLEDMode(Message.LEDMode type, boolean startup) {
        try {
            // A type with no case below leaves this empty unless the LED bar is off, and the empty
            // text is still queued.
            String sendText = "";
            switch (type) {
                case Color:
                    staticrbtn.setChecked(true);//Static
                    // Only Static distinguishes startup. The sync after connecting sends command
                    // 32; a click on Static sends 37 instead.
                    if(startup) {
                        sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF", "@FF");
                    }
                    else
                    {
                        sendText = setFormatText(Message.LED_SETTING, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF", "@FF");
                    }
                    breathingrbtn.setChecked(false);//breathing
                    lightingrbtn.setChecked(false);//lighting
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                // The remaining cases follow one pattern: check this mode's button, build the
                // packet with this mode's command value, then uncheck every other mode button.
                case WaterDrop:
                    waterdroprbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.WaterDrop.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    break;
                case Random:
                    randomrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.Random.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    lightingrbtn.setChecked(false);//lighting
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    rainbowrbtn.setChecked(false); //Rainbow
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case Breath:
                    breathingrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.Breath.getValue()), "@FF", "@FF", "@FF", "@FF");
                    staticrbtn.setChecked(false);//Static
                    lightingrbtn.setChecked(false);//lighting
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case RGB_Meteor_shower:
                    meteorrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.RGB_Meteor_shower.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    lightingrbtn.setChecked(false);//lighting
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case Rainbow:
                    rainbowrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.Rainbow.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    lightingrbtn.setChecked(false);//lighting
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case RGB_Marquee:
                    marqueerbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.RGB_Marquee.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    lightingrbtn.setChecked(false);//lighting
                    meteorrbtn.setChecked(false);//Meteor
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case RGB_light:
                    lightingrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.RGB_light.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case Flashing:
                    flashingrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.Flashing.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case DoubleFlashing:
                    dflashingrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.DoubleFlashing.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    flashingrbtn.setChecked(false);//Flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioJazz:
                    jazzrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.AudioJazz.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioMovie:
                    movierbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.AudioMovie.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioPlay:
                    playrbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.AudioPlay.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioPop:
                    poprbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.AudioPop.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                case AudioRap:
                    raprbtn.setChecked(true);
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.AudioRap.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);
                    break;
                // UserDefine has no radio button of its own, so every mode button is unchecked and
                // none is checked.
                case UserDefine:
                    sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.UserDefine.getValue()), "@FF", "@FF", "@FF", "@FF");

                    staticrbtn.setChecked(false);//Static
                    breathingrbtn.setChecked(false);//breathing
                    meteorrbtn.setChecked(false);//Meteor
                    marqueerbtn.setChecked(false);//Maruqee
                    randomrbtn.setChecked(false); //Random
                    rainbowrbtn.setChecked(false); //Rainbow
                    lightingrbtn.setChecked(false);//lighting
                    flashingrbtn.setChecked(false);//Flashing
                    dflashingrbtn.setChecked(false);//double flashing
                    poprbtn.setChecked(false);//pop
                    raprbtn.setChecked(false);//rap
                    jazzrbtn.setChecked(false);//jazz
                    playrbtn.setChecked(false);//play
                    movierbtn.setChecked(false);//movie
                    waterdroprbtn.setChecked(false);

                    break;
            }
            // Overrides whatever mode text was built above; the radio buttons keep the state just
            // set, so the screen shows the chosen mode while the server is told to turn the bar
            // off.
            if(!Message.LEDbarEnable)
            {
                sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.LEDBarTurnOff.getValue()), "@FF", "@FF", "@FF", "@FF");
            }
            SendMessageToServer(sendText);
            // Only a mode actually sent is stored in Message.CurrentLEDMode and saved, so
            // LoadLEDMode in onCreate restores the last mode sent with the bar on.
            if(Message.LEDbarEnable) {
                Message.CurrentLEDMode = type;
                Message.SaveLEDMode(this);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Starts a new thread that asks the server whether it is alive up to three times, 3 seconds
     * apart, and posts CONNECTLOST if no setting acknowledgement sets checkAlive in that time.
     * Worst case: three sends and 9 seconds of waiting before the screen starts closing. A later
     * call resets the same flag that an earlier, still running thread is polling.
     */
    private void CheckServerRespone()
    {
        checkAlive=false;
        Thread CheckServerThread = new Thread(new Runnable() {
            @Override
            public void run() {    //Send alive request to the server up to 3 times
                for (int i = 0; i < 3; i++) {
                    try {
                        // checkAlive is tested before each send, so an acknowledgement that
                        // arrives during a pause stops further alive requests.
                        if (checkAlive) {
                            break;
                        }
                        String sendText = setFormatText(Message.ClientCheckAliveCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                        SendMessageToServer(sendText);
                        Thread.sleep(3000L);
                    } catch (Exception e) {

                    }
                }
                // isFinishing keeps a closed or closing screen from showing the lost-connection
                // dialog.
                if (!checkAlive && !isFinishing()) {
                    SendEventToUIThread(CONNECTLOST);
                }
            }
        });
        CheckServerThread.start();
    }
    /**
     * This thread alone calls client.Write. Each signal writes and clears the texts left by
     * SendMessageToServer since the last write. The loop ends when isRunning is cleared or on any
     * exception, and it is not restarted.
     */
    private void TCPSendMessageThreadStart()
    {
        TCPSendMessageThread = new Thread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    while (isRunning) {

                        // Blocks until SendMessageToServer signals. Texts queued by several calls
                        // before this thread wakes are joined into one write, so their order is
                        // kept but not their boundaries.
                        autoResetEvent.waitOne();
                        String text;
                        // The pending text is taken and cleared under the lock, so texts queued
                        // while client.Write runs start a new batch for the next round instead of
                        // being lost or sent twice.
                        synchronized (autoResetEvent) { text = TCPSendText; TCPSendText = null; }
                        // text is null when a signal arrives after an earlier wake already took
                        // the queued text. getBytes uses the platform default charset, which is
                        // UTF-8 on Android.
                        if (text != null) client.Write(text.getBytes());
                    }
                } catch (Exception ex) {

                }
            }
        });
        TCPSendMessageThread.start();
    }
    /**
     * A call made before the sender thread has written the previous text is queued behind it; the
     * PC reads the stream nine lines at a time.
     */
    private void SendMessageToServer(String text)
    {
        // Appends to anything not yet written; for example, pending "1\n…" followed by "2\n…"
        // becomes one string with both packets in order. The signal is raised after the lock is
        // released so the woken sender can take the lock at once.
        synchronized (autoResetEvent) { TCPSendText = TCPSendText == null ? text : TCPSendText + text; }
        autoResetEvent.set();
    }

    /**
     * Clearing isRunning ends the send loop at its next check and the thread is also interrupted;
     * the field is cleared only when the thread was still alive. Any exception, such as a sender
     * that was never started, is written to errorText.
     */
    private void StopTCPSendMessageThread()
    {
        try
        {
            isRunning=false;
            if(TCPSendMessageThread.isAlive())
            {
                TCPSendMessageThread.interrupt();
                TCPSendMessageThread=null;
            }
        }
        catch (Exception ex)
        {
            errorText.setText("Thread: "+ex.getMessage());
        }
    }
    /**
     * Back is consumed here and opens the leave-confirmation dialog, so the screen closes only
     * through that dialog's OK button or a server or connection event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setContentView(popuplayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //Enable or dim the LED mode buttons
    private void UpdateUI_Btn(boolean isEnable)
    {
        // Enables or disables the fifteen mode buttons and sets their alpha to 1.0 or 0.3; checked
        // state and LEDSwitchBtn are not touched.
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
        if(isEnable) {
            staticrbtn.setAlpha(1.0f);
            breathingrbtn.setAlpha(1.0f);
            lightingrbtn.setAlpha(1.0f);
            meteorrbtn.setAlpha(1.0f);
            marqueerbtn.setAlpha(1.0f);
            randomrbtn.setAlpha(1.0f);
            rainbowrbtn.setAlpha(1.0f);
            flashingrbtn.setAlpha(1.0f);
            dflashingrbtn.setAlpha(1.0f);
            poprbtn.setAlpha(1.0f);
            raprbtn.setAlpha(1.0f);
            jazzrbtn.setAlpha(1.0f);
            playrbtn.setAlpha(1.0f);
            movierbtn.setAlpha(1.0f);
            waterdroprbtn.setAlpha(1.0f);
        }
        else
        {
            staticrbtn.setAlpha(0.3f);
            breathingrbtn.setAlpha(0.3f);
            lightingrbtn.setAlpha(0.3f);
            meteorrbtn.setAlpha(0.3f);
            marqueerbtn.setAlpha(0.3f);
            randomrbtn.setAlpha(0.3f);
            rainbowrbtn.setAlpha(0.3f);
            flashingrbtn.setAlpha(0.3f);
            dflashingrbtn.setAlpha(0.3f);
            poprbtn.setAlpha(0.3f);
            raprbtn.setAlpha(0.3f);
            jazzrbtn.setAlpha(0.3f);
            playrbtn.setAlpha(0.3f);
            movierbtn.setAlpha(0.3f);
            waterdroprbtn.setAlpha(0.3f);
        }
    }
    /**
     * Safe to call from background threads in the sense that it only hands the code to
     * ReceiveHandle, whose handleMessage runs on the looper of the thread that built the activity,
     * the UI thread.
     */
    private void SendEventToUIThread(int type)
    {
        android.os.Message msg=new android.os.Message();
        msg.what=type;
        ReceiveHandle.sendMessage(msg);
    }
    //Static Color Setting Event
    public void radiobtn1OnClick(View v)
    {
        // selectedBtn is set before setSeekBarIndex because moving the seek bar fires
        // onProgressChanged, and SetBarColor then repaints the bar named by selectedBtn with the
        // sampled colour. If the button's colour is found on the slider the bar is repainted with
        // the same colour; if not, the seek bar does not move and nothing is repainted.
        selectedBtn=v.getTag().toString();
        Drawable bgDrawable=radioBtn1.getBackground();
        if(bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        // Hides this position's normal image and shows its selected marker while restoring the
        // other four, then leaves only this radio button checked.
        rbtn1Nor.setVisibility(View.GONE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.VISIBLE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        radioBtn1.setChecked(true);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
    }
    public void radiobtn2OnClick(View v)
    {
        // Same steps as radiobtn1OnClick for screen position 2, which holds ColorBarList key "3".
        selectedBtn=v.getTag().toString();
        Drawable bgDrawable=radioBtn2.getBackground();
        if(bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.GONE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.VISIBLE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(true);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
    }
    public void radiobtn3OnClick(View v)
    {
        // Same steps as radiobtn1OnClick for screen position 3, which holds ColorBarList key "2".
        selectedBtn=v.getTag().toString();
        Drawable bgDrawable=radioBtn3.getBackground();
        if(bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.GONE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.VISIBLE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.GONE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(true);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(false);
    }
    public void radiobtn4OnClick(View v)
    {
        // Same steps as radiobtn1OnClick for screen position 4, which holds ColorBarList key "5".
        selectedBtn=v.getTag().toString();
        Drawable bgDrawable=radioBtn4.getBackground();
        if(bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.GONE);
        rbtn5Nor.setVisibility(View.VISIBLE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.VISIBLE);
        colorSelected5.setVisibility(View.GONE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(true);
        radioBtn5.setChecked(false);
    }
    public void radiobtn5OnClick(View v)
    {
        // Same steps as radiobtn1OnClick for screen position 5, which holds ColorBarList key "1".
        selectedBtn=v.getTag().toString();
        Drawable bgDrawable=radioBtn5.getBackground();
        if(bgDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) bgDrawable).getColor();
            setSeekBarIndex(color);
        }
        rbtn1Nor.setVisibility(View.VISIBLE);
        rbtn2Nor.setVisibility(View.VISIBLE);
        rbtn3Nor.setVisibility(View.VISIBLE);
        rbtn4Nor.setVisibility(View.VISIBLE);
        rbtn5Nor.setVisibility(View.GONE);
        colorSelected1.setVisibility(View.GONE);
        colorSelected2.setVisibility(View.GONE);
        colorSelected3.setVisibility(View.GONE);
        colorSelected4.setVisibility(View.GONE);
        colorSelected5.setVisibility(View.VISIBLE);
        radioBtn1.setChecked(false);
        radioBtn2.setChecked(false);
        radioBtn3.setChecked(false);
        radioBtn4.setChecked(false);
        radioBtn5.setChecked(true);
    }
    //Bind the main remote layout
    private void UpdateUI()
    {
        // Binds every main-layout view into the fields, so it has to run again after any
        // setContentView that brings the main layout back, as b909ColorSelecterBackBtn does.
        audioLayout=findViewById(R.id.audioPage);
        dynamicLayout=findViewById(R.id.dynamicPage);
        userdefineImageView=findViewById(R.id.userdefinePage);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        staticrbtn=findViewById(R.id.b909staticBtn);
        breathingrbtn=findViewById(R.id.b909breathingBtn);
        lightingrbtn=findViewById(R.id.b909lightingBtn);
        meteorrbtn=findViewById(R.id.b909meteorBtn);
        marqueerbtn=findViewById(R.id.b909marqueeBtn);
        randomrbtn=findViewById(R.id.b909randomBtn);
        rainbowrbtn=findViewById(R.id.b909rainbowBtn);
        flashingrbtn=findViewById(R.id.b909flashingBtn);
        dflashingrbtn=findViewById(R.id.b909dflashingBtn);
        poprbtn=findViewById(R.id.b909popBtn);
        raprbtn=findViewById(R.id.b909rapBtn);
        jazzrbtn=findViewById(R.id.b909jazzBtn);
        playrbtn=findViewById(R.id.b909playBtn);
        movierbtn=findViewById(R.id.b909movieBtn);
        waterdroprbtn=findViewById(R.id.b909waterdropBtn);
        waitRepeatPanel=findViewById(R.id.waitAckPanel);
        LEDSwitchBtn=findViewById(R.id.b909enableBtn);
        // Turning the switch on resends the stored CurrentLEDMode converted to its command value;
        // turning it off sends LEDBarTurnOff. Either way the buttons are then locked by
        // SetButtonDisable until an acknowledgement arrives, so after UpdateUI_Btn(true) the mode
        // buttons look enabled but stay disabled. If building the text throws, an empty text is
        // still queued and the alive check still runs.
        LEDSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendText = "";
                try {
                    if (LEDSwitchBtn.isChecked()) {
                        Message.LEDbarEnable = true;
                        Message.LEDCmdType ledTypeMessage = Message.ConvertType(Message.CurrentLEDMode);
                        sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF",
                                String.valueOf(ledTypeMessage.getValue()), "@FF", "@FF", "@FF", "@FF");
                        UpdateUI_Btn(true);
                        SetButtonDisable();
                    } else {
                        Message.LEDbarEnable = false;
                        sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf(Message.LEDCmdType.LEDBarTurnOff.getValue()), "@FF", "@FF", "@FF", "@FF");
                        UpdateUI_Btn(false);
                        SetButtonDisable();
                    }
                } catch (Exception ex) {
                }
                SendMessageToServer(sendText);
                CheckServerRespone();
            }
        });
        // setChecked does not fire the OnClickListener above, so restoring the switch from
        // Message.LEDbarEnable sends nothing.
        LEDSwitchBtn.setChecked(Message.LEDbarEnable);
        tabLayout = findViewById(R.id.b909tab);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions follow the order used in UpdateUI_Tab: 0 dynamic, 1 audio, anything
                // else the user-define page.
                int pos = tab.getPosition();
                if (pos == 0) {
                    //dynamicLayout
                    audioLayout.setVisibility(View.GONE);
                    userdefineImageView.setVisibility(View.GONE);
                    dynamicLayout.setVisibility(View.VISIBLE);
                } else if (pos == 1) {
                    //audioLayout
                    audioLayout.setVisibility(View.VISIBLE);
                    userdefineImageView.setVisibility(View.GONE);
                    dynamicLayout.setVisibility(View.GONE);
                } else {
                    //userdefineImageView
                    userdefineImageView.setVisibility(View.VISIBLE);
                    audioLayout.setVisibility(View.GONE);
                    dynamicLayout.setVisibility(View.GONE);
                    try {
                        // Opening the user-define page sends UserDefine only while the buttons are
                        // unlocked and the bar is on, so selecting the tab while an
                        // acknowledgement is pending, or with the bar off, only switches the page.
                        if (Message.currentButtonStatus == Message.ButtonStatus.Enable && Message.LEDbarEnable) {
                            SwitchLEDMode(Message.LEDMode.UserDefine, false);
                            SetButtonDisable();
                            CheckServerRespone();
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
        // A default before the server reports its mode; the connect acknowledgement calls
        // SwitchLEDMode, which checks the button for the real mode.
        staticrbtn.setChecked(true);
    }
    private void UpdateColorBar()
    {
        // Binds the colour-selector layout, so it must run after
        // setContentView(R.layout.activity_color_selecter_b909), as the acknowledgement handler
        // does before calling it.
        colorPicker=findViewById(R.id.seekBar);
        //colorbar which is use to show user current color setting!!
        colorImage1 = findViewById(R.id.b909colorbarImage1);
        colorImage2 = findViewById(R.id.b909colorbarImage2);
        colorImage3 = findViewById(R.id.b909colorbarImage3);
        colorImage4 = findViewById(R.id.b909colorbarImage4);
        colorImage5 = findViewById(R.id.b909colorbarImage5);
        //Check colorBar is Selected by user!!

        colorSelected1 = findViewById(R.id.b909radiobtn1Selected);
        colorSelected2 = findViewById(R.id.b909radiobtn2Selected);
        colorSelected3 = findViewById(R.id.b909radiobtn3Selected);
        colorSelected4 = findViewById(R.id.b909radiobtn4Selected);
        colorSelected5 = findViewById(R.id.b909radiobtn5Selected);
        //Status Change by User Click!!
        rbtn1Press=findViewById(R.id.b909radiobtn1press);
        rbtn2Press=findViewById(R.id.b909radiobtn2press);
        rbtn3Press=findViewById(R.id.b909radiobtn3press);
        rbtn4Press=findViewById(R.id.b909radiobtn4press);
        rbtn5Press=findViewById(R.id.b909radiobtn5press);
        rbtn1Nor=findViewById(R.id.b909radiobtn1normal);
        rbtn2Nor=findViewById(R.id.b909radiobtn2normal);
        rbtn3Nor=findViewById(R.id.b909radiobtn3normal);
        rbtn4Nor=findViewById(R.id.b909radiobtn4normal);
        rbtn5Nor=findViewById(R.id.b909radiobtn5normal);
        //Button to choose Color Bar
        radioBtn1=findViewById(R.id.b909radiobtn1);
        radioBtn2=findViewById(R.id.b909radiobtn2);
        radioBtn3=findViewById(R.id.b909radiobtn3);
        radioBtn4=findViewById(R.id.b909radiobtn4);
        radioBtn5=findViewById(R.id.b909radiobtn5);
        //button to choose All color bar
        selectAllBtn=findViewById(R.id.b909colorbarAllBtn);
        try {

            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select-all unchecks, dims and disables all five position buttons, hides
                    // every selected marker and puts the seek bar back at ServerLEDBarIndex.
                    // Moving the seek bar fires onProgressChanged, and with select-all now checked
                    // SetBarColor paints all bars with the colour at that position.
                    if (selectAllBtn.isChecked()) {
                        //Button
                        radioBtn1.setChecked(false);
                        radioBtn1.setAlpha(0.3f);
                        radioBtn1.setEnabled(false);
                        radioBtn2.setChecked(false);
                        radioBtn2.setAlpha(0.3f);
                        radioBtn2.setEnabled(false);
                        radioBtn3.setChecked(false);
                        radioBtn3.setAlpha(0.3f);
                        radioBtn3.setEnabled(false);
                        radioBtn4.setChecked(false);
                        radioBtn4.setAlpha(0.3f);
                        radioBtn4.setEnabled(false);
                        radioBtn5.setChecked(false);
                        radioBtn5.setAlpha(0.3f);
                        radioBtn5.setEnabled(false);
                        //ImageView
                        rbtn1Nor.setVisibility(View.VISIBLE);
                        rbtn2Nor.setVisibility(View.VISIBLE);
                        rbtn3Nor.setVisibility(View.VISIBLE);
                        rbtn4Nor.setVisibility(View.VISIBLE);
                        rbtn5Nor.setVisibility(View.VISIBLE);
                        colorSelected1.setVisibility(View.GONE);
                        colorSelected2.setVisibility(View.GONE);
                        colorSelected3.setVisibility(View.GONE);
                        colorSelected4.setVisibility(View.GONE);
                        colorSelected5.setVisibility(View.GONE);
                        colorPicker.setProgress(ServerLEDBarIndex);
                    } else if (!selectAllBtn.isChecked()) {
                        //Button
                        radioBtn1.setChecked(false);
                        radioBtn1.setAlpha(1f);
                        radioBtn1.setEnabled(true);
                        radioBtn2.setChecked(false);
                        radioBtn2.setAlpha(1f);
                        radioBtn2.setEnabled(true);
                        radioBtn3.setChecked(false);
                        radioBtn3.setAlpha(1f);
                        radioBtn3.setEnabled(true);
                        radioBtn4.setChecked(false);
                        radioBtn4.setAlpha(1f);
                        radioBtn4.setEnabled(true);
                        radioBtn5.setChecked(false);
                        radioBtn5.setAlpha(1f);
                        radioBtn5.setEnabled(true);
                        //ImageView
                        rbtn1Nor.setVisibility(View.VISIBLE);
                        rbtn2Nor.setVisibility(View.VISIBLE);
                        rbtn3Nor.setVisibility(View.VISIBLE);
                        rbtn4Nor.setVisibility(View.VISIBLE);
                        rbtn5Nor.setVisibility(View.VISIBLE);
                        selectedBtn = ServerSelectNum;
                        Update_ColorBtn(selectedBtn);
                        colorPicker.setProgress(ServerLEDBarIndex);
                    }
                }
            });
            // onProgressChanged fires for every change, from the user or from setProgress, and
            // only repaints locally; a packet is sent only when the user lifts a finger from the
            // seek bar.
            colorPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    SetBarColor(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    try {
                        SendColorData();
                    } catch (Exception ex) {

                    }
                }
            });
        }
        catch (Exception ex)
        {

        }
        // ServerColorSetting is a comma-separated list whose first five entries become keys "1" to
        // "5"; for example "#FF0000,#00FF00,#0000FF,#FFFFFF,#000000" stores "#FF0000" under "1".
        // Fewer than five entries throw here, which the handler's catch reports in a toast.
        String []hexColor=ServerColorSetting.split(",");
        if(Message.ColorBarList.containsKey("1"))
        {
            Message.ColorBarList.remove("1");
        }
        Message.ColorBarList.put("1",hexColor[0]);

        if(Message.ColorBarList.containsKey("2"))
        {
            Message.ColorBarList.remove("2");
        }
        Message.ColorBarList.put("2",hexColor[1]);

        if(Message.ColorBarList.containsKey("3"))
        {
            Message.ColorBarList.remove("3");
        }
        Message.ColorBarList.put("3",hexColor[2]);

        if(Message.ColorBarList.containsKey("4"))
        {
            Message.ColorBarList.remove("4");
        }
        Message.ColorBarList.put("4",hexColor[3]);

        if(Message.ColorBarList.containsKey("5"))
        {
            Message.ColorBarList.remove("5");
        }
        Message.ColorBarList.put("5",hexColor[4]);
        // Applies the map just filled to the views and to color1 to color5.
        updateColorBarStatus();
    }
    private void SendColorData()
    {
        // Stored so a later select-all toggle or page refresh returns the seek bar to the position
        // just sent.
        ServerLEDBarIndex=colorPicker.getProgress();
        // Each colour is masked to its low 24 bits and written as six upper-case hex digits, keys
        // one to five in order, each followed by a comma; for example 0xFFFF8000 becomes
        // "#FF8000,".
        String currentColorData=String.format("#%06X", (0xFFFFFF & color1))+","
                +String.format("#%06X", (0xFFFFFF & color2))+","
                +String.format("#%06X", (0xFFFFFF & color3))+","
                +String.format("#%06X", (0xFFFFFF & color4))+","
                +String.format("#%06X", (0xFFFFFF & color5))+",";

        // Fields after the command: device name, two "@FF" markers, the Color command value, the
        // colour list, seek bar index, "true" or "false" for select-all, and the selected key.
        String sendText=setFormatText(Message.ClientLEDSettingCommand,Build.DEVICE,"@FF","@FF",String.valueOf(Message.LEDCmdType.Color.getValue()),currentColorData,String.valueOf(ServerLEDBarIndex),String.valueOf(selectAllBtn.isChecked()),selectedBtn);
        SendMessageToServer(sendText);
    }
    private void updateColorBarStatus()
    {
        // Paints each screen position from its mapped key (position 1 from "4", 2 from "3", 3 from
        // "2", 4 from "5", 5 from "1"). Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse.
        colorImage1.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("4")));
        radioBtn1.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("4")));
        colorImage2.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("3")));
        radioBtn2.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("3")));
        colorImage3.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("2")));
        radioBtn3.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("2")));
        colorImage4.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("5")));
        radioBtn4.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("5")));
        colorImage5.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("1")));
        radioBtn5.setBackgroundColor(Color.parseColor(Message.ColorBarList.get("1")));
        //String into int
        color1=Color.parseColor(Message.ColorBarList.get("1"));
        color2=Color.parseColor(Message.ColorBarList.get("2"));
        color3=Color.parseColor(Message.ColorBarList.get("3"));
        color4=Color.parseColor(Message.ColorBarList.get("4"));
        color5=Color.parseColor(Message.ColorBarList.get("5"));
        rbtn1Nor.setVisibility(View.GONE);
        // setChecked does not fire the select-all OnClickListener, so the dimming and restoring
        // below repeat that listener's work here.
        selectAllBtn.setChecked(ServerSelectAll);
        if(ServerSelectAll)
        {
            radioBtn1.setChecked(false);
            radioBtn1.setAlpha(0.3f);
            radioBtn1.setEnabled(false);
            radioBtn2.setChecked(false);
            radioBtn2.setAlpha(0.3f);
            radioBtn2.setEnabled(false);
            radioBtn3.setChecked(false);
            radioBtn3.setAlpha(0.3f);
            radioBtn3.setEnabled(false);
            radioBtn4.setChecked(false);
            radioBtn4.setAlpha(0.3f);
            radioBtn4.setEnabled(false);
            radioBtn5.setChecked(false);
            radioBtn5.setAlpha(0.3f);
            radioBtn5.setEnabled(false);
            //ImageView
            rbtn1Nor.setVisibility(View.VISIBLE);
            rbtn2Nor.setVisibility(View.VISIBLE);
            rbtn3Nor.setVisibility(View.VISIBLE);
            rbtn4Nor.setVisibility(View.VISIBLE);
            rbtn5Nor.setVisibility(View.VISIBLE);
            colorSelected1.setVisibility(View.GONE);
            colorSelected2.setVisibility(View.GONE);
            colorSelected3.setVisibility(View.GONE);
            colorSelected4.setVisibility(View.GONE);
            colorSelected5.setVisibility(View.GONE);
            // With select-all on, moving the seek bar makes SetBarColor paint every bar with the
            // colour at ServerLEDBarIndex.
            colorPicker.setProgress(ServerLEDBarIndex);
        }
        else {
            rbtn1Nor.setVisibility(View.VISIBLE);
            rbtn2Nor.setVisibility(View.VISIBLE);
            rbtn3Nor.setVisibility(View.VISIBLE);
            rbtn4Nor.setVisibility(View.VISIBLE);
            rbtn5Nor.setVisibility(View.VISIBLE);
            // With select-all off, the server's selected key is marked before the seek bar moves,
            // so the progress callback repaints only that bar.
            selectedBtn = ServerSelectNum;
            Update_ColorBtn(selectedBtn);
            colorPicker.setProgress(ServerLEDBarIndex);
        }
    }
    private void Update_ColorBtn(String selectNum)
    {
        // Marks one position as selected without clearing the others; callers first make every
        // normal image visible. A key other than "1" to "5" marks nothing.
        switch (selectNum)
        {
            case "4":
                rbtn1Nor.setVisibility(View.GONE);
                colorSelected1.setVisibility(View.VISIBLE);
                radioBtn1.setChecked(true);
                break;
            case "3":
                rbtn2Nor.setVisibility(View.GONE);
                colorSelected2.setVisibility(View.VISIBLE);
                radioBtn2.setChecked(true);
                break;
            case "2":
                rbtn3Nor.setVisibility(View.GONE);
                colorSelected3.setVisibility(View.VISIBLE);
                radioBtn3.setChecked(true);
                break;
            case "5":
                rbtn4Nor.setVisibility(View.GONE);
                colorSelected4.setVisibility(View.VISIBLE);
                radioBtn4.setChecked(true);
                break;
            case "1":
                rbtn5Nor.setVisibility(View.GONE);
                colorSelected5.setVisibility(View.VISIBLE);
                radioBtn5.setChecked(true);
                break;
        }
    }
    /**
     * Maps progress to a pixel of the slider bitmap: one progress unit is the bitmap width divided
     * by 100, the x position is clamped to the bitmap, and the middle row is sampled. For a
     * 500-pixel-wide bitmap, progress 40 samples x 200 and progress 100 gives 500, clamped to 499.
     * The sample is rebuilt with Color.rgb, so its alpha is always opaque.
     */
    private void SetBarColor(int progress)
    {
        try {
            double width = colorPickerGraph.getWidth() / 100d;//Get Width Every Unit
            double pos = width * progress;
            if (pos < 0) {
                pos = 0;
            } else if (pos >= colorPickerGraph.getWidth())
                pos = colorPickerGraph.getWidth() - 1;
            int pixel = colorPickerGraph.getPixel((int) pos, colorPickerGraph.getHeight() / 2);//Get Color's Info by User Slide
            // Select-all decides whether the sampled colour goes to every bar or only to
            // selectedBtn's bar.
            if (selectAllBtn.isChecked()) //Check Select All is checked is true or false
            {
                setAllBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
            } else {
                setOneBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }
    /**
     * Paints all five positions and writes the same hex string to keys "1" to "6" of ColorBarList;
     * color1 to color5 are then reparsed from keys one to five, so SendColorData sends the new
     * colour five times.
     */
    private void setAllBarColor(int colorSet)//update All Color Bar by SelectALL
    {
        //Set BackgroundColor
        colorImage1.setBackgroundColor(colorSet);
        radioBtn1.setBackgroundColor(colorSet);
        colorImage2.setBackgroundColor(colorSet);
        radioBtn2.setBackgroundColor(colorSet);
        colorImage3.setBackgroundColor(colorSet);
        radioBtn3.setBackgroundColor(colorSet);
        colorImage4.setBackgroundColor(colorSet);
        radioBtn4.setBackgroundColor(colorSet);
        colorImage5.setBackgroundColor(colorSet);
        radioBtn5.setBackgroundColor(colorSet);
        //Update ColorBarList Hash Table
        String hexColor = String.format("#%06X", (0xFFFFFF & colorSet));
        if (Message.ColorBarList.containsKey("1"))//modify by user
        {
            Message.ColorBarList.remove("1");
        }
        Message.ColorBarList.put("1", hexColor);
        if (Message.ColorBarList.containsKey("2"))//modify by user
        {
            Message.ColorBarList.remove("2");
        }
        Message.ColorBarList.put("2", hexColor);
        if (Message.ColorBarList.containsKey("3"))//modify by user
        {
            Message.ColorBarList.remove("3");
        }
        Message.ColorBarList.put("3", hexColor);
        if (Message.ColorBarList.containsKey("4"))//modify by user
        {
            Message.ColorBarList.remove("4");
        }
        Message.ColorBarList.put("4", hexColor);
        if (Message.ColorBarList.containsKey("5"))//modify by user
        {
            Message.ColorBarList.remove("5");
        }
        Message.ColorBarList.put("5", hexColor);
        if (Message.ColorBarList.containsKey("6"))//modify by user
        {
            Message.ColorBarList.remove("6");
        }
        Message.ColorBarList.put("6", hexColor);
        //String into int
        color1 = Color.parseColor(Message.ColorBarList.get("1"));
        color2 = Color.parseColor(Message.ColorBarList.get("2"));
        color3 = Color.parseColor(Message.ColorBarList.get("3"));
        color4 = Color.parseColor(Message.ColorBarList.get("4"));
        color5 = Color.parseColor(Message.ColorBarList.get("5"));
    }
    /**
     * Paints the screen position that shows selectedBtn's key and updates that key and its colorN;
     * for example selectedBtn "4" paints position 1 and sets color4. A value outside "1" to "5"
     * changes nothing.
     */
    private void setOneBarColor(int colorSet)//update the one of Color Bar
    {
        switch (selectedBtn) {
            case "4":
                colorImage1.setBackgroundColor(colorSet);
                radioBtn1.setBackgroundColor(colorSet);
                String hexColor = String.format("#%06X", (0xFFFFFF & colorSet));
                if (Message.ColorBarList.containsKey("4")) {
                    Message.ColorBarList.remove("4");//modify by user
                }
                Message.ColorBarList.put("4", hexColor);
                color4 = colorSet;
                break;
            case "3":
                colorImage2.setBackgroundColor(colorSet);
                radioBtn2.setBackgroundColor(colorSet);
                String hexColor2 = String.format("#%06X", (0xFFFFFF & colorSet));
                if (Message.ColorBarList.containsKey("3")) {
                    Message.ColorBarList.remove("3");
                }
                Message.ColorBarList.put("3", hexColor2);
                color3 = colorSet;
                break;
            case "2":
                colorImage3.setBackgroundColor(colorSet);
                radioBtn3.setBackgroundColor(colorSet);
                String hexColor3 = String.format("#%06X", (0xFFFFFF & colorSet));
                if (Message.ColorBarList.containsKey("2")) {
                    Message.ColorBarList.remove("2");
                }
                Message.ColorBarList.put("2", hexColor3);
                color2 = colorSet;
                break;
            case "5":
                colorImage4.setBackgroundColor(colorSet);
                radioBtn4.setBackgroundColor(colorSet);
                String hexColor4 = String.format("#%06X", (0xFFFFFF & colorSet));
                if (Message.ColorBarList.containsKey("5")) {
                    Message.ColorBarList.remove("5");
                }
                Message.ColorBarList.put("5", hexColor4);
                color5 = colorSet;
                break;
            case "1":
                colorImage5.setBackgroundColor(colorSet);
                radioBtn5.setBackgroundColor(colorSet);
                String hexColor5 = String.format("#%06X", (0xFFFFFF & colorSet));
                if (Message.ColorBarList.containsKey("1")) {
                    Message.ColorBarList.remove("1");
                }
                Message.ColorBarList.put("1", hexColor5);
                color1 = colorSet;
                break;
        }
    }
    /**
     * Inverse of SetBarColor: tests progress 0 to 99 and moves the seek bar to the first position
     * whose opaque sampled colour equals color. Progress 100 is not tested, a colour with a
     * different alpha never matches, and when no position matches the seek bar stays where it is.
     */
    private void setSeekBarIndex(int color)
    {
        for(int progress=0;progress<100;progress++) {
            try {
                double width = colorPickerGraph.getWidth() / 100d;//Get Width Every Unit
                double pos = width * progress;
                if (pos < 0) {
                    pos = 0;
                } else if (pos >= colorPickerGraph.getWidth())
                    pos = colorPickerGraph.getWidth() - 1;
                int pixel = colorPickerGraph.getPixel((int) pos, colorPickerGraph.getHeight() / 2);//Get Color's Info by User Slide
                int getPixelColor=Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                if(getPixelColor==color)
                {
                    colorPicker.setProgress(progress);
                    break;
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }
    /**
     * Moving the seek bar here also repaints bars through onProgressChanged.
     */
    private void SyncSeekBarIndex()
    {
        colorPicker.setProgress(ServerLEDBarIndex);
    }
    /**
     * Locks the controls while a command waits for its acknowledgement: currentButtonStatus
     * becomes Disable, which the user-define tab listener checks, and the wait panel is shown.
     * Only enabled state changes for the mode buttons, so their alpha stays as UpdateUI_Btn set
     * it.
     */
    private void SetButtonDisable() {
        Message.currentButtonStatus = Message.ButtonStatus.Disable;
        waitRepeatPanel.setVisibility(View.VISIBLE);
        staticrbtn.setEnabled(false);
        breathingrbtn.setEnabled(false);
        lightingrbtn.setEnabled(false);
        meteorrbtn.setEnabled(false);
        marqueerbtn.setEnabled(false);
        randomrbtn.setEnabled(false);
        rainbowrbtn.setEnabled(false);
        flashingrbtn.setEnabled(false);
        dflashingrbtn.setEnabled(false);
        poprbtn.setEnabled(false);
        raprbtn.setEnabled(false);
        jazzrbtn.setEnabled(false);
        playrbtn.setEnabled(false);
        movierbtn.setEnabled(false);
        waterdroprbtn.setEnabled(false);
        LEDSwitchBtn.setEnabled(false);
        LEDSwitchBtn.setAlpha(0.3f);
    }
    /**
     * Called on each setting acknowledgement. With the LED bar off, the mode buttons stay disabled
     * and the wait panel keeps its current visibility; the LED switch is unlocked in both cases so
     * the bar can be turned back on.
     */
    private void SetButtonEnable() {
        Message.currentButtonStatus = Message.ButtonStatus.Enable;
        if(Message.LEDbarEnable) {
            waitRepeatPanel.setVisibility(View.INVISIBLE);
            staticrbtn.setEnabled(true);
            breathingrbtn.setEnabled(true);
            lightingrbtn.setEnabled(true);
            meteorrbtn.setEnabled(true);
            marqueerbtn.setEnabled(true);
            randomrbtn.setEnabled(true);
            rainbowrbtn.setEnabled(true);
            flashingrbtn.setEnabled(true);
            dflashingrbtn.setEnabled(true);
            poprbtn.setEnabled(true);
            raprbtn.setEnabled(true);
            jazzrbtn.setEnabled(true);
            playrbtn.setEnabled(true);
            movierbtn.setEnabled(true);
            waterdroprbtn.setEnabled(true);
        }
        LEDSwitchBtn.setEnabled(true);
        LEDSwitchBtn.setAlpha(1f);
    }
    /*OverRide Event*/
    private TCPClient.ITCPClientReport iTCPClient = new TCPClient.ITCPClientReport() {
        // Runs on whatever thread TCPClient reports from. Parse errors are swallowed here;
        // analysisReceiveMessage shows its own errors in errorText. A lost network returns
        // FINISHACTIVITYMESSAGE and closes the screen without any dialog.
        @Override
        public void ReportDataReceived(byte[] data, int dataLen) {
            try {
                analysisReceiveMessage(data, dataLen);
            } catch (Exception ex) {

            }
        }

        @Override
        public void ReportNetworkLost() {
            setResult(Message.FINISHACTIVITYMESSAGE);
            finish();
        }
    };
    //Event, Receive data from server and handler at UI Thread
    private Handler ReceiveHandle = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TCPRECEIVEMESSAGE:
                    try {
                        // ServerCommand is the last command value parsed; a reply whose command
                        // field is "@FF" is handled again under the previous command.
                        switch (ServerCommand) {
                            case Message.ServerLEDSettingACKCommand:
                                checkAlive=true;
                                SetButtonEnable();
                                // Together the two tests pass only in OnModeSelecting, which the
                                // Static button sets, so other acknowledgements only re-enable the
                                // buttons.
                                if (Message.currentWorkingStatus != Message.AppWorkingType.OnStartUp) {
                                    if (Message.currentWorkingStatus == Message.AppWorkingType.OnModeSelecting) {
                                        if (Message.CurrentLEDMode == Message.LEDMode.Color) {
                                            if(!LEDStaticEnable)
                                            {
                                                // Replaces the whole view tree; the fields bound by
                                                // UpdateUI keep pointing at the old views until
                                                // b909ColorSelecterBackBtn calls UpdateUI again.
                                                // UpdateColorBar reads the colour settings from the
                                                // reply just parsed, and currentWorkingStatus moves
                                                // to OnStaticSetting so later acknowledgements do
                                                // not reopen the page.
                                                setContentView(R.layout.activity_color_selecter_b909);
                                                UpdateColorBar();
                                                String sendText = setFormatText(Message.ClientStaticOpenCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                                                SendMessageToServer(sendText);
                                                Message.currentWorkingStatus = Message.AppWorkingType.OnStaticSetting;
                                            }
                                            else
                                            {
                                                // This notice can be closed by touching outside; the
                                                // cancel listener set in onCreate makes the dialog
                                                // modal again afterwards.
                                                connetDialog.setCanceledOnTouchOutside(true);
                                                ShowDialog(getResources().getString(R.string.PopMsgTitle),getResources().getString(R.string.ServerSettingStaticText));
                                            }
                                        }
                                    }
                                }
                                break;
                            case Message.ServerCheckConnectedACKCommand:
                                // Stops the retry loop in the connect thread. The dialog stays
                                // visible for 2 seconds on a separate thread so the UI thread is
                                // not blocked.
                                checkConnected = true;
                                Thread connectDialogDismissThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {    //Close the connect dialog after a short delay
                                        try {
                                            Thread.sleep(2000L);
                                            connetDialog.dismiss();
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                connectDialogDismissThread.start();
                                // The server's mode is adopted before the tab is chosen and before
                                // SwitchLEDMode sends it back with startup true, so the tab, the
                                // checked button and the packet all reflect the same mode.
                                Message.SyncLEDMode(ServerLEDMode);
                                UpdateUI_Tab();
                                SwitchLEDMode(Message.CurrentLEDMode, true);
                                break;
                            case Message.LED_ALIVE:
                                // Answers the server's alive probe with LED_ALIVE_CHECKED; nothing
                                // else on screen changes.
                                String sendText = setFormatText(Message.LED_ALIVE_CHECKED, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                                SendMessageToServer(sendText);
                                break;
                            case Message.ServerDisableRemoteCommand:
                                Message.currentWorkingStatus = Message.AppWorkingType.OnStartUp;
                                setResult(Message.FINISHACTIVITYMESSAGE);
                                finish();
                                break;
                        }
                    } catch (Exception ec) {
                        // Exceptions from any case, such as a short colour list in UpdateColorBar,
                        // are shown in a toast instead of ending the handler.
                        Toast.makeText(B909LEDRemoteActivity.this, "error" + ec.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Set after the switch whether or not it threw, so the thread waiting in
                    // analysisReceiveMessage is released for every reply.
                    replyHandled.set();
                    break;
                case CONNECTMESSAGE:
                    dialog.show();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setContentView(popuplayout);
                    break;
                case SERVERNOTRESPONED:
                    // The connect dialog is still showing at this point, so only its text changes;
                    // after 3 seconds the client is closed and the screen finishes with
                    // FINISHACTIVITYMESSAGE.
                    connectcontentView.setText(getResources().getString(R.string.PopMsgTextNotRespone));
                    Thread finishRemoteThread = new Thread(new Runnable() {
                        @Override
                        public void run() {    //Close the connection and leave after a short delay
                            try {
                                Thread.sleep(3000L);
                                if(client!=null)
                                    client.close();
                                setResult(Message.FINISHACTIVITYMESSAGE);
                                finish();
                            } catch (Exception e) {

                            }
                        }
                    });
                    finishRemoteThread.start();
                    break;
                case CONNECTLOST:
                    // The connect dialog may already be dismissed, so ShowDialog shows it again
                    // with the not-responding text before the same 3-second close-down.
                    ShowDialog(getResources().getString(R.string.PopMsgTitle),getResources().getString(R.string.PopMsgTextNotRespone));
                    Thread finishRemoteThread2 = new Thread(new Runnable() {
                        @Override
                        public void run() {    //Close the connection and leave after a short delay
                            try {
                                Thread.sleep(3000L);
                                if(client!=null)
                                    client.close();
                                setResult(Message.FINISHACTIVITYMESSAGE);
                                finish();
                            } catch (Exception e) {

                            }
                        }
                    });
                    finishRemoteThread2.start();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void analysisReceiveMessage(byte[] data, int dataLen) {
        try {
            String[] analysisData = new String(data, 0, dataLen, "UTF-8").split("\n");
            if (!analysisData[0].equals("@FF")) {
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
                // such as "1", gives false.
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
            // The handler reads ServerCommand and the other fields, not the message, so the next
            // reply is read only once the handler is done with these.
            SendEventToUIThread(TCPRECEIVEMESSAGE);
            replyHandled.waitOne();
        }
        catch (Exception ex)
        {
            final String error = ex.getMessage();
            runOnUiThread(new Runnable() { @Override public void run() { errorText.setText(error); } });
        }
    }
    //Generate TCP Packet, newline separated fields
    private String setFormatText(int MessageCommand, String deviceID, String paireEnable, String checkPinCode, String LEDMode, String ColorData, String ClientColorBarIndex, String SelectAllEnable, String selectedNum) {
       // Nine fields, each followed by a newline; for example command 12 from device "dev1" with
       // every other field "@FF" gives "12\ndev1\n@FF\n@FF\n@FF\n@FF\n@FF\n@FF\n@FF\n".
       String packet = MessageCommand +"\n" +deviceID + "\n" + paireEnable + "\n" + checkPinCode + "\n" + LEDMode + "\n" + ColorData + "\n" + ClientColorBarIndex + "\n" + SelectAllEnable + "\n"+selectedNum+"\n";
       return packet;
    }
    /*Destroy event*/
    @Override
    public void onDestroy()
    {
        // When client was never created there is neither a sender thread nor a connection to stop;
        // otherwise the sender is stopped before the connection is closed.
        if(client!=null) {
            StopTCPSendMessageThread();
            client.close();
        }
        super.onDestroy();
    }
    /**--Button Event by User, Change LED Mode, static, random, breathing etc--*/
    public void b909staticBtn_onClick(View v)
    {
        // Sets OnModeSelecting so the coming acknowledgement can open the colour page, then queues
        // two packets: an LED_REMOTE Color command here and, from SwitchLEDMode, an LED_SETTING
        // Color command. With the LED bar off nothing is sent and the click does nothing.
        try {
            if (Message.LEDbarEnable) {
                Message.currentWorkingStatus = Message.AppWorkingType.OnModeSelecting;
                String sendText = setFormatText(Message.LED_REMOTE, Build.DEVICE, "@FF", "@FF", String.valueOf((Message.LEDCmdType.Color.getValue())), "@FF", "@FF", "@FF", "@FF");
                SendMessageToServer(sendText);
                SwitchLEDMode(Message.LEDMode.Color, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }

    public void b909RandomBtnOnClick(View v)
    {
        try
        {
            // Same pattern as the other mode buttons: send the mode, lock the controls until an
            // acknowledgement, and start the alive check; nothing happens while the LED bar is
            // off.
            if(Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.Random, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909BreathingBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.Breath, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909MeteorBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.RGB_Meteor_shower, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909RainbowBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.Rainbow, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909MarqueeBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.RGB_Marquee, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909LightingBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.RGB_light, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909FlashingBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.Flashing, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909DFlashingBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.DoubleFlashing, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909PopOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.AudioPop, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909RapBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.AudioRap, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909JazzBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.AudioJazz, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909PlayBtnOnClick(View v) {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.AudioPlay, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909MovieBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.AudioMovie, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    public void b909UserDefineBtnOnClick(View v)
    {
        try {
            // UserDefine leaves every mode button unchecked; the same packet is also sent when the
            // user-define tab is opened.
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.UserDefine, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }

    public void b909WaterDropBtnOnClick(View v)
    {
        try {
            if (Message.LEDbarEnable) {
                SwitchLEDMode(Message.LEDMode.WaterDrop, false);
                SetButtonDisable();
                CheckServerRespone();
            }
        }
        catch (Exception ex)
        {

        }
    }
    // go back main page
    public void b909ColorSelecterBackBtn(View v)
    {

        // Tells the server the static page is closing, then brings back the main layout and
        // rebinds it through UpdateUI, which checks the Static button and restores the switch from
        // Message.LEDbarEnable. currentWorkingStatus stays OnStaticSetting, so acknowledgements do
        // not reopen the colour page until Static is clicked again.
        String sendText=setFormatText(Message.ClientStaticCloseCommand, Build.DEVICE, "@FF","@FF","@FF","@FF","@FF","@FF","@FF");
        SendMessageToServer(sendText);
        setContentView(R.layout.activity_b909_ledremote);
        UpdateUI();//Update the UI layout!!
    }

}

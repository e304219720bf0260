/*
 * Remote-controls an LED bar over TCP from an Android screen. onCreate builds the dialogs and
 * buttons, then a background thread creates the TCPClient for the "IP" extra, starts the send
 * thread and asks for a connection up to five times. Outgoing commands are newline-separated
 * fields from setFormatText. SendMessageToServer queues them in TCPSendText and wakes the send
 * thread through autoResetEvent. Incoming bytes are parsed into the Server* fields, and
 * ReceiveHandle is signalled; the receiving thread then blocks on replyHandled until the
 * main-thread handler has read those fields. Mode and switch clicks disable the buttons and start
 * a watchdog that posts CONNECTLOST if no acknowledgement arrives.
 */
package com.example.msiacb3.remotemysticlight;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.msiacb3.remotemysticlight.Helper.AutoResetEvent;
import com.example.msiacb3.remotemysticlight.RemoteLED.Message.AppWorkingType;
import com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDCmdType;
import com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDMode;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;

import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientCheckAliveCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientCheckConnectedCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientLEDSettingSingleCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientStaticCloseCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ClientStaticOpenCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ConvertType;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.CurrentLEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.FINISHACTIVITYMESSAGE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LED_ALIVE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LED_ALIVE_CHECKED;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LED_REMOTE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LED_SETTINGSINGLE;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDbarEnable;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.LoadLEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.SaveLEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerCheckConnectedACKCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerDisableRemoteCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.ServerLEDSettingACKCommand;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.SyncLEDMode;
import static com.example.msiacb3.remotemysticlight.RemoteLED.Message.currentWorkingStatus;

//
// 控制介面程式(Activity)。
//
public class LEDRemoteActivity extends AppCompatActivity
{
    // 處理背景訊號事件的使用者介面程式集——————————————————————————————————————————————————————————————————————————————

    // TCP的訊號監聽線程至介面線程訊號集。
    protected static final int TCPRECEIVEMESSAGE = 0x102;
    // 操作後伺服器未回應時的訊號。
    protected static final int CONNECTLOST = 0x106;
    // 連線視窗按下返回鍵時的訊號。
    protected static final int CONNECTMESSAGE = 0x104;
    // 伺服器幾次未回應時傳送的訊號集。
    protected static final int SERVERNOTRESPONED = 0x105;

    // 訊息傳送管理物件。
    private TCPClient client;

    // 使用者介面及訊息處理句柄集——————————————————————————————————————————————————————————————————

    // 處理背景事件並更新在UI介面上的事件回應物件。
    private Handler ReceiveHandle = new Handler()
    {
        // Runs on the main thread, because this Handler is built with the default looper while the
        // activity is being constructed; background threads reach it only through
        // SendEventToUIThread.
        @Override
        public void handleMessage(Message msg)
        {
            // msg.what holds one of the four codes declared above; any other value falls to
            // default and only reaches super.handleMessage.
            switch (msg.what)
            {
                // 收到伺服器的回應命令。
                case TCPRECEIVEMESSAGE:
                    // An exception thrown while a reply is handled becomes a toast, and control
                    // still reaches replyHandled.set() below, so the receive path is released
                    // either way.
                    try
                    {
                        // ServerCommand and the other Server* fields were written by
                        // analysisReceiveMessage, which waits on replyHandled until this switch
                        // ends, so the next reply cannot overwrite them mid-switch.
                        switch (ServerCommand)
                        {
                            // 配對確認。
                            case ServerCheckConnectedACKCommand:
                                // 表示已連線。
                                checkConnected = true;
                                // The connection dialog stays up for two more seconds after the
                                // acknowledgement, and the sleep happens on its own thread so the
                                // main thread is not held.
                                Thread connectDialogDismissThread = new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            Thread.sleep(2000);
                                            connetDialog.dismiss();
                                        }
                                        catch (Exception ex) {}
                                    }
                                });

                                // The handler goes straight on to adopt the server's LED mode and
                                // to resend it with startup=true, while the dismiss thread is
                                // still sleeping.
                                connectDialogDismissThread.start();

                                // 同步伺服器的LED模式。
                                SyncLEDMode(ServerLEDMode);

                                // 恢復LED狀態。
                                SwitchLEDMode(CurrentLEDMode, true);
                            break;
                            // 取得目前特效種類。
                            case LED_ALIVE:
                                // Answers the server's alive query with LED_ALIVE_CHECKED; every
                                // field after the device name is the "@FF" placeholder.
                                String sendText = setFormatText(LED_ALIVE_CHECKED, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                                SendMessageToServer(sendText);
                                break;
                            // 伺服器回應確認。
                            case ServerLEDSettingACKCommand:
                                // 報告伺服器已回應。
                                checkAlive = true;
                                // SetButtonEnable always re-enables the on/off switch, but it
                                // lifts the wait overlay and enables the mode buttons only while
                                // LEDbarEnable is true.
                                SetButtonEnable();

                                // Together these nested checks pass only in OnModeSelecting, which
                                // only staticBtnOnClick sets, and only when the saved mode is
                                // Color and the server's eleventh field parsed to false. For
                                // example, pressing the static button and then getting an ack with
                                // "false" in that field opens the single-color screen.
                                if(currentWorkingStatus != AppWorkingType.OnStartUp)
                                    if(currentWorkingStatus == AppWorkingType.OnModeSelecting)
                                        // 處理回應式的靜態色塊介面規則。
                                        if(CurrentLEDMode == LEDMode.Color && !LEDStaticEnable)
                                        {
                                            // 進入靜態色塊調整規則模式。
                                            setContentView(R.layout.activity_color_selecter_single);
                                            // Must follow setContentView, because UpdateColorBar
                                            // looks up the seek bar and color blocks in the layout
                                            // that was just set.
                                            UpdateColorBar();

                                            // Tells the server the static-color screen is open.
                                            // Moving the status to OnStaticSetting stops later
                                            // acks from entering this branch again.
                                            sendText = setFormatText(ClientStaticOpenCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                                            SendMessageToServer(sendText);
                                            currentWorkingStatus = AppWorkingType.OnStaticSetting;
                                        }
                                break;

                            // The server has ended remote control, so the shared status goes back
                            // to OnStartUp and the activity closes with FINISHACTIVITYMESSAGE as
                            // its result.
                            case ServerDisableRemoteCommand:
                                currentWorkingStatus = AppWorkingType.OnStartUp;
                                LEDRemoteActivity.this.setResult(FINISHACTIVITYMESSAGE);
                                LEDRemoteActivity.this.finish();
                                break;
                        }
                    }
                    catch (Exception ex)
                    {
                        // Error text shown to the user; the loop of replies goes on.
                        Toast.makeText(LEDRemoteActivity.this, "error" + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                // Releases analysisReceiveMessage, which waits on replyHandled after posting
                // TCPRECEIVEMESSAGE. This runs once for each such message, including after the
                // catch above.
                replyHandled.set();
                break;
                // 詢問是否離開。
                case CONNECTMESSAGE:
                    // Back pressed on the connection dialog opens the same exit confirmation as
                    // the close menu item. The popup layout is installed after show(), so it
                    // replaces the dialog's own content.
                    dialog.show();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setContentView(popuplayout);
                    break;
                // No ack came within the watchdog window: shows the not-responding text, then
                // after three seconds closes the client and finishes with FINISHACTIVITYMESSAGE.
                case CONNECTLOST:
                    ShowDialog(getResources().getString(R.string.PopMsgTitle), getResources().getString(R.string.PopMsgTextNotRespone));

                    Thread finishRemoteThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(3000);

                                if(client != null)
                                    client.close();

                                setResult(FINISHACTIVITYMESSAGE);
                                LEDRemoteActivity.this.finish();
                            }
                            catch (Exception ex){}
                        }
                    });
                    finishRemoteThread.start();
                    break;
                // The five startup connection requests went unanswered. The text of the connection
                // dialog opened by onCreate is changed in place, and the same three-second close
                // follows as for CONNECTLOST.
                case SERVERNOTRESPONED:
                    connectcontentView.setText(getResources().getString(R.string.PopMsgTextNotRespone));

                    Thread finishRemoteThread2 = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(3000);

                                if(client != null)
                                    client.close();

                                setResult(FINISHACTIVITYMESSAGE);
                                LEDRemoteActivity.this.finish();
                            }
                            catch (Exception ex){}
                        }
                    });
                    finishRemoteThread2.start();
                    break;
                default:
                    break;
            }
            // Passes the message on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    };

    // 使用者介面元件——————————————————————————————————————————————————————————————————————————————

    // 自訂的Toolbar。
    private Toolbar toolbar;

    // 彈出視窗。
    private Dialog dialog;
    // 是否要離開APP。
    private RelativeLayout popuplayout;
    // 靜態色塊按鈕。
    private RadioButton staticrbtn;
    // Audio模式按鈕。
    private RadioButton audiorbtn;
    // 呼吸燈模式按鈕。
    private RadioButton breathingrbtn;
    // 霓虹燈模式按鈕。
    private RadioButton gradientrbtn;
    // 色塊燈開關按鈕。
    private ToggleButton LEDSwitchBtn;
    // 環境色塊色彩拉桿。
    private SeekBar colorPicker;
    // 環境色塊顯示方塊。
    private ImageView colorImage1, colorImage2, colorImage3, colorImage4;
    // 環境色塊顯示方塊顏色。
    private int color1;
    // 提示等待伺服器回應訊息,防止連續點選事件觸發有錯誤提示。
    private ImageView waitRepeatPanel;

    // 連線狀態彈出視窗。
    private Dialog connetDialog;
    /**
     * Title and body views inside the pincodepopup layout; ShowDialog fills them and
     * SERVERNOTRESPONED rewrites the body.
     */
    private TextView connectTitle, connectcontentView;
    private RelativeLayout connectlayout;
    /**
     * Looked up once in onCreate from activity_ledremote; it receives parse errors and send-thread
     * stop errors.
     */
    private TextView errorText;

    // 全域變數宣告集——————————————————————————————————————————————————————————————————————————————————
    // TCP的傳送訊號命令的監聽線程。
    private Thread TCPSendMessageThread;
    // 默認開啟該線程。
    private boolean isRunning = true;
    // 預設等待訊號。
    private AutoResetEvent autoResetEvent = new AutoResetEvent(false);
    /**
     * Handshake between the receive path, which waits on it, and the TCPRECEIVEMESSAGE handler,
     * which sets it once it is done with the Server* fields.
     */
    private AutoResetEvent replyHandled = new AutoResetEvent(false);
    // 伺服器傳送而來字串命令。
    private String ServerAddress;
    private int ServerCommand;
    private String ServerID;
    private String ServerLEDType;
    private boolean ServerLEDEnable;
    private String ServerPinCode;
    private String ServerCheckPaired;
    private String ServerLEDMode;
    /**
     * Fed to Color.parseColor in UpdateColorBar, so before the color screen opens it must hold a
     * string that method accepts, such as "#00FF00".
     */
    private String ServerColorSetting;
    private boolean ServerSelectAll;
    // 伺服器控制的LEDBar索引值。
    private int ServerLEDBarIndex;
    // 傳送字串變數。
    private String TCPSendText;
    // 是否為靜態模式。
    private boolean LEDStaticEnable = true;    // 預設啟動此功能。
    //=============================================================================================

    // 環境色塊行為相關變數宣告——————————————————————————————————————————————————————————————————————————
    // 環境色塊色彩顯示資料。
    private Bitmap colorPickerGraph;

    // 是否已與伺服器完成連線。
    private boolean checkConnected = false;
    // 是否已要求取得目前顏色。
    private boolean isStartup = false;
    // 檢查是否接收伺服器cmd25訊號。
    private boolean checkAlive = false;

    //********************************事件監聽集************************************************************************
    // TCP監聽線程事件控制。
    private TCPClient.ITCPClientReport iTCPClient = new TCPClient.ITCPClientReport()
    {
        // Called by the TCPClient with each received buffer. Parse exceptions are swallowed here,
        // so they never propagate back into the client.
        @Override
        public void ReportDataReceived(byte[] _Data, int _DataLen) {
            try
            {
                // Blocks inside until the main-thread handler has processed this reply; see
                // replyHandled.
                analysisReceiveMessage(_Data, _DataLen);
            }
            catch (Exception ex){}
        }

        // Connection loss closes the screen directly, without the confirmation dialog.
        @Override
        public void ReportNetworkLost()
        {
            LEDRemoteActivity.this.setResult(FINISHACTIVITYMESSAGE);
            LEDRemoteActivity.this.finish();
        }
    };

    //*****************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // onCreate runs in order: layout, saved LED mode, slider bitmap, the two dialogs, the
        // buttons, and finally the background connection thread.
        super.onCreate(savedInstanceState);
        // Must come before UpdateUI, whose findViewById calls need this layout's views.
        setContentView(R.layout.activity_ledremote);

        // 載入已儲存的LED模式。
        LoadLEDMode(this);

        // 取得目前的顏色產生參考圖片。
        colorPickerGraph = BitmapFactory.decodeResource(getResources(), R.drawable.slider);

        // 宣告一個popup dialog且讓使用者選取，如是，則彈回到設定頁面。
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, because it becomes the dialog window's content each time the
        // exit confirmation is shown.
        popuplayout = (RelativeLayout) inflater.inflate(R.layout.activity_popup, null);
        // Created empty; show() is always followed by replacing the window content with
        // popuplayout.
        dialog = new AlertDialog.Builder(this).create();

        TextView titleView = popuplayout.findViewById(R.id.popupTitle);
        TextView contentView = popuplayout.findViewById(R.id.contentView);

        //用來顯示debug的文字
        errorText = findViewById(R.id.debugTextView);

        titleView.setText(getResources().getString(R.string.PopMsgWarningTitle));
        contentView.setText(getResources().getString(R.string.PopMsgWarningText));

        // "No" only closes the confirmation and keeps the remote screen.
        Button btnCancel = popuplayout.findViewById(R.id.popupNoBtn);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // "Yes" resets the shared working status to OnStartUp before finishing, so the status does
        // not carry over to the next screen.
        Button btnOK = popuplayout.findViewById(R.id.popupYesBtn);
        btnOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                currentWorkingStatus = AppWorkingType.OnStartUp;
                setResult(FINISHACTIVITYMESSAGE);
                LEDRemoteActivity.this.finish();
                dialog.dismiss();
            }
        });

        // 通知dialog。
        connectlayout = (RelativeLayout) inflater.inflate(R.layout.pincodepopup, null);
        connectTitle = connectlayout.findViewById(R.id.popupTitle);
        connectcontentView = connectlayout.findViewById(R.id.contentView);
        connetDialog = new AlertDialog.Builder(this).create();
        connetDialog.setCanceledOnTouchOutside(false); //當點選外面的區域不會dialog 不會消失
        // Back inside the connection dialog posts CONNECTMESSAGE to open the exit confirmation.
        // Returning false leaves the key unconsumed, so the dialog's own Back handling still runs.
        connetDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event)
            {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                    SendEventToUIThread(CONNECTMESSAGE);

                return false;
            }
        });

        // Any failure during UI setup or thread start is shown as a toast instead of ending
        // onCreate abruptly.
        try
        {
            // 初始化介面並依燈條狀態設定按鈕。
            UpdateUI();
            // Runs after UpdateUI has fetched the radio buttons; greys them out when the saved bar
            // state is off.
            UpdateUI_Btn(LEDbarEnable);

            // TCP初始設定。
            Thread remoteTCPThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The server address comes only from the "IP" extra of the launching intent.
                    Intent intent = getIntent();
                    ServerAddress= intent.getStringExtra("IP");

                    // 建立TCP Client服務。
                    client = new TCPClient(iTCPClient);
                    // The client is created and started on this background thread, not on the main
                    // thread.
                    client.Start(ServerAddress);

                    // 開始傳送線程。
                    TCPSendMessageThreadStart();

                    // 以0.5秒為週期向伺服器要求連線，最多五次。
                    for(int i=0;i<5;i++)
                    {
                        // Each pass sends a connection check and sleeps 500 ms, so five passes
                        // wait about 2.5 seconds. checkConnected is set by the handler when
                        // ServerCheckConnectedACKCommand arrives, and that ends the loop early.
                        try
                        {
                            if(checkConnected)
                                break;

                            String sendText = setFormatText(ClientCheckConnectedCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                            SendMessageToServer(sendText);
                            Thread.sleep(500);
                        }
                        catch (Exception ex)
                        {
                        }
                    }

                    // Reached with checkConnected still false only after all five tries went
                    // unanswered.
                    if(!checkConnected)
                        SendEventToUIThread(SERVERNOTRESPONED);
                }
            });

            // Started before the dialog below is shown, so the requests run while the switch-page
            // message is visible.
            remoteTCPThread.start();

            // The ack handler dismisses this dialog two seconds after the connection is confirmed.
            ShowDialog(getResources().getString(R.string.PopMsgTitle), getResources().getString(R.string.PopMsgSwitchPageText));
        }
        catch (Exception ex)
        {
            // Shows the exception message; the activity stays open.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the two text views before show() and then installs connectlayout as the window
     * content, so each call reuses the same dialog and views.
     */
    private void ShowDialog(String title, String context)
    {
        connectTitle.setText(title);
        connectcontentView.setText(context);
        connetDialog.show();
        connetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        connetDialog.getWindow().setContentView(connectlayout);
    }

    /**
     * Adds the ledremote menu to the toolbar that UpdateUI set as the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ledremote, menu);
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The close item opens the same exit confirmation used by Back.
        if(item.getItemId() == R.id.closeBtn)
        {
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setContentView(popuplayout);
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
    //*****************************************************************************************************************
    public void staticBtnOnClick(View view)
    {
        try
        {
            // Mode clicks do nothing while the LED bar is switched off.
            if(LEDbarEnable)
            {
                // 設定為模式選擇狀態。
                currentWorkingStatus = AppWorkingType.OnModeSelecting;

                // 先傳送模式是否改變的命令字串。
                String sendText = setFormatText(
                        LED_REMOTE,
                        Build.DEVICE,
                        "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                        "@FF",
                        String.valueOf(LEDCmdType.Color.getValue()),
                        "@FF",
                        "@FF",
                        "@FF");

                // The static button sends two commands: this LED_REMOTE/Color one, then
                // SwitchLEDMode(Color, false) sends LED_SETTINGSINGLE. If the send thread has not
                // drained yet, both go out in one write.
                SendMessageToServer(sendText);

                // 若模式改變，本地端也必須所有變色。
                SwitchLEDMode(LEDMode.Color, false);

                // 設定按鈕至不可使用狀態。
                SetButtonDisable();
                // 檢查伺服器特效儲存訊號，如無回應則發出連線中斷訊號，並回到預設狀況。
                CheckServerRespone();
            }
        }
        catch (Exception ex){}
    }
    //*****************************************************************************************************************
    public void audioBtnOnClick(View view)
    {
        try
        {
            // Unlike the static button, this leaves currentWorkingStatus unchanged, so the ack
            // only re-enables the buttons and opens no color screen.
            if(LEDbarEnable)
            {
                // 若模式改變，本地端也必須所有變色。
                SwitchLEDMode(LEDMode.Audio, false);

                // 設定按鈕至不可使用狀態。
                SetButtonDisable();

                // 檢查伺服器特效儲存訊號，如無回應則發出連線中斷訊號，並回到預設狀況。
                CheckServerRespone();
            }
        }
        catch (Exception ex){}
    }
    //*****************************************************************************************************************
    public void breathingBtnOnClick(View view)
    {
        try
        {
            // Same flow as the audio button, with the Breath mode.
            if(LEDbarEnable)
            {
                // 若模式改變，本地端也必須所有變色。
                SwitchLEDMode(LEDMode.Breath, false);

                // 設定按鈕至不可使用狀態。
                SetButtonDisable();

                // 檢查伺服器特效儲存訊號，如無回應則發出連線中斷訊號，並回到預設狀況。
                CheckServerRespone();
            }
        }
        catch (Exception ex){}
    }
    //*****************************************************************************************************************
    public void gradientOnClick(View view)
    {
        try
        {
            // Same flow as the audio button, with the GradientColor mode.
            if(LEDbarEnable)
            {
                // 若模式改變，本地端也必須所有變色
                SwitchLEDMode(LEDMode.GradientColor, false);

                // 設定按鈕至不可使用狀態。
                SetButtonDisable();

                // 檢查伺服器特效儲存訊號，如無回應則發出連線中斷訊號，並回到預設狀況。
                CheckServerRespone();
            }
        }
        catch (Exception ex){}
    }
    //*****************************************************************************************************************
    public void SwitchLEDMode(LEDMode mode, boolean startup)
    {
        // Checks the radio button for the mode, unchecks the other three, builds one command and
        // sends it. With the bar off, the command is replaced by LEDBarTurnOff and the mode is not
        // saved. For example, Breath with the bar off sends LEDBarTurnOff and leaves
        // CurrentLEDMode as it was.
        try
        {
            // 進行相關模式調整。
            String sendText = "";
            // A null mode throws NullPointerException in this switch, which the catch below turns
            // into a toast.
            switch (mode)
            {
                // Only Color uses the startup flag: true (from the connection ack) sends
                // LED_REMOTE, false (from the static button) sends LED_SETTINGSINGLE.
                case Color:
                    staticrbtn.setChecked(true);

                    // 如啟動為開機運作。
                    if(startup)
                        sendText = setFormatText(
                                LED_REMOTE,
                                Build.DEVICE,
                                "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                                "@FF",
                                String.valueOf(LEDCmdType.Color.getValue()),
                                "@FF",
                                "@FF",
                                "@FF");
                    else
                        // 僅改變模式。
                        sendText = setFormatText(
                                LED_SETTINGSINGLE,
                                Build.DEVICE,
                                "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                                "@FF",
                                String.valueOf(LEDCmdType.Color.getValue()),
                                "@FF",
                                "@FF",
                                "@FF");

                    // Keeps exactly one of the four mode buttons checked.
                    audiorbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    gradientrbtn.setChecked(false);
                break;

                case GradientColor:
                    gradientrbtn.setChecked(true);
                    sendText = setFormatText(
                        LED_REMOTE,
                        Build.DEVICE,
                        "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                        "@FF",
                        String.valueOf(LEDCmdType.GradientColor.getValue()),
                        "@FF",
                        "@FF",
                        "@FF");

                    staticrbtn.setChecked(false);
                    audiorbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                break;

                case Audio:
                    audiorbtn.setChecked(true);
                    sendText = setFormatText(
                        LED_REMOTE,
                        Build.DEVICE,
                        "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                        "@FF",
                        String.valueOf(LEDCmdType.Audio.getValue()),
                        "@FF",
                        "@FF",
                        "@FF");

                    staticrbtn.setChecked(false);
                    breathingrbtn.setChecked(false);
                    gradientrbtn.setChecked(false);
                break;

                case Breath:
                    breathingrbtn.setChecked(true);
                    sendText = setFormatText(
                        LED_REMOTE,
                        Build.DEVICE,
                        "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                        "@FF",
                        String.valueOf(LEDCmdType.Breath.getValue()),
                        "@FF",
                        "@FF",
                        "@FF");

                    staticrbtn.setChecked(false);
                    audiorbtn.setChecked(false);
                    gradientrbtn.setChecked(false);
                break;
            }

            // 燈條關閉時。
            if(!LEDbarEnable)
                // 要停止燈條。
                sendText = setFormatText(
                        LED_REMOTE,
                        Build.DEVICE,
                        "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                        "@FF",
                        String.valueOf(LEDCmdType.LEDBarTurnOff.getValue()),
                        "@FF",
                        "@FF",
                        "@FF");

            // The final command goes through the same connected-only queue as all other sends.
            SendMessageToServer(sendText);

            // 燈條開啟時才記錄模式。
                if(LEDbarEnable)
                {
                    // 記錄同步記憶資料。
                    CurrentLEDMode = mode;
                    // Persists the mode that LoadLEDMode restores in onCreate and that the on/off
                    // switch resends through ConvertType.
                    SaveLEDMode(this);
                }
        }
        catch (Exception ex)
        {
            // The "Switch: " prefix marks errors coming from this method.
            Toast.makeText(this, "Switch: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // TCP傳送命令、接收處理線程程式集--------------------------------------------------------------------
    // TCP連線後開始於背景等待，收到訊號即傳送命令。
    private void TCPSendMessageThreadStart()
    {
        // The single consumer of TCPSendText. Because only this thread calls client.Write, writes
        // never interleave.
        TCPSendMessageThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // 啟動旗標已開啟就繼續監聽，關閉即停止服務。
                    while (isRunning)
                    {
                        // 給AutoResetEvent訊號設定開始處理的命令。
                        autoResetEvent.waitOne();
                        // Each wake writes and clears all that TCPSendText holds at that moment.
                        String text;
                        // The take-and-clear is done under the same lock SendMessageToServer
                        // appends under, so a text added during a write goes into the next batch
                        // instead of being lost.
                        synchronized (autoResetEvent) { text = TCPSendText; TCPSendText = null; }
                        // The write happens outside the lock, so callers of SendMessageToServer
                        // are not held up by the network.
                        if (text != null) client.Write(text.getBytes());
                    }
                }
                catch (Exception ex){}
            }
        });

        // Started from onCreate's connection thread right after client.Start.
        TCPSendMessageThread.start();
    }

    // 傳送命令至伺服器。
    private void SendMessageToServer(String text)
    {
        // When the client reports no connection, the text is dropped without error and nothing is
        // queued for later. A text not yet written is kept, and the new one is added to it.
        if(client.GetTCPConnectedStatus() == true)
        {
            // Example: if two commands are queued before the thread wakes, TCPSendText becomes the
            // first text followed by the second, and one write sends both in order, each ending
            // with its own "@FF" line.
            synchronized (autoResetEvent) { TCPSendText = TCPSendText == null ? text : TCPSendText + text; }

            // 發送命令訊號，通知傳送線程。
            autoResetEvent.set();
        }
    }

    // 當退出時旗標從true改為false，結束TCP訊號監聽線程。
    private void StopTCPSendMessageThread()
    {
        // 取消TCP訊號監聽線程。
        try
        {
            // isRunning is cleared first, so the loop condition ends the thread once it returns
            // from waitOne. interrupt() is also sent while the thread is alive.
            isRunning = false;
            if(TCPSendMessageThread.isAlive())
            {
                TCPSendMessageThread.interrupt();
                TCPSendMessageThread = null;
            }
        }
        catch (Exception ex)
        {
            // Shown on the debug view rather than thrown.
            errorText.setText("Thread: " + ex.getMessage());
        }
    }

    // 檢查與伺服器的連線，每0.5秒做一次，最多連續五次。
    private void CheckConnectAlive()
    {
        // The flag is cleared before the thread starts, so an ack left over from earlier cannot
        // end the new checks.
        checkConnected = false;   // 先重置該項目。
        Thread checkAliveThread= new Thread(new Runnable()
        {
            public void run()
            {
                // 每0.5秒傳送cmd16至伺服器。
                for(int i=0;i<5;i++)
                    try
                    {
                        // This loop sleeps before sending and the onCreate loop sleeps after, so
                        // here the first request goes out after 500 ms.
                        Thread.sleep(500);

                        // 當目前連線狀態正常即中斷運作。
                        if(checkConnected)
                            break;

                        // Same request as the startup loop, dropped by SendMessageToServer if the
                        // client reports no connection.
                        String sendText = setFormatText(ClientCheckConnectedCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                        SendMessageToServer(sendText);
                    }
                    catch (Exception ex){}
            }
        });

        // 開始傳送ping訊號。
        checkAliveThread.start();
    }

    // 等待伺服器回應該作業程式，如無回應則發出連線中斷訊號並回到預設狀態。
    private void CheckServerRespone()
    {
        // Each call clears the one shared flag and starts a new thread, so threads from earlier
        // clicks also end once any ack sets checkAlive.
        checkAlive = false;     // 清空該訊號旗標。
        Thread CheckServerThread = new Thread(new Runnable()
        {
            public void run()
            {
                // 每3秒傳送一次cmd7，最多三次。
                for(int i=0;i<3;i++)
                    try
                    {
                        // 當目前連線狀態正常即中斷運作。
                        if(checkAlive)
                            break;

                        // The checks run at 0, 3 and 6 seconds, with a last test at 9 seconds. For
                        // example, an ack at 4 seconds ends the loop at 6 seconds with no
                        // CONNECTLOST; no ack within 9 seconds posts CONNECTLOST unless the
                        // activity is already finishing.
                        String sendText = setFormatText(ClientCheckAliveCommand, Build.DEVICE, "@FF", "@FF", "@FF", "@FF", "@FF", "@FF");
                        SendMessageToServer(sendText);

                        // Interruptions and send errors are swallowed inside the loop, so each
                        // pass still counts toward the three.
                        Thread.sleep(3000);
                    }
                    catch (Exception ex){}

                // 時間過了即通知用戶連線中斷。
                if(!checkAlive && !isFinishing())
                    SendEventToUIThread(CONNECTLOST);
            }
        });

        // 開始傳送ping訊號。
        CheckServerThread.start();
    }
    //
    // 按下返回鍵時詢問是否離開。
    //*****************************************************************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back never closes the screen directly; it opens the confirmation, and returning true
        // consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setContentView(popuplayout);
            return true;
        }

        // Other keys keep their default behavior.
        return super.onKeyDown(keyCode, event);
    }
    //*****************************************************************************************************************
    // 更新按鈕ID的狀態。
    private void UpdateUI_Btn(boolean isEnable)
    {
        // Enables or disables the four mode buttons and sets their opacity to 1.0 or 0.3. The
        // on/off switch and the wait overlay are left untouched.
        staticrbtn.setEnabled(isEnable);
        audiorbtn.setEnabled(isEnable);
        breathingrbtn.setEnabled(isEnable);
        gradientrbtn.setEnabled(isEnable);

        if(isEnable)
        {
            staticrbtn.setAlpha(1.0f);
            audiorbtn.setAlpha(1.0f);
            breathingrbtn.setAlpha(1.0f);
            gradientrbtn.setAlpha(1.0f);
        }
        else
        {
            staticrbtn.setAlpha(0.3f);
            audiorbtn.setAlpha(0.3f);
            breathingrbtn.setAlpha(0.3f);
            gradientrbtn.setAlpha(0.3f);
        }
    }
    //
    // 傳送取得當前顏色指令。
    private void GetCurrentColor()
    {
        // Sets isStartup and sends the same LED_SETTINGSINGLE/Color command that
        // SwitchLEDMode(Color, false) builds.
        isStartup = true;
        String sendText = setFormatText(LED_SETTINGSINGLE, Build.DEVICE, "@FF", "@FF", String.valueOf(LEDCmdType.Color.getValue()), "@FF", "@FF", "@FF");
        SendMessageToServer(sendText);
    }
    //*****************************************************************************************************************
    private void UpdateUI()
    {
        // 自訂的Toolbar。
        toolbar = findViewById(R.id.toolbar);
        // 將預設的title設置空白。
        toolbar.setTitle("");
        // Makes this toolbar the action bar, so onCreateOptionsMenu's close item appears on it.
        setSupportActionBar(toolbar);

        // 取得各按鈕參考。
        staticrbtn = findViewById(R.id.staticBtn);
        // These references are looked up in the current layout. UpdateUI runs again after the
        // color screen is left, so they point at the re-created views.
        audiorbtn = findViewById(R.id.audioBtn);
        breathingrbtn = findViewById(R.id.breathingBtn);
        gradientrbtn = findViewById(R.id.gradientBtn);
        waitRepeatPanel = findViewById(R.id.waitAckPanel);

        LEDSwitchBtn = findViewById(R.id.ledEnaableBtn);
        // Each toggle sets the shared LEDbarEnable, sends the on or off command, locks the buttons
        // and starts the ack watchdog.
        LEDSwitchBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String sendText;
                    // isChecked() already shows the state after this click toggled the button.
                    if(LEDSwitchBtn.isChecked())
                    {
                        LEDbarEnable = true;
                        // Turning the bar on resends the saved mode, mapped by ConvertType to its
                        // command type.
                        LEDCmdType ledTypeMessage = ConvertType(CurrentLEDMode);
                        sendText = setFormatText(
                                LED_REMOTE,
                                Build.DEVICE,
                                "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                                "@FF",
                                String.valueOf(ledTypeMessage.getValue()),
                                "@FF",
                                "@FF",
                                "@FF");
                            // Restores the mode buttons' opacity; SetButtonDisable then disables
                            // them until the server acknowledges.
                            UpdateUI_Btn(true);
                            // *** 設定按鈕至不可使用狀態。***
                            SetButtonDisable();

                    }
                    else
                    {
                        // Turning off sends LEDBarTurnOff and dims the mode buttons. After the
                        // ack, SetButtonEnable leaves them disabled because LEDbarEnable is now
                        // false.
                        LEDbarEnable = false;
                        sendText = setFormatText(
                                LED_REMOTE,
                                Build.DEVICE,
                                "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
                                "@FF",
                                String.valueOf(LEDCmdType.LEDBarTurnOff.getValue()),
                                "@FF",
                                "@FF",
                                "@FF");
                            UpdateUI_Btn(false);
                            // *** 設定按鈕至不可使用狀態。***
                            SetButtonDisable();
                    }

                    // Reached by both branches with the command built above.
                    SendMessageToServer(sendText);

                    // 檢查伺服器特效儲存訊號，如無回應則發出連線中斷訊號，並回到預設狀況。
                    CheckServerRespone();
                }
                catch (Exception ex){}
            }
        });
        // Shows the stored bar state without sending anything; the listener runs only on user
        // clicks.
        LEDSwitchBtn.setChecked(LEDbarEnable);

        // 預設一開始勾選為 Static按鈕。
        staticrbtn.setChecked(true);
    }
    //*****************************************************************************************************************
    // 更新色彩顯示列方塊顏色，進入靜態色塊調整介面時運作。
    private void UpdateColorBar()
    {
        // 取得各項色彩ID控制元件。
        colorPicker = findViewById(R.id.singleseekBar);
        // Taken from activity_color_selecter_single, which the ack handler set just before this
        // call.
        colorImage1 = findViewById(R.id.singleImage1);
        colorImage2 = findViewById(R.id.singleImage2);
        colorImage3 = findViewById(R.id.singleImage3);
        colorImage4 = findViewById(R.id.singleImage4);

        // 同步伺服器色塊資訊。
        setAllBarColor(Color.parseColor(ServerColorSetting));
        // The colors and the slider position are set before the listener is attached below, so
        // this setProgress does not trigger SetBarColor or SendColorData.
        setSeekBarIndex(Color.parseColor(ServerColorSetting));

        try
        {
            // 附加取得拉動色彩桿事件方法。
            colorPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // While dragging, only the local color blocks change; nothing is sent.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // 顯示色彩拉動桿顏色用。
                    SetBarColor(progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    // One command goes out when the finger lifts, carrying the color and position
                    // at that moment.
                    try
                    {
                        SendColorData();
                    }
                    catch (Exception ex){}
                }
            });
        }
        catch (Exception ex){}
    }
    //
    // 依拉桿位置取得對應顏色並套用。
    private void SetBarColor(int index)
    {
        // Treats progress as a percentage of the slider bitmap's width and samples the pixel on
        // its middle row. Example: a 500 px wide bitmap and progress 40 give px = 5.0 × 40 = 200.
        int pixel;
        try
        {
            // 預設以百分比找回圖片上對應點的顏色原始資料。
            double px = colorPickerGraph.getWidth() / 100.0;

            px *= index;
            // Keeps x inside the bitmap. At progress 100 with width 500, px = 500 becomes 499,
            // because getPixel needs x below the width.
            if(px < 0)
                px = 0;
            else if(px >= colorPickerGraph.getWidth())
                px = colorPickerGraph.getWidth() - 1;

            // The sampled pixel becomes the color of all four blocks and, through color1, the
            // color that SendColorData sends.
            pixel = colorPickerGraph.getPixel((int)px, colorPickerGraph.getHeight() / 2);

            // 設定全部Bar的顏色。
            setAllBarColor(pixel);
        }
        catch (Exception ex)
        {
            // Failures are swallowed and the blocks keep their previous color.
            ex.getMessage();
        }
    }
    //
    // 依伺服器索引值設定 SeekBar的指示位置。
    private void setSeekBarIndex(int color)
    {
        // The slider position comes from ServerLEDBarIndex; the color argument is not read.
        colorPicker.setProgress(ServerLEDBarIndex);
    }
    //
    // 將所有Bar顯示的色彩至改變成新立即性顏色(pixel)。
    private void setAllBarColor(int pixel)
    {
        // Rebuilding the color with Color.rgb drops any alpha, so the blocks are drawn fully
        // opaque.
        colorImage1.setBackgroundColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
        colorImage2.setBackgroundColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
        colorImage3.setBackgroundColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
        colorImage4.setBackgroundColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
        // Stored for SendColorData, which formats only its RGB part.
        color1 = Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
    }
    //
    // 送出顏色負載資料至伺服器端服務。
    private void SendColorData()
    {
        // Saves the slider position so the next command and a later reopening of the color screen
        // use it. The color is masked to 24 bits and written as six uppercase hex digits; for
        // example, 0xFFFF8000 becomes "#FF8000".
        ServerLEDBarIndex = colorPicker.getProgress();

        // 將Color值轉換為字串以便能加入字串命令。
        String currentColorData = String.format("#%06X", (0xFFFFFF & color1));

        // Sends the color command, the hex color and the slider index in the sixth and seventh
        // fields.
        String sendText = setFormatText(
            ClientLEDSettingSingleCommand,
            Build.DEVICE,
            "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
            "@FF",
            String.valueOf(LEDCmdType.Color.getValue()),
            currentColorData,
            String.valueOf(ServerLEDBarIndex),
            "@FF");

        SendMessageToServer(sendText);
    }

    //
    // 送出訊號至UI背景程式集操作UI介面。
    private void SendEventToUIThread(int dataCase)
    {
        // Carries only the code in what, because the handler reads the data from the Server*
        // fields. Any thread may call this; the handler always runs on the main thread.
        Message message = new Message();
        message.what = dataCase;		 //send message
        // Queued, not run inline, so a background caller returns before the UI changes.
        ReceiveHandle.sendMessage(message);
    }

    //
    // 離開時關閉傳送線程及連線。
    //*****************************************************************************************************************
    @Override
    public void onDestroy() {

        // Only when a client exists: the send thread is stopped first, then the connection is
        // closed.
        if(client != null)
        {
            StopTCPSendMessageThread();
            client.close();
        }
        super.onDestroy();
    }
    //*****************************************************************************************************************
    //
    // 環境單色bar回上層按鈕，回到接聽監聽模式。
    public void colorbarSingleBackOnClick(View view)
    {
        // 通知伺服器回到判斷狀態。
        String sendText = setFormatText(
            ClientStaticCloseCommand,
            Build.DEVICE,
            "@FF",           // 判斷是否配對錯誤用的，在此命令無作用。
            "@FF",
            "@FF",
            "@FF",
            "@FF",
            "@FF");

        // Tells the server the static-color screen is closing, before the layout is swapped back.
        SendMessageToServer(sendText);

        // 改變layout至監聽介面。
        setContentView(R.layout.activity_ledremote);
        // Needed because the earlier button and toolbar references belonged to the layout that the
        // color screen replaced.
        UpdateUI();
    }

    // 設定按鈕至不可使用狀態。
    private void SetButtonDisable()
    {
        // 顯示不可點選按紐用。
        waitRepeatPanel.setVisibility(View.VISIBLE);
        // Shows the overlay and disables all five controls. Only the switch is dimmed; the mode
        // buttons keep their current opacity.
        staticrbtn.setEnabled(false);
        audiorbtn.setEnabled(false);
        breathingrbtn.setEnabled(false);
        gradientrbtn.setEnabled(false);
        LEDSwitchBtn.setEnabled(false);
        LEDSwitchBtn.setAlpha(0.3f);
    }
    //
    // 設定按鈕至可使用狀態。
    private void SetButtonEnable()
    {
        // 燈條開啟時才隱藏等待面板並啟用模式按鈕。
        if(LEDbarEnable)
        {
            // With the bar off, the overlay stays visible and the mode buttons stay disabled; only
            // the switch below comes back.
            waitRepeatPanel.setVisibility(View.INVISIBLE);
            staticrbtn.setEnabled(true);
            audiorbtn.setEnabled(true);
            breathingrbtn.setEnabled(true);
            gradientrbtn.setEnabled(true);
        }

        // The switch is re-enabled in every case, so the bar can always be turned back on.
        LEDSwitchBtn.setEnabled(true);
        LEDSwitchBtn.setAlpha(1.0f);
    }
    //
    // 解析伺服器端傳來的字串。
    private void analysisReceiveMessage(byte[] _Data, int _DataLen)
    {
        // Any exception, such as an out-of-range index or a bad number, goes to the catch below.
        // In that case no TCPRECEIVEMESSAGE is posted and no wait happens.
        try
        {
            // make final TCP packet string data.
            final String[] analysisData = new String(_Data, 0, _DataLen,"UTF-8").split("\n");

            // 檢查收到命令字串是否為正常字串。
            boolean checkDataModule = true;
            int dataCount = analysisData.length;

            for (int i = 0; i <= dataCount; i++) {
                switch (i) {
                    case 0:
                        if (analysisData[0].equals("@FF"))
                            checkDataModule = false;
                        break;
                }
            }

            // 依序取出非空白(@FF)的欄位資料。
            if (!analysisData[0].equals("@FF"))
                ServerCommand = Integer.parseInt(analysisData[0]);
            // Indices 0 to 10 are read, so a reply needs at least eleven lines. split drops
            // trailing empty strings, so a shorter reply throws and is shown as an error.
            if (!analysisData[1].equals("@FF"))
                ServerID = analysisData[1];
            if (!analysisData[2].equals("@FF"))
                ServerLEDType = analysisData[2];
            // Boolean.valueOf gives true only for "true", ignoring case; any other text, such as
            // "1", gives false.
            if (!analysisData[3].equals("@FF"))
                ServerLEDEnable = Boolean.valueOf(analysisData[3]);
            if (!analysisData[4].equals("@FF"))
                ServerPinCode = analysisData[4];
            if (!analysisData[5].equals("@FF"))
                ServerCheckPaired = analysisData[5];
            if (!analysisData[6].equals("@FF"))
                ServerColorSetting = analysisData[6];
            if (!analysisData[7].equals("@FF"))
                ServerLEDMode = analysisData[7];
            if (!analysisData[8].equals("@FF"))
                ServerSelectAll = Boolean.valueOf(analysisData[8]);
            // Integer.valueOf throws on non-numeric text, which ends the parse before
            // LEDStaticEnable is read.
            if (!analysisData[9].equals("@FF"))
                ServerLEDBarIndex = Integer.valueOf(analysisData[9]);
            if (!analysisData[10].equals("@FF"))
                LEDStaticEnable = Boolean.valueOf(analysisData[10]);

            // The fields above are read later by the handler on the main thread, not passed along
            // with the message, so the next reply waits until the handler is done.
            SendEventToUIThread(TCPRECEIVEMESSAGE);
            // Holds this caller until the handler calls replyHandled.set(), so the Server* fields
            // stay as written while the handler reads them.
            replyHandled.waitOne();
        }
        catch (Exception ex)
        {
            // The message is copied into a final local so the Runnable can use it; the view update
            // is posted to the main thread.
            final String error = ex.getMessage();
            runOnUiThread(new Runnable() { @Override public void run() { errorText.setText(error); } });
        }
    }

    // 依據輸入包含資料產生命令資料字串。
    private String setFormatText(int MessageCommand, String deviceID, String paireEnable
            , String checkPinCode, String LEDMode, String ColorData
            , String ClientColorBarIndex, String SelectAllEnable)
    {
        // Builds nine newline-terminated lines: the command number, the device name, the six given
        // fields, and a closing "@FF" line. Replies are parsed with a different layout of at least
        // eleven fields.
        String formatText = MessageCommand + "\n"
                + deviceID + "\n"
                + paireEnable + "\n"
                + checkPinCode + "\n"
                + LEDMode + "\n"
                + ColorData + "\n"
                + ClientColorBarIndex + "\n"
                + SelectAllEnable + "\n"
                + "@FF\n";   // 結束字串命令。

        // Every field, including the last, ends with "\n", so several commands joined by
        // SendMessageToServer stay separable line by line.
        return  formatText;
    }
}

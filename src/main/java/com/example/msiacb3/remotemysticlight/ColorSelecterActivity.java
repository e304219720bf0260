/*
 * Lets the user pick colors for six LED bars from a gradient slider image, and keeps each bar's
 * "#RRGGBB" value in the static map Message.ColorBarList under keys "1" to "6". onCreate seeds
 * that map from the comma-separated "Color" intent extra and paints the bars through updateUI. A
 * server LED-setting packet can overwrite the same six keys. Moving the seek bar samples a pixel
 * from the slider bitmap and writes it to the bar chosen by selectedBtn, or to all six when
 * select-all is checked. Each slider change updates the bar image, its radio button and its map
 * entry together.
 */
package com.example.msiacb3.remotemysticlight;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.example.msiacb3.remotemysticlight.RemoteLED.Message;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;

import java.util.Iterator;

public class ColorSelecterActivity extends AppCompatActivity {
    private SeekBar colorPicker;
    private Bitmap colorPickerGraph;
    private ImageView colorImage1, colorImage2, colorImage3, colorImage4, colorImage5, colorImage6;
    private RadioButton radioBtn1, radioBtn2, radioBtn3, radioBtn4, radioBtn5, radioBtn6;
    private CheckBox selectAllBtn;
    /**
     * Key of the bar the slider edits when select-all is off. It starts at "1" to match radioBtn1
     * being checked in onCreate, and is then set from the clicked button's tag.
     */
    private String selectedBtn= "1";
    private TCPClient client;
    private String ServerAddress;
    /**
     * Message.what code that ReceiveHandle answers by refreshing the bars from the map.
     */
    protected static final int UIUPDATE=0x101;

    /**
     * TCPClient callbacks: this one parses color packets and closes the screen when the connection
     * drops.
     */
    private TCPClient.ITCPClientReport iTCPClient = new TCPClient.ITCPClientReport() {
        @Override
        public void ReportDataReceived(byte[] buffer, int size) {
            try {
                String ReceivedMessage = new String(buffer, 0, size, "UTF-8");
                String[] AnalysisMessage = ReceivedMessage.split("\n");
                // A non-numeric first line, fewer than four lines or fewer than six colors throws,
                // and the catch below ignores it. Keys written before the throw keep their new
                // values.
                if(Integer.parseInt(AnalysisMessage[0]) == Message.ServerLEDSettingCommand) {
                    String[] ColorData = AnalysisMessage[3].split(",");
                    if (Message.ColorBarList.containsKey("1")) {
                        Message.ColorBarList.remove("1");
                    }
                    Message.ColorBarList.put("1", ColorData[0]);
                    if (Message.ColorBarList.containsKey("2")) {
                        Message.ColorBarList.remove("2");
                    }
                    Message.ColorBarList.put("2", ColorData[1]);
                    if (Message.ColorBarList.containsKey("3")) {
                        Message.ColorBarList.remove("3");
                    }
                    Message.ColorBarList.put("3", ColorData[2]);
                    if (Message.ColorBarList.containsKey("4")) {
                        Message.ColorBarList.remove("4");
                    }
                    Message.ColorBarList.put("4", ColorData[3]);
                    if (Message.ColorBarList.containsKey("5")) {
                        Message.ColorBarList.remove("5");
                    }
                    Message.ColorBarList.put("5", ColorData[4]);
                    if (Message.ColorBarList.containsKey("6")) {
                        Message.ColorBarList.remove("6");
                    }
                    Message.ColorBarList.put("6", ColorData[5]);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void ReportNetworkLost() {
            // Losing the connection ends the activity.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_selecter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Slider gradient image. SetBarColor and setSeekBarIndex read its middle row, so it must
        // be decoded before any listener runs.
        colorPickerGraph = BitmapFactory.decodeResource(getResources(), R.mipmap.slider);
        colorPicker = findViewById(R.id.seekBar);
        colorImage1 = findViewById(R.id.colorbarImage1);
        colorImage2 = findViewById(R.id.colorbarImage2);
        colorImage3 = findViewById(R.id.colorbarImage3);
        colorImage4 = findViewById(R.id.colorbarImage4);
        colorImage5 = findViewById(R.id.colorbarImage5);
        colorImage6 = findViewById(R.id.colorbarImage6);
        radioBtn1 = findViewById(R.id.radiobtn1);
        radioBtn2 = findViewById(R.id.radiobtn2);
        radioBtn3 = findViewById(R.id.radiobtn3);
        radioBtn4 = findViewById(R.id.radiobtn4);
        radioBtn5 = findViewById(R.id.radiobtn5);
        radioBtn6 = findViewById(R.id.radiobtn6);
        selectAllBtn = findViewById(R.id.colorbarAllBtn);


        int x = colorPickerGraph.getWidth() / 100 * 1;
        int y = colorPickerGraph.getHeight() / 2;
        int pixel = colorPickerGraph.getPixel(x, y);
        int color = Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
        try {
            // Expects six colors separated by commas, each in a form Color.parseColor accepts. A
            // missing extra makes split throw on null. Fewer than six entries throws after the
            // earlier keys are already replaced. Either error, or a bad color inside updateUI, is
            // shown as a long toast instead of closing the screen.
            String ColorSet = getIntent().getStringExtra("Color");
            String[] Colors = ColorSet.split(",");
            if (Message.ColorBarList.containsKey("1")) {
                Message.ColorBarList.remove("1");
            }
            Message.ColorBarList.put("1", Colors[0]);
            if (Message.ColorBarList.containsKey("2")) {
                Message.ColorBarList.remove("2");
            }
            Message.ColorBarList.put("2", Colors[1]);
            if (Message.ColorBarList.containsKey("3")) {
                Message.ColorBarList.remove("3");
            }
            Message.ColorBarList.put("3", Colors[2]);
            if (Message.ColorBarList.containsKey("4")) {
                Message.ColorBarList.remove("4");
            }
            Message.ColorBarList.put("4", Colors[3]);
            if (Message.ColorBarList.containsKey("5")) {
                Message.ColorBarList.remove("5");
            }
            Message.ColorBarList.put("5", Colors[4]);
            if (Message.ColorBarList.containsKey("6")) {
                Message.ColorBarList.remove("6");
            }
            Message.ColorBarList.put("6", Colors[5]);
            updateUI();
        }
        catch(Exception ex){
            Toast.makeText(this,  ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Checking select-all greys out every radio button (alpha 0.3) and disables it, so
        // SetBarColor paints all six bars. Unchecking re-enables them and chooses button 1 again.
        selectAllBtn.setOnClickListener(new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if(selectAllBtn.isChecked())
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
                radioBtn6.setChecked(false);
                radioBtn6.setAlpha(0.3f);
                radioBtn6.setEnabled(false);

            }
            else if(selectAllBtn.isChecked()==false) {
                selectedBtn = "1";
                radioBtn1.setChecked(true);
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
                radioBtn6.setChecked(false);
                radioBtn6.setAlpha(1f);
                radioBtn6.setEnabled(true);
            }
        }
    });


        // Starts in single-bar mode on bar 1, matching the initial selectedBtn.
        radioBtn1.setChecked(true);

        // Fires for user drags and for setProgress calls such as the one in setSeekBarIndex, so
        // every progress change rewrites the map.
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

            }
        });
    }

    /**
     * Inflates the color menu; returning true makes it shown.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.memu_color, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Every item, settingDownBtn included, ends in the superclass handling below.
        if (id == R.id.settingDownBtn) {
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps progress to a bitmap column in steps of width/100. For a width of 1050 the step is 10
     * px, so progress 37 samples x = 370 on the middle row; progress 100 is clamped to the last
     * column. A bitmap narrower than 100 px gives a step of 0, and every progress then reads column 0.
     */
    private void SetBarColor(int progress){
        int x = Math.min(progress * (colorPickerGraph.getWidth() / 100), colorPickerGraph.getWidth() - 1);
        int y = colorPickerGraph.getHeight()/2;
        int pixel = colorPickerGraph.getPixel(x, y);
        // Select-all is read on each change, so toggling the checkbox switches the target without
        // moving the slider.
        if(selectAllBtn.isChecked())
            setAllBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
        else
            setOneBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
    }

    /**
     * Paints all six bars and their buttons one color, and stores the same hex string under every
     * key "1" to "6".
     */
    private void setAllBarColor(int color) {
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

        // Masking with 0xFFFFFF drops alpha before formatting as six upper-case hex digits.
        // 0xFF12AB34 becomes "#12AB34", and 0xFF000A0B becomes "#000A0B" because of the zero
        // padding.
        String KeyData = String.format("#%06X", (0xFFFFFF & color));
        if(Message.ColorBarList.containsKey("1")){
            Message.ColorBarList.remove("1");
        }
        Message.ColorBarList.put("1", KeyData);
        if(Message.ColorBarList.containsKey("2")){
            Message.ColorBarList.remove("2");
        }
        Message.ColorBarList.put("2", KeyData);
        if(Message.ColorBarList.containsKey("3")){
            Message.ColorBarList.remove("3");
        }
        Message.ColorBarList.put("3", KeyData);
        if(Message.ColorBarList.containsKey("4")){
            Message.ColorBarList.remove("4");
        }
        Message.ColorBarList.put("4", KeyData);
        if(Message.ColorBarList.containsKey("5")){
            Message.ColorBarList.remove("5");
        }
        Message.ColorBarList.put("5", KeyData);
        if(Message.ColorBarList.containsKey("6")){
            Message.ColorBarList.remove("6");
        }
        Message.ColorBarList.put("6", KeyData);
    }

    // The slot buttons (android:onClick in the layout) choose the bar by their tag "1" to "6".
    public void radiobtn1OnClick(View v) {
        // The tag must be a String or the cast throws ClassCastException. A tag outside "1" to "6"
        // makes setOneBarColor ignore slider moves.
        selectedBtn = (String) v.getTag();
    }

    public void radiobtn2OnClick(View v) {
        selectedBtn = (String) v.getTag();
    }

    public void radiobtn3OnClick(View v) {
        selectedBtn = (String) v.getTag();
    }

    public void radiobtn4OnClick(View v) {
        selectedBtn = (String) v.getTag();
    }

    public void radiobtn5OnClick(View v) {
        selectedBtn = (String) v.getTag();
    }

    public void radiobtn6OnClick(View v) {
        selectedBtn = (String) v.getTag();
    }

    /**
     * Back control. Finishing leaves the latest colors in the shared static map.
     */
    public void colorbarBackOnClick(View v) {
        finish();
    }

    private void setOneBarColor(int color){
        // String switch on the selected key. Only that bar, its button and its map entry change,
        // and an unmatched key changes nothing.
        switch (selectedBtn){
            case "1":
                colorImage1.setBackgroundColor(color);
                radioBtn1.setBackgroundColor(color);
                String KeyData1 = String.format("#%06X", (0xFFFFFF & color));
                if(Message.ColorBarList.containsKey("1")){
                    Message.ColorBarList.remove("1");
                }
                Message.ColorBarList.put("1",KeyData1 );
                break;
            case "2":
                colorImage2.setBackgroundColor(color);
                radioBtn2.setBackgroundColor(color);
                String KeyData2 = String.format("#%06X", (0xFFFFFF & color));
                if(Message.ColorBarList.containsKey("2")){
                    Message.ColorBarList.remove("2");
                }
                Message.ColorBarList.put("2",KeyData2 );
                break;
            case "3":
                colorImage3.setBackgroundColor(color);
                radioBtn3.setBackgroundColor(color);
                String KeyData3 = String.format("#%06X", (0xFFFFFF & color));
                if(Message.ColorBarList.containsKey("3")){
                    Message.ColorBarList.remove("3");
                }
                Message.ColorBarList.put("3",KeyData3 );
                break;
            case "4":
                colorImage4.setBackgroundColor(color);
                radioBtn4.setBackgroundColor(color);
                String KeyData4 = String.format("#%06X", (0xFFFFFF & color));
                if(Message.ColorBarList.containsKey("4")){
                    Message.ColorBarList.remove("4");
                }
                Message.ColorBarList.put("4",KeyData4 );
                break;
            case "5":
                colorImage5.setBackgroundColor(color);
                radioBtn5.setBackgroundColor(color);
                String KeyData5 = String.format("#%06X", (0xFFFFFF & color));
                if(Message.ColorBarList.containsKey("5")){
                    Message.ColorBarList.remove("5");
                }
                Message.ColorBarList.put("5",KeyData5 );
                break;
            case "6":
                colorImage6.setBackgroundColor(color);
                radioBtn6.setBackgroundColor(color);
                String KeyData6 = String.format("#%06X", (0xFFFFFF & color));
                if(Message.ColorBarList.containsKey("6")){
                    Message.ColorBarList.remove("6");
                }
                Message.ColorBarList.put("6",KeyData6 );
                break;
        }
    }

    /**
     * Moves the slider to the first progress from 0 to 99 whose sampled pixel, with alpha dropped,
     * equals color exactly. With no exact match the progress stays as it was. x stays inside the
     * bitmap because index tops out at 99 with a step of width/100. A changed progress fires
     * onProgressChanged, which rewrites the target bars.
     */
    private void setSeekBarIndex(int color){
        for(int index = 0; index < 100;index++){
            int x = index * (colorPickerGraph.getWidth() / 100);
            int y = colorPickerGraph.getHeight()/2;
            int pixel = colorPickerGraph.getPixel(x, y);
            int colorget = Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
            if(colorget == color){
                colorPicker.setProgress(index);
                break;
            }
        }
    }

    /**
     * Builds newline-separated text: Message.LED_SETTING, the device name from Build.DEVICE, the
     * color command code, then each stored color on its own line in the map's key iteration order,
     * then one extra newline. For two entries "#FF0000" and "#00FF00" the color part is
     * "#FF0000\n#00FF00\n" followed by "\n".
     */
    private void SendColorSettingMessage(){
        String MessageBody = "";
        String MessageData = "";
        Iterator iter = Message.ColorBarList.keySet().iterator();
        while(iter.hasNext()){
            Object key = iter.next();
            // MessageBody holds only the current entry, and MessageData accumulates all of them.
            MessageBody = Message.ColorBarList.get(key) + "\n";
            MessageData = MessageData + MessageBody;
        }
        String MessageString = Message.LED_SETTING + "\n" + android.os.Build.DEVICE + "\n"
                + Message.LEDCmdType.Color.getValue() + "\n" + MessageData + "\n";
    }

    /**
     * Repaints each bar and its radio button from keys "1" to "6". Every value must parse with
     * Color.parseColor, otherwise it throws and the remaining bars stay unpainted. It touches
     * views, so from other threads it should be reached through SendEventToUIThread.
     */
    private void updateUI(){//更新ui操作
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

    }

    /**
     * Writes one value under all six keys: 0x01 masked and formatted gives "#000001". The views
     * are not repainted.
     */
    private void SaveAllColorSetting(){
        String KeyData = String.format("#%06X", (0xFFFFFF & 0x01));
        if(Message.ColorBarList.containsKey("1")){
            Message.ColorBarList.remove("1");
        }
        Message.ColorBarList.put("1", KeyData);
        if(Message.ColorBarList.containsKey("2")){
            Message.ColorBarList.remove("2");
        }
        Message.ColorBarList.put("2", KeyData);
        if(Message.ColorBarList.containsKey("3")){
            Message.ColorBarList.remove("3");
        }
        Message.ColorBarList.put("3", KeyData);
        if(Message.ColorBarList.containsKey("4")){
            Message.ColorBarList.remove("4");
        }
        Message.ColorBarList.put("4", KeyData);
        if(Message.ColorBarList.containsKey("5")){
            Message.ColorBarList.remove("5");
        }
        Message.ColorBarList.put("5", KeyData);
        if(Message.ColorBarList.containsKey("6")){
            Message.ColorBarList.remove("6");
        }
        Message.ColorBarList.put("6", KeyData);
    }

    /**
     * Writes the text's bytes on a new thread for each call, because Android rejects network I/O
     * on the main thread. The bytes use the platform default charset, which is UTF-8 on Android.
     * Write errors are dropped, and separate calls are not ordered relative to each other.
     */
    private void TCPSendMessage(final String sendText){
        Thread SendTCPMessageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    client.Write(sendText.getBytes());
                }
                catch(Exception ex)
                {
                }
            }
        });
        SendTCPMessageThread.start();
    }

    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage runs there.
     */
    private Handler ReceiveHandle = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UIUPDATE:
                    updateUI();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts RequestCode as msg.what to ReceiveHandle, and can be called from any thread. Only
     * UIUPDATE has an effect, running updateUI on the main thread.
     */
    private void SendEventToUIThread(int RequestCode) {
        android.os.Message UITaskMessage = new android.os.Message();
        UITaskMessage.what = RequestCode;
        ReceiveHandle.sendMessage(UITaskMessage);
    }
}

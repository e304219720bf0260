/*
 * Single-color variant: one seek bar paints all four bar images the same color. It records that
 * color as "#RRGGBB" under keys "1" to "4" in this activity's own map, not the shared Message map.
 * onCreate starts a background thread that reads the "IP" extra and opens a TCPClient with the
 * callbacks below. onDestroy closes the client if that thread has created it by then. Before any
 * slider move, the map is seeded with the color at column width/100 of the slider image.
 */
package com.example.msiacb3.remotemysticlight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.msiacb3.remotemysticlight.RemoteLED.Message;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;

import java.util.HashMap;
import java.util.Map;

public class ColorSelecterSingleActivity extends AppCompatActivity {
    private SeekBar colorPicker;
    private Bitmap colorPickerGraph;
    private ImageView colorImage1, colorImage2, colorImage3, colorImage4;
    /**
     * Per-instance colors, lost when the activity ends.
     */
    private Map<String, String> ColorBarList = new HashMap<>();
    private TCPClient client;
    private String ServerAddress;
    /**
     * Incoming data is ignored, and a lost connection closes the screen.
     */
    private TCPClient.ITCPClientReport iTCPClient = new TCPClient.ITCPClientReport() {
        @Override
        public void ReportDataReceived(byte[] buffer, int size) {
        }

        @Override
        public void ReportNetworkLost() {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_selecter_single);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        colorPickerGraph = BitmapFactory.decodeResource(getResources(), R.mipmap.slider);
        colorPicker = findViewById(R.id.singleseekBar);
        colorImage1 = findViewById(R.id.singleImage1);
        colorImage2 = findViewById(R.id.singleImage2);
        colorImage3 = findViewById(R.id.singleImage3);
        colorImage4 = findViewById(R.id.singleImage4);

        // Connects off the main thread to keep network I/O away from the UI. client stays null
        // until this thread assigns it.
        Thread RemoteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                ServerAddress = intent.getStringExtra("IP");
                client = new TCPClient(iTCPClient);
                client.Start(ServerAddress);
            }
        });
        RemoteThread.start();

        String mes = "37\n" + Build.DEVICE + "\n" + Message.LEDCmdType.Color.getValue() + "\n";

        // Same sample as progress 1 in SetBarColor: a width of 1050 gives x = 10 on the middle
        // row.
        int x = colorPickerGraph.getWidth() / 100 * 1;
        int y = colorPickerGraph.getHeight() / 2;
        int pixel = colorPickerGraph.getPixel(x, y);
        int color = Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
        String KeyData = String.format("#%06X", (0xFFFFFF & color));
        ColorBarList.put("1", KeyData);
        ColorBarList.put("2", KeyData);
        ColorBarList.put("3", KeyData);
        ColorBarList.put("4", KeyData);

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
     * Uses the same sampling as the six-bar screen: column progress * (width/100) on the middle
     * row, with progress 100 clamped to the last column and alpha dropped by Color.rgb.
     */
    private void SetBarColor(int progress){
        int x = Math.min(progress * (colorPickerGraph.getWidth() / 100), colorPickerGraph.getWidth() - 1);
        int y = colorPickerGraph.getHeight()/2;
        int pixel = colorPickerGraph.getPixel(x, y);
        setAllBarColor(Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
    }

    public void colorbarSingleBackOnClick(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before the connect thread has created the
        // client.
        if (client != null) client.close();
        super.onDestroy();
    }

    /**
     * Paints the four images and stores one alpha-free hex string, for example "#12AB34", under
     * keys "1" to "4".
     */
    private void setAllBarColor(int color) {
        colorImage1.setBackgroundColor(color);
        colorImage2.setBackgroundColor(color);
        colorImage3.setBackgroundColor(color);
        colorImage4.setBackgroundColor(color);

        String KeyData = String.format("#%06X", (0xFFFFFF & color));
        if(ColorBarList.containsKey("1")){
            ColorBarList.remove("1");
        }
        ColorBarList.put("1", KeyData);
        if(ColorBarList.containsKey("2")){
            ColorBarList.remove("2");
        }
        ColorBarList.put("2", KeyData);
        if(ColorBarList.containsKey("3")){
            ColorBarList.remove("3");
        }
        ColorBarList.put("3", KeyData);
        if(ColorBarList.containsKey("4")){
            ColorBarList.remove("4");
        }
        ColorBarList.put("4", KeyData);
    }
}

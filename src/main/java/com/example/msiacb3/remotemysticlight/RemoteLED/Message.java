/*
 * Holds the numeric command codes that client and server messages carry, the LED mode and LED
 * command enums, and app-wide static state such as the selected server, the current LED mode and
 * the button and working status. On the client side, SaveLEDMode records the current mode for the
 * current server in LastCmdList and rewrites LEDMode.txt. LoadLEDMode reads that file back into
 * LastCmdList and CurrentLEDMode, and SyncLEDMode applies a mode number received as text. On the
 * server side, an instance's PairedList of client ID to pin is written to Setting.txt by
 * createText or SavePairedServerList, read back by LoadPairedServerList, and checked by
 * CheckPairedPinCode. Both files hold one "key:value" line per entry.
 */
package com.example.msiacb3.remotemysticlight.RemoteLED;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Message {

    public static final  int STARTACTIVITYMESSAGE = 0x200;
    public static final  int FINISHACTIVITYMESSAGE = 0x201;

    /**
     * Codes are hex literals, so ClientCheckConnectedCommand is 16 and the server codes start at
     * 0x11 (17). The LED and later codes below use 0x20 and up, so every code in this group is
     * distinct.
     */
    public static final int ClientBroadCastCommand = 0x01;
    public static final int ClientQuestionCommand = 0x02;
    public static final  int ClientAnswerCommand = 0x03;
    public static final int ClientConnectCommand = 0x04;
    public static final  int ClientStaticOpenCommand = 0x05;
    public static final int ClientStaticCloseCommand = 0x06;
    public static final  int ClientCheckAliveCommand = 0x07;
    public static final int ClientLEDSettingCommand = 0x08;
    public static final int ClientLEDSettingSingleCommand = 0x09;
    public static final int ClientCheckConnectedCommand = 0x10;
    //---------------------------------
    public static final int ServerBroadCastCommand = 0x11;
    public static final int ServerQuestionCommand = 0x12;
    public static final int ServerAnswerCommand = 0x13;
    public static final int ServerPinCodeCommand = 0x14;
    public static final int ServerPairedCommand = 0x15;
    public static final int ServerCheckPairedCommand = 0x16;
    public static final int ServerLEDSettingCommand = 0x17;
    public static final  int ServerLEDSettingSingleCommand = 0x18;
    public static final  int ServerLEDSettingACKCommand = 0x19;

    /**
     * These LED codes (0x20 and 0x25 to 0x28) lie between the server codes ending at 0x19 and the
     * 0x30 codes, so none of them clashes with a command code.
     */
    public static final  int LED_REMOTE = 0x20;
    public static final int LED_ALIVE= 0x27;
    public static final int LED_SETTING = 0x25;
    public static final int LED_SETTINGSINGLE = 0x26;
    public static final int LED_ALIVE_CHECKED = 0x28;

    public static final int ServerCheckConnectedACKCommand = 0x30;
    public static final int ServerDisableRemoteCommand = 0x31;
    public static final int CLientStopConnectCommand = 0x32;
    //--------------------------------

    //Client Last Command List for No Connection Case,Dictionary <ServerID,LEDMode>    ---use Save/LoadLEDMode()
    public static Map<String,String> LastCmdList = new HashMap<>();

    //Server Last ColorBar List for No Connection Case, Dictionary <ServerID,colorbarstatus>
    public static Map<String,String> ColorBarList = new HashMap<>();

    //Current Selected Server Name of Client
    public static String currentServerName;

    //Current Selected LED Mode of Client
    public static LEDMode CurrentLEDMode=LEDMode.Color;

    /**
     * Besides the modes, this numbering includes command-only entries (S3 mode, LED bar off,
     * dynamic color, remote on/off). Its numbers therefore differ from LEDMode from RGB_Marquee
     * on: RGB_Marquee is 13 here but 10 in LEDMode.
     */
    public enum LEDCmdType
    {
        None(0),
        Color(1),
        Audio(2),
        Breath(3),
        GradientColor(4),
        CPUTemp(5),
        Random(6),
        Rainbow(7),
        RGB_Meteor_shower(8),
        RGB_light(9),
        S3ModeEbable(10),
        S3ModeDisable(11),
        LEDBarTurnOff(12),
        RGB_Marquee(13),
        DynamicColorSetting(14),
        LEDRemoteOn(15),
        LEDRemoteOff(16),
        WaterDrop(17),
        AudioPop(18),
        AudioRap(19),
        AudioJazz(20),
        AudioPlay(21),
        AudioMovie(22),
        Flashing(23),
        DoubleFlashing(24),
        UserDefine(25);

        /**
         * The -1 start value never survives, because every constant passes its own number to the
         * constructor.
         */
        private int mValue = -1;

        private LEDCmdType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * These numbers are what SaveLEDMode writes to LEDMode.txt and what ConvertLEDMode turns back
     * into a constant, so changing one means changing the other.
     */
    public enum LEDMode
    {
        None(0),
        Color(1),
        Audio(2),
        Breath(3),
        GradientColor(4),
        CPUTemp(5),
        Random(6),
        Rainbow(7),
        RGB_Meteor_shower(8),
        RGB_light(9),
        RGB_Marquee(10),
        WaterDrop(11),
        AudioPop(12),
        AudioRap(13),
        AudioJazz(14),
        AudioPlay(15),
        AudioMovie(16),
        Flashing(17),
        DoubleFlashing(18),
        UserDefine(19);

        private int mValue = -1;

        private LEDMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Maps by constant name, not by number, because the two enums number their shared modes
     * differently. For example, LEDMode.RGB_Marquee (10) gives LEDCmdType.RGB_Marquee (13).
     * LEDMode.None reaches the default and gives LEDCmdType.None, so the result is never null.
     */
    public static LEDCmdType ConvertType(LEDMode mode){
        LEDCmdType cmdType=null;
        switch (mode)
        {
            case Color:
                cmdType=LEDCmdType.Color;
                break;
            case Audio:
                cmdType=LEDCmdType.Audio;
                break;
            case Breath:
                cmdType=LEDCmdType.Breath;
                break;
                case GradientColor:
                cmdType=LEDCmdType.GradientColor;
                break;
                case CPUTemp:
                cmdType=LEDCmdType.CPUTemp;
                break;
                case Random:
                cmdType=LEDCmdType.Random;
                break;
                case Rainbow:
                cmdType=LEDCmdType.Rainbow;
                break;
            case RGB_Meteor_shower:
                cmdType=LEDCmdType.RGB_Meteor_shower;
                break;
            case RGB_light:
                cmdType=LEDCmdType.RGB_light;
                break;
                case RGB_Marquee:
                cmdType=LEDCmdType.RGB_Marquee;
                break;
                case WaterDrop:
                cmdType=LEDCmdType.WaterDrop;
                break;
            case AudioPop:
                    cmdType=LEDCmdType.AudioPop;
                    break;
            case AudioRap:
                    cmdType=LEDCmdType.AudioRap;
                    break;

                    case AudioJazz:
                    cmdType=LEDCmdType.AudioJazz;
                    break;
            case AudioPlay:
                cmdType=LEDCmdType.AudioPlay;
                    break;
            case AudioMovie:
                    cmdType=LEDCmdType.AudioMovie;
                    break;
                    case Flashing:
                    cmdType=LEDCmdType.Flashing;
                    break;
            case DoubleFlashing:
                    cmdType=LEDCmdType.DoubleFlashing;
                    break;

                    case UserDefine:
                    cmdType=LEDCmdType.UserDefine;
                    break;

            default:
                cmdType= LEDCmdType.None;
        }
        return cmdType;
    }

    //LEDBar is on or off ---Server
    public static Boolean LEDbarEnable=false;


    //--------------Check Paired List--------------------------
    public String ReceivePinCode;   //Client PinCode
    /**
     * Unlike the static fields, this map belongs to one Message instance, so loading, saving and
     * pin checks only see each other's data when they run on the same object.
     */
    public Map<String,String> PairedList= new HashMap<>();  //Server's Paired List for Client after the first time paired succesfully



    //-----------------Remote Client Message Status------------------------------------
    public enum ButtonStatus
    {
        Npne(0),
        Enable(1),
        Disable(2);

        private int mValue = -1;

        private ButtonStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * The client starts with its buttons enabled.
     */
    public static ButtonStatus currentButtonStatus = ButtonStatus.Enable;

    public enum AppWorkingType
    {
        None(0),
        OnStartUp(1),
        OnModeSelecting(2),
        OnStaticSetting(3);

        private int mValue = -1;

        private AppWorkingType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
    /**
     * The client starts in the start-up stage.
     */
    public static AppWorkingType currentWorkingStatus = AppWorkingType.OnStartUp;


    //---------------------Server Store Client Setting List at "/data/data/[packagename]/files/Setting.txt" ---------------
    //format ID:Pin, one entry per line
    public void createText(Context context)
    {

        // getFilesDir is the app's private internal storage, so the file needs no storage
        // permission.
        File rootdir=context.getFilesDir();
        File fileName =new File(rootdir,"Setting.txt");
        File tempName =new File(rootdir,"Setting.txt.tmp");

        String allString="";

        FileOutputStream outputStream=null;
        try
        {
            // The text goes to a temporary file that replaces Setting.txt only once it is all
            // written, so a failed write leaves the stored pairings as they were. An empty
            // PairedList leaves an empty file.
            outputStream = new FileOutputStream(tempName);
            // Each entry becomes a line such as "ID1:1234\n". LoadPairedServerList splits on ':'
            // and keeps only the first two parts, so IDs and pins must contain no ':' or line
            // break. Line order follows HashMap iteration and can differ between saves.
            for(String key:PairedList.keySet())
            {
                allString +=key + ":"+ PairedList.get(key)+"\n";
            }
            outputStream.write(allString.getBytes());
            outputStream.flush();
            outputStream.close();
            // Renaming over the old Setting.txt swaps in the complete new contents in one step.
            tempName.renameTo(fileName);

        }catch (Exception e)
        {}
        finally
        {
            try {
                // After a successful write the stream is already closed, and closing it again has
                // no further effect. If the temporary file could not be opened, outputStream is
                // null and the resulting exception is swallowed here.
                outputStream.close();
            }catch (Exception ex)
            {}
        }
    }



    //---------------------Client Store LEDMode at "/data/data/[packagename]/files/LEDMode.txt" ---------------
    //format ID:LEDMode#

    public static void SaveLEDMode(Context context)
    {
        // The entry for currentServerName always ends up holding the current mode. For example,
        // server "PC1" with CurrentLEDMode Breath is stored as "3".
        if(LastCmdList.containsKey(currentServerName))
            LastCmdList.remove(currentServerName);
        // HashMap accepts a null key, so an unset currentServerName is stored under null and
        // written as the line "null:<mode>".
        LastCmdList.put(currentServerName,String.valueOf(CurrentLEDMode.getValue()));

        File rootdir=context.getFilesDir();
        File fileName =new File(rootdir,"LEDMode.txt");
        File tempName =new File(rootdir,"LEDMode.txt.tmp");

        String allString="";

        FileOutputStream outputStream=null;
        try
        {
            // The whole text is built before the temporary file is opened, so a failure while
            // building it creates no temporary file.
            for(String key:LastCmdList.keySet())
            {
                allString += key + ":" + LastCmdList.get(key) + "\n";
            }
            // Written to a temporary file that replaces LEDMode.txt only once it is all written.
            outputStream = new FileOutputStream(tempName);
            outputStream.write(allString.getBytes());
            outputStream.flush();
            outputStream.close();
            // Replaces LEDMode.txt with the complete new list in one step, so readers never see a
            // half-written file.
            tempName.renameTo(fileName);
        }catch (Exception e)
        {}
        finally
        {
            try {
                outputStream.close();
            }catch (Exception ex)
            {}
        }
    }



    /**
     * currentServerName must be set before this runs. If it is null, the comparison below throws
     * on the first line, the catch swallows it, and the remaining lines are never read.
     */
    public  static  void LoadLEDMode(Context context)
    {
        File rootdir=context.getFilesDir();
        File fileName =new File(rootdir,"LEDMode.txt");

        String dataString ="";
        BufferedReader reader= null;
        try
        {
            // A missing file leaves LastCmdList and CurrentLEDMode as they were. Lines are merged
            // into LastCmdList, not loaded into an emptied map, and a later line for the same
            // server overwrites an earlier one.
            if(fileName.exists())
            {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"));

                String line="";
                while ((line= reader.readLine())!=null)
                {
                    // "PC1:3" splits into ["PC1","3"]. A line with no ':' throws
                    // ArrayIndexOutOfBoundsException and a non-numeric value throws
                    // NumberFormatException. Both are caught below, which ends the loading at that
                    // line.
                    String[] strData= line.split(":");
                    LastCmdList.put(strData[0],strData[1]);

                    // Only the line for the current server changes CurrentLEDMode. With
                    // currentServerName "PC1", the line "PC1:3" sets Breath, and a value outside 1
                    // to 19 sets LEDMode.None.
                    if(currentServerName.equals(strData[0]))
                    {
                        int currentMode=Integer.valueOf(strData[1]);
                        CurrentLEDMode= ConvertLEDMode(currentMode);
                    }

                }
            }
        }catch (Exception ex)
        {

        }
        finally
        {
            try {
                reader.close();
            }catch(Exception exp) {}
        }
    }

    /**
     * Applies a mode number received as text. "0" leaves CurrentLEDMode unchanged, non-numeric
     * text is caught and also changes nothing, and a number outside 1 to 19, such as "25", sets
     * LEDMode.None. Neither LastCmdList nor LEDMode.txt is touched, so SaveLEDMode must run to
     * keep the mode.
     */
    public static void SyncLEDMode(String savedMode)
    {
        try
        {
            int currentMode=Integer.valueOf(savedMode);
            if(currentMode!=0)
            CurrentLEDMode=ConvertLEDMode(currentMode);
        }catch (Exception ex)
        {

        }
    }

    /**
     * The inverse of LEDMode.getValue for 1 to 19. For example, 10 gives RGB_Marquee. Every other
     * number, including 0, gives None, so the result is never null.
     */
    private static LEDMode ConvertLEDMode(int currentMode)
    {
        LEDMode lMode=null;
        switch (currentMode)
        {
            case 1:
                lMode=LEDMode.Color;
                break;
            case 2:
                lMode=LEDMode.Audio;
                break;
            case 3:
                lMode=LEDMode.Breath;
                break;
            case 4:
                lMode=LEDMode.GradientColor;
                break;
            case 5:
                lMode=LEDMode.CPUTemp;
                break;
            case 6:
                lMode=LEDMode.Random;
                break;
            case 7:
                lMode=LEDMode.Rainbow;
                break;
            case 8:
                lMode=LEDMode.RGB_Meteor_shower;
                break;
            case 9:
                lMode=LEDMode.RGB_light;
                break;
            case 10:
                lMode=LEDMode.RGB_Marquee;
                break;
            case 11:
                lMode=LEDMode.WaterDrop;
                break;

            case 12:
                lMode=LEDMode.AudioPop;
                break;
            case 13:
                lMode=LEDMode.AudioRap;
                break;
            case 14:
                lMode=LEDMode.AudioJazz;
                break;

            case 15:
                lMode=LEDMode.AudioPlay;
                break;

            case 16:
                lMode=LEDMode.AudioMovie;
                break;

            case 17:
                lMode=LEDMode.Flashing;
                break;
            case 18:
                lMode=LEDMode.DoubleFlashing;
                break;
            case 19:
                lMode=LEDMode.UserDefine;
                break;

            default:
                lMode=LEDMode.None;
                break;


        }
        return lMode;
    }

    //--------------------------Load Paired Server List----------------------------------------------
    public  void LoadPairedServerList(Context context)
    {
        // Reads the "ID:Pin" lines written by createText or SavePairedServerList into this
        // instance's PairedList, merging them with existing entries. A missing file changes
        // nothing, and a later line for the same ID overwrites an earlier one.
        File rootdir=context.getFilesDir();
        File fileName =new File(rootdir,"Setting.txt");

        String dataString ="";
        BufferedReader reader= null;
        try
        {
            if(fileName.exists())
            {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"));

                String line="";
                while ((line= reader.readLine())!=null)
                {
                    // A line without ':' throws ArrayIndexOutOfBoundsException, which the catch
                    // swallows, so no lines after it are loaded.
                    String[] strData= line.split(":");
                    PairedList.put(strData[0],strData[1]);
                }
            }
        }catch (Exception ex)
        {

        }
        finally
        {
            try {
                reader.close();
            }catch(Exception exp) {}
        }
    }

    //--------------------Save Paired Client List---------------------------------------------------
    public void SavePairedServerList(Context context)
    {
        // Writes the same "ID:Pin" line format as createText, so either method's output can be
        // read by LoadPairedServerList.
        File rootdir=context.getFilesDir();
        File fileName =new File(rootdir,"Setting.txt");
        File tempName =new File(rootdir,"Setting.txt.tmp");

        String dataString ="";
        FileOutputStream outputStream=null;
        try{
            // As in createText, Setting.txt is replaced only once the whole list is written.
            outputStream = new FileOutputStream(tempName);
            // The loop has no braces: only the append is repeated, and the write below runs once
            // with the whole text.
            for(String key :PairedList.keySet())
                dataString += key + ":" +PairedList.get(key)+"\n";

            outputStream.write(dataString.getBytes());
            outputStream.flush();
            outputStream.close();
            tempName.renameTo(fileName);

        }catch (Exception e)
        {}
        finally
        {
            try {
                outputStream.close();
            }catch (Exception ex)
            {}
        }
    }


    /**
     * ClientID must already be in PairedList. For an unknown ID, get returns null and the equals
     * call throws NullPointerException to the caller. The comparison is exact and case-sensitive,
     * and a null Pin returns false.
     */
    public  boolean CheckPairedPinCode(String ClientID,String Pin)
    {
        return (PairedList.get(ClientID)).equals(Pin);
    }







}

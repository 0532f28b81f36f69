/*
 * Runs the main window of a sensor monitor. Buttons open modal dialogs or queue command frames to
 * the device, and a background loop shows live readings. Every button that sends to the device, or
 * opens setup or calibration, first checks sysData.comm.comPort and shows an alert when it is
 * false. State is shared through the SystemData singleton: tab changes set commKind, connect gates
 * the display, and initialize registers this controller as mainScreen. The poll thread ticks every
 * 500 ms until threadExit is called. Each tick copies sensor values into the text fields, builds a
 * comma-separated record and, while autoStart is 1, appends it to a file at the configured
 * interval.
 */
package main;

import ValdaTia.CommFormat;

import Data.SystemData;

import Utility.SongUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * FXML Controller class
 */
public class MainScreenController implements Initializable {

    /**
     * Process-wide singleton shared with the dialogs and the communication code; this controller
     * reads the port flag, sensor values, stage and save settings from it, and writes commKind and
     * mainScreen into it.
     */
    SystemData sysData = SystemData.getInstance();
    // Thread Run Status
    private volatile boolean threadStatus = true;

    @FXML
    private Button commOpen;
    @FXML
    private Button calBtn;
    @FXML
    private ImageView startstopImage;
    @FXML
    private Circle stsLed;
    @FXML
    private Label conLabel;
    @FXML
    private TextField tempText;
    @FXML
    private TextField humiText;
    @FXML
    private TextField tvocText;
    @FXML
    private TextField lightText;
    @FXML
    private TextField coText;
    @FXML
    private TextField no2Text;
    @FXML
    private TextField o3Text;
    @FXML
    private TextField hchoText;
    @FXML
    private TextField motionText;
    @FXML
    private TextField co2Text;
    @FXML
    private TextField soundText;
    @FXML
    private TextField dust25Text;
    @FXML
    private TextField dust10Text;
    @FXML
    private TextField loraText;
    @FXML
    private TabPane mainTab;
    @FXML
    private Label fwVersionLabel;

    // Field Data Story
    private StringBuilder fieldContent = new StringBuilder("");

    @FXML
    private Button setupBtn;
    @FXML
    private ImageView startstopImage1;
    @FXML
    private Button helpBtn;
    @FXML
    private ImageView startstopImage11;
    @FXML
    private TextField dust01Text;
    @FXML
    private MenuItem exitBtn;
    @FXML
    private TextField tempText1;
    @FXML
    private TextField nh3Text;
    @FXML
    private Label conLabel1;
    @FXML
    private Label conLabel11;
    @FXML
    private Label wifiIP;
    @FXML
    private Label wifiLevel;
    @FXML
    private TextArea debugText;
    @FXML
    private Tab debugTab;
    @FXML
    private Tab measTab;
    @FXML
    private Label dataLabel;

    /**
     * Time of the last file save, or of the latest tick while autoStart is not 1; the save
     * interval is measured from it. It is read and written only inside runLater blocks, so only on
     * the FX thread.
     */
    LocalDateTime dataTime = LocalDateTime.now();

    /**
     * One reusable buffer for the latest record; each tick empties it with setLength(0) before
     * rebuilding, so text never carries over between ticks.
     */
    StringBuilder disDataStr = new StringBuilder();
    @FXML
    void exitBtnClicked(ActionEvent event) {
        sysData.primaryStage.close();
    }

    @FXML
    void commOpenOnAction(ActionEvent event) {
        CommOpenFXMLController open = new CommOpenFXMLController(sysData.primaryStage);
        open.show();
    }

    /**
     * Calibration opens only after two gates: the port flag must be set, and the password dialog's
     * show() must return true. A false return leaves the screen as it was.
     */
    @FXML
    void calBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {
            PasswdFXMLController pin = new PasswdFXMLController(sysData.primaryStage);
            boolean pass = pin.show();
            if( pass == true){
                CalFXMLController open = new CalFXMLController(sysData.primaryStage);
                open.show();
            }
        }
        else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    /**
     * Setup needs only an open port; unlike calibration there is no password step.
     */
    @FXML
    void setupBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {
            SetupFXMLController open = new SetupFXMLController(sysData.primaryStage);
            open.show();
        }
        else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    /**
     * Called only from resetBtnOnAction, right after the reset frame has been queued.
     */
    private void popupScreen() {
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }

    @FXML
    void resetBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {
            boolean sts;
            sts = SongUtil.confirmBox("Warning", "LEO will Reset", "LEO reboots. are you sure?");
            if( sts == true) {
                // Queued only after the user confirms: address 1, function code 0x21, length 1,
                // payload "REQ,". This is the same framing that commOut builds.
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x21);
                txFormat.setLength(1);
                txFormat.setTxData("REQ,");
                sysData.comm.setTxArray(txFormat);
                popupScreen();
            }
        }
        else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }

    }

    @FXML
    void helpBtnOnAction(ActionEvent event) {
        HelpAboutFXMLController open = new HelpAboutFXMLController(sysData.primaryStage);
        open.show();
    }


    /**
     * onLed, offLed, onLabel and offLabel change scene nodes directly. Unlike addDebugText, they
     * must therefore be called on the JavaFX application thread.
     */
    public void onLed() {
        stsLed.setFill(Color.ORANGE);
    }
    public void offLed() {
        stsLed.setFill(Color.DARKGRAY);
    }

    public void onLabel() {
        conLabel.setText("Connection OK");
    }
    public void offLabel() {
        conLabel.setText("No Connection");
    }
    /**
     * Only clears the flag. The poll loop sees it after its current 500 ms sleep, and any update
     * already posted with runLater still runs.
     */
    public void threadExit()    {
        threadStatus = false;
    }
    /**
     * May be called from any thread, because the append is posted with Platform.runLater. Each
     * entry is the current timestamp, "=>", the text and a newline.
     */
    public void addDebugText(String str) {
        Platform.runLater(() -> {
            debugText.appendText(SongUtil.nowDateTimeToFormatString() +"=>" + str + "\n");
        });
    }
    //******************************************************
    // Comm Out
    //******************************************************
    private void commOut(int addr, int func, int len, String fmt)   {
        // A frame is queued only while the port flag is set; otherwise the user sees the same port
        // alert as the button handlers. For example, commOut(1, 0x21, 1, "REQ,") builds the same
        // frame as the reset button.
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();

            txFormat.setAddr(addr);  // Address
            txFormat.setFuncCode(func);  // Function Code
            txFormat.setLength(len); // length
            txFormat.setTxData(fmt);
            sysData.comm.setTxArray(txFormat);
        }
        else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    /**
     * Appends item to the file named by sysData.fileName, creating the file if it is absent
     * (FileWriter append mode). Returns true only when open, write and close all succeed; any
     * IOException is logged and gives false. The caller must supply the trailing newline.
     */
    public boolean usbFileSave(String item) {
        boolean sts = false;
        FileWriter fw = null;

        try
        {
            String fileName = sysData.fileName.toString();
            fw = new FileWriter(fileName, true);
            fw.write(item);        // write to file
            fw.close();
            sts = true;
        }
        catch (IOException ex)
        {
            Logger.getLogger(MainScreenController.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally {
            // Covers the case where the writer opened but write threw before the close in the try
            // block. After a normal run fw is already closed, and closing it again has no effect.
            try {
                if (fw != null)
                    fw.close();
            } catch (IOException ex) {
                Logger.getLogger(MainScreenController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return sts;
    }


    /**
     * Runs once after FXML injection. In order, it sets up the table, the tab listener, the
     * mainScreen link and the poll thread.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The table is created before the row is saved, because both calls use the same table
        // name.
        sysData.dataBase.dBTableCreate("aSensor");
        sysData.dataBase.dBDataSave("aSensor", "2005, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15");

        // Tab selection sets sysData.commKind: the measurement tab sets it false and the debug tab
        // sets it true. Any other tab leaves the last value in place.
        mainTab.getSelectionModel().selectedItemProperty()
                .addListener((ov, oldTab, newTab) -> {
                    if( newTab == measTab) {
                        System.out.println("Measure Select");
                        sysData.commKind = false;
                    }
                    else if(newTab == debugTab) {
                        System.out.println("Debug Select");
                        sysData.commKind = true;
                    }
                });

        // Set before the poll thread starts, so code holding the SystemData singleton can reach
        // this controller's public methods, such as addDebugText and the LED and label setters.
        sysData.mainScreen = this;
        // Data view by Thread
        new Thread(() -> {
            // Polls twice a second until threadExit clears threadStatus. An InterruptedException
            // is only logged, so an interrupt does not end the loop.
            while (threadStatus) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Logger.getLogger(CommOpenFXMLController.class.getName()).log(Level.SEVERE, null, ex);
                }
                // While sysData.connect is false, nothing is redrawn or saved, and the fields keep
                // their last values.
                if( sysData.connect == true) {
                    // All widget updates, the record build and the file save run inside this block
                    // on the FX thread. That is why dataTime and disDataStr need no locking.
                    Platform.runLater(() -> {

                        // The flags are rebuilt on every tick, so a sensor that reports a normal
                        // value again shows its reading on the next tick.
                        boolean tempUse = true;
                        boolean humiUse = true;
                        boolean tvocUse = true;
                        boolean lightUse = true;
                        boolean coUse = true;
                        boolean no2Use = true;
                        boolean o3Use = true;
                        boolean hchoUse = true;
                        boolean co2Use = true;
                        boolean soundUse = true;
                        boolean dust25Use = true;
                        boolean dust10Use = true;
                        boolean dust01Use = true;
                        boolean motionUse = true;
                        boolean nh3Use = true;

                        // Values below -50 mark a sensor that is not in use
                        if(sysData.sensor.Temp < -50.0)
                            tempUse = false;
                        if(sysData.sensor.Humi < -50.0)
                            humiUse = false;
                        if(sysData.sensor.TVOC < -50.0)
                            tvocUse = false;
                        if(sysData.sensor.Light < -50.0)
                            lightUse = false;
                        if(sysData.sensor.CO < -50.0)
                            coUse = false;
                        if(sysData.sensor.NO2 < -50.0)
                            no2Use = false;
                        if(sysData.sensor.O3 < -50.0)
                            o3Use = false;
                        if(sysData.sensor.HCHO < -50.0)
                            hchoUse = false;
                        // The motion in-use test reads MotionDetect, the same field that later
                        // chooses between "detect" and "not detect".
                        if(sysData.sensor.MotionDetect < -50.0)
                            motionUse = false;
                        if(sysData.sensor.CO2 < -50.0)
                            co2Use = false;
                         if(sysData.sensor.sound < -50.0)
                            soundUse = false;
                        if(sysData.sensor.Dust25 < -50.0)
                            dust25Use = false;
                        if(sysData.sensor.Dust10 < -50.0)
                            dust10Use = false;
                        if(sysData.sensor.Dust01 < -50.0)
                            dust01Use = false;
                         if(sysData.sensor.NH3 < -50.0)
                            nh3Use = false;

                        // Data View
                        String temp;
                        String temp1;
                        String humi;
                        String tvoc;
                        String light;
                        String co;
                        String no2;
                        String o3;
                        String hcho;
                        String motion;
                        String co2;
                        String sound;
                        String dust25;
                        String dust10;
                        String dust01;
                        String nh3;
                        String loraSts;

                        // %3.1f gives one decimal place with a minimum width of 3, e.g. 23.46
                        // becomes "23.5". The %3.2f fields keep two decimal places, e.g. 0.127
                        // becomes "0.13".
                        temp = String.format("%3.1f", sysData.sensor.Temp);
                        // Fahrenheit is derived from the Celsius reading: 25.0 * 1.8 + 32.0 =
                        // 77.0, shown as "77.0".
                        temp1 = String.format("%3.1f", (sysData.sensor.Temp * 1.8) + 32.0);
                        humi = String.format("%3.1f", sysData.sensor.Humi);
                        tvoc = String.format("%3.2f", sysData.sensor.TVOC);
                        light = String.format("%3.1f", sysData.sensor.Light);
                        co = String.format("%3.2f", sysData.sensor.CO);
                        no2 = String.format("%3.2f", sysData.sensor.NO2);
                        o3 = String.format("%3.2f", sysData.sensor.O3);
                        hcho = String.format("%3.2f", sysData.sensor.HCHO);
                        // Any nonzero MotionDetect, including negative values, formats as
                        // "detect". Below -50 the motionUse branch replaces that text with "Not
                        // Use".
                        if( sysData.sensor.MotionDetect == 0)
                            motion = "not detect";
                        else
                            motion = "detect";
                        co2 = String.format("%3.1f", sysData.sensor.CO2);
                        sound = String.format("%3.1f", sysData.sensor.sound);
                        dust25 = String.format("%3.1f", sysData.sensor.Dust25);
                        dust10 = String.format("%3.1f", sysData.sensor.Dust10);
                        dust01 = String.format("%3.1f", sysData.sensor.Dust01);
                        nh3 = String.format("%3.2f", sysData.sensor.NH3);
                        loraSts = String.format("%d", sysData.sensor.loraSts);

                        // The record is rebuilt from empty in a fixed column order: TEMP-C,
                        // TEMP-F, HUMI, CO2, CO, TVOC, PM10, PM2.5, PM0.1, HCHO, NO2, O3, NH3,
                        // LIGHT, NOISE, MOTION. Each column is written as a label,value pair.
                        disDataStr.setLength(0);

                        // Temperature is the only sensor with two columns. When it is not in use,
                        // a single "TEMP,not use" pair replaces both, so that record has one pair
                        // fewer than a full one.
                        if(tempUse == true) {
                            tempText.setText(temp);
                            tempText1.setText(temp1);

                            disDataStr.append("TEMP-C,");
                            disDataStr.append(temp);
                            disDataStr.append(",");

                            disDataStr.append("TEMP-F,");
                            disDataStr.append(temp1);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("TEMP,");
                            tempText.setText("Not Use");
                            tempText1.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(humiUse == true){
                            humiText.setText(humi);

                            disDataStr.append("HUMI,");
                            disDataStr.append(humi);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("HUMI,");
                            humiText.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(co2Use == true) {
                            disDataStr.append("CO2,");
                            co2Text.setText(co2);
                            disDataStr.append(co2);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("CO2,");
                            co2Text.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(coUse==true) {
                            disDataStr.append("CO,");
                            coText.setText(co);
                            disDataStr.append(co);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("CO,");
                            coText.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(tvocUse==true){
                            disDataStr.append("TVOC,");
                            tvocText.setText(tvoc);
                            disDataStr.append(tvoc);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("TVOC,");
                            tvocText.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(dust10Use==true) {
                            disDataStr.append("PM10,");
                            dust10Text.setText(dust10);
                            disDataStr.append(dust10);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("PM10,");
                            dust10Text.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(dust25Use==true){
                            disDataStr.append("PM2.5,");
                            dust25Text.setText(dust25);
                            disDataStr.append(dust25);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("PM2.5,");
                            dust25Text.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(dust01Use==true) {
                            disDataStr.append("PM0.1,");
                            dust01Text.setText(dust01);
                            disDataStr.append(dust01);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("PM0.1,");
                            dust01Text.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(hchoUse==true) {
                            disDataStr.append("HCHO,");
                            hchoText.setText(hcho);
                            disDataStr.append(hcho);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("HCHO,");
                            hchoText.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(no2Use==true) {
                            disDataStr.append("NO2,");
                            no2Text.setText(no2);
                            disDataStr.append(no2);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("NO2,");
                            no2Text.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(o3Use==true) {
                            disDataStr.append("O3,");
                            o3Text.setText(o3);
                            disDataStr.append(o3);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("O3,");
                            o3Text.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(nh3Use==true) {
                            disDataStr.append("NH3,");
                            nh3Text.setText(nh3);
                            disDataStr.append(nh3);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("NH3,");
                            nh3Text.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        if(lightUse==true) {
                            disDataStr.append("LIGHT,");
                            lightText.setText(light);
                            disDataStr.append(light);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("LIGHT,");
                            lightText.setText("Not Use");
                            disDataStr.append("not use,");
                       }

                        if(soundUse==true) {
                            disDataStr.append("NOISE,");
                            soundText.setText(sound);
                            disDataStr.append(sound);
                            disDataStr.append(",");
                        }
                        else {
                            disDataStr.append("NOISE,");
                            soundText.setText("Not Use");
                            disDataStr.append("not use,");
                        }

                        // MOTION is the last pair and gets no trailing comma. A full record
                        // therefore reads like
                        // TEMP-C,25.0,TEMP-F,77.0,HUMI,40.0,...,MOTION,detect, with no empty final
                        // field.
                        if(motionUse==true) {
                            disDataStr.append("MOTION,");
                            motionText.setText(motion);
                            disDataStr.append(motion);
                        }
                        else {
                            disDataStr.append("MOTION,");
                            motionText.setText("Not Use");
                            disDataStr.append("not use");
                        }

                        // LoRa status, firmware version and the Wi-Fi fields are shown on screen
                        // but are not part of the saved record.
                        loraText.setText(loraSts);

                        fwVersionLabel.setText(sysData.sensor.fwVersion.toString());

                        if(sysData.sensor.wifiIP.toString().equals("0.0.0.0"))
                            wifiIP.setText("-------");
                        else
                            wifiIP.setText(sysData.sensor.wifiIP.toString());
                        // Only negative levels are displayed; for example, -67 with %3d gives
                        // "-67". Zero or a positive value shows dashes.
                        if( sysData.sensor.wifiLevel < 0)
                            wifiLevel.setText(String.format("%3d", sysData.sensor.wifiLevel));
                        else
                            wifiLevel.setText("-----");

                        // Saving is active only while autoStart equals 1. The gap from dataTime is
                        // counted in whole seconds, truncated, so with intervalTime 10 and 500 ms
                        // ticks a save happens on the first tick at least 10 s after the last one.
                        // While autoStart is anything else, dataTime follows the clock, so the
                        // first save after switching on comes one full interval later.
                        if(sysData.autoStart ==  1) {
                            LocalDateTime nowTime = LocalDateTime.now();
                            long sec = ChronoUnit.SECONDS.between(dataTime, nowTime);
                            if( sec >=  sysData.intervalTime) {
                                // Each line written is a timestamp, a comma, the record and a
                                // newline.
                                usbFileSave(SongUtil.nowDateTimeToFormatString() + ',' + disDataStr.toString() +"\n");
                                System.out.println("Data=>" + disDataStr.toString() );


                                // Reset after the write, so the next interval counts from this
                                // save.
                                dataTime = LocalDateTime.now();
                                dataLabel.setText(SongUtil.nowDateTimeToFormatString()+": Saved");

                            }
                        }
                        else
                            dataTime = LocalDateTime.now();
                    });
                }
            }
        }).start();
   }


    @FXML
    private void clrBtnOnAction(ActionEvent event) {
        debugText.clear();
    }

    @FXML
    private void dataBtnOnAction(ActionEvent event) {
        DataSaveFXMLController data = new DataSaveFXMLController(sysData.primaryStage);
        data.show();
    }
}

/*
 * A modal JavaFX setup window for reading and writing a connected device's LoRa, Wi-Fi,
 * sensor-enable, data-log and clock settings. Each read or write button builds a CommFormat with
 * address 1, its own function code and a comma-terminated text payload, then hands it to the
 * shared SystemData comm object and opens an info popup. Nothing is queued while the comPort flag
 * is false. The read flags in SystemData.sensor are only cleared here, never set. A background
 * thread started from initialize checks them every 100 ms and copies the matching values into the
 * controls on the JavaFX thread. Closing the window by user request stops that thread and removes
 * this listener from the event bus.
 */
package main;

import ValdaTia.CommFormat;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;
import Utility.SongUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class SetupFXMLController implements Initializable, EventBusListener {

    /**
     * Process-wide singleton shared with the rest of the program: its comm member carries the
     * port-open flag and the outgoing queue, and its sensor member holds the values exchanged with
     * the device.
     */
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile because the close handler writes it on the JavaFX thread while the polling thread
     * reads it; once false, the loop exits after its current pass.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Holds this instance so the anonymous close handler in show can remove the same listener
     * object that the constructor registered; inside that handler, "this" would refer to the
     * handler.
     */
    SetupFXMLController me;

    @FXML
    private TextField deveuiText;

    @FXML
    private TextField appeuiText;

    @FXML
    private TextField appkeyText;

    @FXML
    private Button loraReadBtn;

    @FXML
    private Button loraWriteBtn;

    @FXML
    private TextField loraTimeText;

    @FXML
    private TextField ssidText;

    @FXML
    private TextField passwdText;

    @FXML
    private TextField wifiTimeText;

    @FXML
    private Button wifiReadBtn;

    @FXML
    private Button wifiWriteBtn;

    @FXML
    private TextField urlText;

    @FXML
    private TextField wifiidText;

    @FXML
    private CheckBox tempCheck;

    @FXML
    private CheckBox humiCheck;

    @FXML
    private CheckBox tvocCheck;

    @FXML
    private CheckBox lightCheck;

    @FXML
    private CheckBox coCheck;

    @FXML
    private CheckBox o3Check;

    @FXML
    private CheckBox co2Check;

    @FXML
    private CheckBox noiseCheck;

    @FXML
    private CheckBox dust25Check;

    @FXML
    private CheckBox dust10Check;

    @FXML
    private CheckBox no2Check;

    @FXML
    private CheckBox motionCheck;

    @FXML
    private CheckBox hchoCheck;

    @FXML
    private CheckBox wifiCheck;

    @FXML
    private CheckBox loraCheck;

    @FXML
    private ComboBox<String> freqCombo;

    @FXML
    private CheckBox memoryCheck;

    @FXML
    private TextField memoryTimeText;

    @FXML
    private TextField filenameText;

    @FXML
    private TextField dateText;

    @FXML
    private TextField currentRTCText;

    @FXML
    private TextField leoRTCText;

    @FXML
    private Button loraWriteBtn1;

    @FXML
    private TextField macText;

    @FXML
    private CheckBox nh3Check;

    @FXML
    private CheckBox dust01Check;

    /**
     * Builds the whole window up front: the FXML load injects the annotated fields and runs
     * initialize, which starts the polling thread. The thread is therefore running before show is
     * ever called. If loading throws IOException, only a message is printed and the stage and
     * scene fields stay unset, so show depends on a successful load.
     */
    public SetupFXMLController(Stage parent) {

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("SetupFXML.fxml"));
            // FXMLLoader asks this factory for each controller class named in the FXML. Returning
            // this makes the loader use this instance rather than build a second one, which it
            // could not do anyway without a no-argument constructor. Any other type is created
            // reflectively. Checked exceptions are wrapped in RuntimeException and runtime
            // exceptions are rethrown unchanged.
            loader.setControllerFactory(type -> {
                if (type == SetupFXMLController.class) {
                    return this;
                } else {
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            Parent root = loader.load();
            myScene = new Scene(root);
            myStage = new Stage();
            // Giving the stage an owner together with WINDOW_MODAL blocks input to the parent
            // window, and only that window, while setup is open.
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Setup");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/setting32_orange.png"));
            me = this;
            // Registered only after the load succeeds. It is paired with removeListener in the
            // close handler, but onEvent is empty, so received events have no effect here.
            EventBusHandler.addListener(me);

        } catch (IOException ex) {
            System.out.println("SetupFXML Windows Load Error");
        }
    }

    /**
     * Installs the close handler and then blocks the caller until the window is hidden. The
     * handler fires only on an external close request such as the title-bar close button. Nothing
     * in this class closes the stage in code, so that request is the only path that stops the
     * polling thread.
     */
    public void show() {
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });
        myStage.showAndWait();
    }

    /**
     * Opens the info window owned by the program's primary stage rather than by this setup stage.
     * Each send path calls it right after queuing its frame.
     */
    private void popupScreen() {
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }

    @FXML
    void loraReadBtnOnAction(ActionEvent event) {

        // Shared guard used by every send: when the port flag is off, it prints to the console and
        // shows an alert instead of queuing a frame.
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x19);
            // Read requests all use length 1 with the single field "REQ,". Only the function code
            // (here 0x19) tells the requests apart.
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert",
                    "Open the communication port and use it.");
        }
    }

    @FXML
    void loraWriteBtnOnAction(ActionEvent event) {
        // Only AppEUI, AppKey and the interval must be non-empty; DevEUI is neither checked nor
        // sent. The interval text is not checked for digits and goes out as typed.
        if (appeuiText.getText().length() != 0 && appkeyText.getText().length() != 0 && loraTimeText.getText().length() != 0) {
            if (sysData.comm.comPort) {
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x1A);
                txFormat.setLength(4);
                // The combo's selected index, not its label, is stored in shared state and sent,
                // so the list order in initialize defines the frequency codes. The store happens
                // before the send, so the shared value changes even if the device never answers.
                sysData.sensor.loraFreq = freqCombo.getSelectionModel().getSelectedIndex();
                // Four comma-terminated fields, which matches length 4. For example, AppEUI "A1",
                // AppKey "K2", interval "60" and EU868 (index 1) give "A1,K2,60,1,".
                String str = appeuiText.getText() + "," + appkeyText.getText() + ","
                            + loraTimeText.getText() + "," + sysData.sensor.loraFreq + ",";
                txFormat.setTxData(str);
                sysData.comm.setTxArray(txFormat);
                popupScreen();
            } else {
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert",
                        "Open the communication port and use it.");
            }
        } else {
            SongUtil.messageBox("Information", "Textfield is empty.",
                    "Press ReadBtn to use.");
        }
    }

    @FXML
    void wifiReadBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x1B);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert",
                    "Open the communication port and use it.");
        }
    }

    @FXML
    void wifiWriteBtnOnAction(ActionEvent event) {
        // The URL is sent but not required, and the MAC is never sent. With an empty URL the
        // payload holds an empty field, for example "net,pw,,30,7,", which is still five fields
        // for length 5.
        if (ssidText.getText().length() != 0 && passwdText.getText().length() != 0
                && wifiTimeText.getText().length() != 0 && wifiidText.getText().length() != 0) 
        {
            if (sysData.comm.comPort) {
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x1C);
                txFormat.setLength(5);
                String str = ssidText.getText() + "," + passwdText.getText() + "," + urlText.getText() + "," + wifiTimeText.getText() + "," + wifiidText.getText() + ",";
                txFormat.setTxData(str);
                sysData.comm.setTxArray(txFormat);
                popupScreen();
            } else {
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert",
                        "Open the communication port and use it.");
            }
        }
        else {
            SongUtil.messageBox("Information", "Textfield is empty.",
                    "Press ReadBtn to use.");
        }
    }

    @FXML
    void clearBtnOnAction(ActionEvent event) {
        // Clears the Wi-Fi fields locally only: nothing is sent and shared state is untouched.
        ssidText.setText("");
        passwdText.setText("");
        urlText.setText("");
        wifiTimeText.setText("");
        wifiidText.setText("");
        macText.setText("");
    }
    
    @FXML
    void senClrBtnOnAction(ActionEvent event) {
        // Unticks all 17 sensor boxes locally; SystemData.sensor keeps its values until the next
        // write or read.
        tempCheck.setSelected(false);
        humiCheck.setSelected(false);
        tvocCheck.setSelected(false);
        lightCheck.setSelected(false);
        coCheck.setSelected(false);
        o3Check.setSelected(false);
        co2Check.setSelected(false);
        noiseCheck.setSelected(false);
        dust25Check.setSelected(false);
        dust10Check.setSelected(false);
        no2Check.setSelected(false);
        motionCheck.setSelected(false);
        wifiCheck.setSelected(false);
        loraCheck.setSelected(false);
        hchoCheck.setSelected(false);
        nh3Check.setSelected(false);
        dust01Check.setSelected(false);
    }

    @FXML
    void loraClrBtnOnAction(ActionEvent event) {
        deveuiText.setText("");
        appeuiText.setText("");
        appkeyText.setText("");
        loraTimeText.setText("");
    }

    @FXML
    void senReadBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x1D);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert",
                    "Open the communication port and use it.");
        }
    }

    @FXML
    void senWriteBtnOnAction(ActionEvent event) {
        // Each box is mirrored into shared state as 0x01 when ticked and 0x00 otherwise, using the
        // same encoding the polling thread reads back. The shared values are updated before the
        // frame is built, so they change even if the device does not answer.
        if (sysData.comm.comPort) {
            if(tempCheck.isSelected()) {
                sysData.sensor.tempCheck = 0x01;
            }
            else {
                sysData.sensor.tempCheck = 0x00;
            }
            if(humiCheck.isSelected()) {
                sysData.sensor.humiCheck = 0x01;
            }
            else {
                sysData.sensor.humiCheck = 0x00;
            }
            if(tvocCheck.isSelected()) {
                sysData.sensor.tvocCheck = 0x01;
            }
            else {
                sysData.sensor.tvocCheck = 0x00;
            }
            if(lightCheck.isSelected()) {
                sysData.sensor.lightCheck = 0x01;
            }
            else {
                sysData.sensor.lightCheck = 0x00;
            }
            if(coCheck.isSelected()) {
                sysData.sensor.coCheck = 0x01;
            }
            else {
                sysData.sensor.coCheck = 0x00;
            }
            if(o3Check.isSelected()) {
                sysData.sensor.o3Check = 0x01;
            }
            else {
                sysData.sensor.o3Check = 0x00;
            }
            if(co2Check.isSelected()) {
                sysData.sensor.co2Check = 0x01;
            }
            else {
                sysData.sensor.co2Check = 0x00;
            }
            if(noiseCheck.isSelected()) {
                sysData.sensor.noiseCheck = 0x01;
            }
            else {
                sysData.sensor.noiseCheck = 0x00;
            }
            if(dust25Check.isSelected()) {
                sysData.sensor.dust25Check = 0x01;
            }
            else {
                sysData.sensor.dust25Check = 0x00;
            }
            if(dust10Check.isSelected()) {
                sysData.sensor.dust10Check = 0x01;
            }
            else {
                sysData.sensor.dust10Check = 0x00;
            }
            if(no2Check.isSelected()) {
                sysData.sensor.no2Check = 0x01;
            }
            else {
                sysData.sensor.no2Check = 0x00;
            }
            if(motionCheck.isSelected()) {
                sysData.sensor.motionCheck = 0x01;
            }
            else {
                sysData.sensor.motionCheck = 0x00;
            }
            if(hchoCheck.isSelected()) {
                sysData.sensor.hchoCheck = 0x01;
            }
            else {
                sysData.sensor.hchoCheck = 0x00;
            }
            if(wifiCheck.isSelected()) {
                sysData.sensor.wifiCheck = 0x01;
            }
            else {
                sysData.sensor.wifiCheck = 0x00;
            }   
            if(loraCheck.isSelected()) {
                sysData.sensor.loraCheck = 0x01;
            }
            else {
                sysData.sensor.loraCheck = 0x00;
            } 
            if(nh3Check.isSelected()) {
                sysData.sensor.nh3Check = 0x01;
            }
            else {
                sysData.sensor.nh3Check = 0x00;
            } 
            if(dust01Check.isSelected()) {
                sysData.sensor.dust01Check = 0x01;
            }
            else {
                sysData.sensor.dust01Check = 0x00;
            } 
            
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x1E);
            txFormat.setLength(17);
            // The 17 fields go out in a fixed order, which differs from the clear method's order:
            // hcho comes before wifi and lora, then nh3 and dust01. With only temp and co2 ticked,
            // the payload is "1,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,". Changing the order changes
            // which sensor each position refers to.
            String str = sysData.sensor.tempCheck + "," + sysData.sensor.humiCheck + "," + sysData.sensor.tvocCheck + "," + sysData.sensor.lightCheck + "," +
                                            sysData.sensor.coCheck + "," + sysData.sensor.o3Check + "," + sysData.sensor.co2Check + "," + sysData.sensor.noiseCheck + "," +
                                            sysData.sensor.dust25Check + "," + sysData.sensor.dust10Check + "," + sysData.sensor.no2Check + "," + sysData.sensor.motionCheck + "," +
                                            sysData.sensor.hchoCheck + "," + sysData.sensor.wifiCheck + "," + sysData.sensor.loraCheck + ","+ sysData.sensor.nh3Check + "," + sysData.sensor.dust01Check + "," ;
            txFormat.setTxData(str);
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert",
                    "Open the communication port and use it.");
        }
    }

    @FXML
    void logReadBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x1F);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert",
                    "Open the communication port and use it.");
        }
    }

    @FXML
    void logWriteBtnOnAction(ActionEvent event) {
        // All three text fields must be non-empty before anything else is checked. The memory
        // checkbox is optional and only sets the flag value.
        if (memoryTimeText.getText().length() != 0 && filenameText.getText().length() != 0 && dateText.getText().length() != 0) {
            if (sysData.comm.comPort) {
                if(memoryCheck.isSelected()) {
                    sysData.sensor.dataStartFlag = 0x01;
                }
                else {
                    sysData.sensor.dataStartFlag = 0x00;
                }

                // Non-integer text gives the alert. By then dataStartFlag has already been updated,
                // but nothing is sent.
                try {
                    sysData.sensor.dataInterval = Integer.parseInt(memoryTimeText.getText());
                } catch (NumberFormatException e) {
                    SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
                    return;
                }
                // The shared log-name and start-date builders are emptied and refilled in place,
                // not replaced, so any other holder of the same builder objects sees the new text.
                sysData.sensor.dataLogName.setLength(0);
                sysData.sensor.dataLogName.append(filenameText.getText());
                sysData.sensor.dataStartDate.setLength(0);
                sysData.sensor.dataStartDate.append(dateText.getText());

                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x20);
                txFormat.setLength(4);
                // Four fields: flag, parsed interval, file name and date text. A ticked box, "10"
                // and "log1" give "1,10,log1," followed by the date text and a comma. The interval
                // is sent in its parsed form, so "010" goes out as 10.
                String txdata = sysData.sensor.dataStartFlag + "," + sysData.sensor.dataInterval + "," + sysData.sensor.dataLogName + "," + sysData.sensor.dataStartDate + ",";
                txFormat.setTxData(txdata);
                sysData.comm.setTxArray(txFormat);
                popupScreen();
            } else {
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert",
                        "Open the communication port and use it.");
            }
        } else {
            SongUtil.messageBox("Information", "Textfield is empty.",
                    "Press ReadBtn to use.");
        }
    }

    @FXML
    void logClrBtnOnAction(ActionEvent event) {
        // Resets the log controls locally only; no frame is queued.
        memoryCheck.setSelected(false);
        memoryTimeText.setText("");
        filenameText.setText("");
        dateText.setText("");
    }
    
    @FXML
    void logNowBtnOnAction(ActionEvent event) {
        // Fills the start date with the computer's current time in the same format the clock field
        // shows; nothing is sent until the log write button is pressed.
        dateText.setText(SongUtil.nowDateTimeToFormatString());
    }
    
    @FXML
    void rtcReadBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x24);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert",
                    "Open the communication port and use it.");
        }
    }
    
    @FXML
    void rtcWriteBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            // The time sent is taken at press time from the second SongUtil format, not from any
            // text field. Whatever the device-clock field shows is ignored here.
            String time = SongUtil.nowDateTimeToFormatString2();
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x25);
            txFormat.setLength(6);
            txFormat.setTxData(time + ",");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Combo Box
        freqCombo.getItems().add("AS923");
        freqCombo.getItems().add("EU868");
        freqCombo.getItems().add("AU915");
        freqCombo.getItems().add("US915");
        freqCombo.getItems().add("IN865");
        freqCombo.getItems().add("KR920");
        freqCombo.getSelectionModel().select(0);
        // Only prints the choice; shared state is not updated here. The LoRa write reads the
        // selected index at the moment it is pressed.
        freqCombo.setOnAction((event) -> {
            System.out.println(freqCombo.getSelectionModel().getSelectedItem());
            int selFreq = freqCombo.getSelectionModel().getSelectedIndex();
            System.out.println("Index=" + selFreq);
        });

        // Data Controller Thread
        new Thread(() -> {
            while (threadStatus) {
                try {
                    // An interrupt is swallowed and the loop simply goes on, so the flag is the
                    // only way to end it.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                // Controls may only be touched on the JavaFX thread, so each tick queues one
                // runnable there. The read flags are also tested and cleared on that thread.
                Platform.runLater(() -> {
                    
                    // Refreshed on every tick, giving a running computer clock about ten times a
                    // second.
                    currentRTCText.setText(SongUtil.nowDateTimeToFormatString());
                    // Each read flag is consumed once: the values are copied and the flag is
                    // cleared. This stops later ticks from overwriting whatever the user types
                    // into the same fields afterward.
                    if(sysData.sensor.timeReadFlag) {
                        leoRTCText.setText(sysData.sensor.leoTime.toString());
                        sysData.sensor.timeReadFlag = false;
                    }
                    if(sysData.sensor.loraReadFlag) {
                        deveuiText.setText(sysData.sensor.loraDevEui.toString());
                        appeuiText.setText(sysData.sensor.loraAppEui.toString());
                        appkeyText.setText(sysData.sensor.loraAppKey.toString());
                        loraTimeText.setText(Integer.toString(sysData.sensor.loraInterval));
                        // loraFreq is used directly as a combo index, so it must stay within the
                        // six entries added above (0 to 5).
                        freqCombo.getSelectionModel().select(sysData.sensor.loraFreq);
                        sysData.sensor.loraReadFlag = false;
                    }

                    if(sysData.sensor.wifiReadFlag) {
                        ssidText.setText(sysData.sensor.wifiSSID.toString());
                        passwdText.setText(sysData.sensor.wifiPasswd.toString());
                        urlText.setText(sysData.sensor.wifiURL.toString());
                        wifiTimeText.setText(Integer.toString(sysData.sensor.wifiInterval));
                        wifiidText.setText(sysData.sensor.wifiID.toString());
                        macText.setText(sysData.sensor.wifiMAC.toString());
                        
                        sysData.sensor.wifiReadFlag = false;
                    }

                    if(sysData.sensor.dataLogReadFlag) {
                        filenameText.setText(sysData.sensor.dataLogName.toString());
                        dateText.setText(sysData.sensor.dataStartDate.toString());
                        memoryTimeText.setText(Integer.toString(sysData.sensor.dataInterval));
                        // Only an exact 1 ticks the box; 0 and any other value untick it, matching
                        // the 0x01/0x00 encoding used by the log write.
                        if(sysData.sensor.dataStartFlag == 1) {
                            memoryCheck.setSelected(true);
                        }else {
                            memoryCheck.setSelected(false);
                        }    
                        sysData.sensor.dataLogReadFlag = false;
                    }

                    // Mirrors the sensor write: each field equal to 1 ticks its box and any other
                    // value unticks it. All 17 boxes are set from one consistent snapshot before
                    // the flag is cleared.
                    if(sysData.sensor.sensorReadFlag) {
                        
                        if(sysData.sensor.tempCheck == 1) {
                            tempCheck.setSelected(true);
                        } 
                        else {
                            tempCheck.setSelected(false);
                        }
                        if(sysData.sensor.humiCheck == 1) {
                            humiCheck.setSelected(true);
                        }
                        else {
                            humiCheck.setSelected(false);
                        }
                        if(sysData.sensor.tvocCheck == 1) {
                            tvocCheck.setSelected(true);
                        }
                        else {
                            tvocCheck.setSelected(false);
                        }
                        if(sysData.sensor.lightCheck == 1) {
                            lightCheck.setSelected(true);
                        }     
                        else {
                            lightCheck.setSelected(false);
                        }
                        if(sysData.sensor.coCheck == 1) {
                            coCheck.setSelected(true);
                        }
                        else {
                            coCheck.setSelected(false);
                        }
                        if(sysData.sensor.o3Check == 1) {
                            o3Check.setSelected(true);
                        }
                        else {
                            o3Check.setSelected(false);
                        }
                        if(sysData.sensor.co2Check == 1) {
                            co2Check.setSelected(true);
                        }
                        else {
                            co2Check.setSelected(false);
                        }
                        if(sysData.sensor.noiseCheck == 1) {
                            noiseCheck.setSelected(true);
                        }
                        else {
                            noiseCheck.setSelected(false);
                        }
                        if(sysData.sensor.dust25Check == 1) {
                            dust25Check.setSelected(true);
                        }
                        else {
                            dust25Check.setSelected(false);
                        }
                        if(sysData.sensor.dust10Check == 1) {
                            dust10Check.setSelected(true);
                        }
                        else {
                            dust10Check.setSelected(false);
                        }
                        if(sysData.sensor.no2Check == 1) {
                            no2Check.setSelected(true);
                        }
                        else {
                            no2Check.setSelected(false);
                        }
                        if(sysData.sensor.motionCheck == 1) {
                            motionCheck.setSelected(true);
                        }
                        else {
                            motionCheck.setSelected(false);
                        }
                        if(sysData.sensor.hchoCheck == 1) {
                            hchoCheck.setSelected(true);
                        }
                        else {
                            hchoCheck.setSelected(false);
                        }
                        if(sysData.sensor.wifiCheck == 1) {
                            wifiCheck.setSelected(true);
                        }
                        else {
                            wifiCheck.setSelected(false);
                        }
                        if(sysData.sensor.loraCheck == 1) {
                            loraCheck.setSelected(true);
                        }
                        else {
                            loraCheck.setSelected(false);
                        }
                        if(sysData.sensor.nh3Check == 1) {
                            nh3Check.setSelected(true);
                        }
                        else {
                            nh3Check.setSelected(false);
                        }
                        if(sysData.sensor.dust01Check == 1) {
                            dust01Check.setSelected(true);
                        }
                        else {
                            dust01Check.setSelected(false);
                        }
                        sysData.sensor.sensorReadFlag = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Required by EventBusListener but left empty, so events delivered to this window are ignored.
     */
    @Override
    public void onEvent(String id, String event) {

    }

}

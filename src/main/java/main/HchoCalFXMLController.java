/*
 * Shows a modal window for HCHO zero and span calibration. Its structure matches the other
 * calibration dialogs: the FXML is loaded into this instance, a window-modal stage is built, and
 * the controller registers on the event bus. A one-second polling thread shows live mV and
 * concentration, and fills the stored calibration fields once sensor.hchoReadFlag is set. The zero
 * and span buttons each send a concentration together with a mV value. That mV is either typed by
 * the user or taken from the current live reading. Read and write send only a request and then
 * show a wait box.
 */
package main;

import ValdaTia.CommFormat;

import Data.SystemData;

import DialogBox.WaitBoxFXMLController;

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
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.math.NumberUtils;

public class HchoCalFXMLController implements EventBusListener, Initializable{
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile because the FX thread clears it and the polling thread reads it.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    
    /**
     * Lets the anonymous close handler refer to this controller.
     */
    HchoCalFXMLController me;
    
    @FXML
    private TextField beforeText;
    @FXML
    private TextField afterText;
    /**
     * The zero and span mV fields are used as typed only while their user checkbox is ticked;
     * otherwise they are overwritten with the live reading.
     */
    @FXML
    private TextField zeromvText;
    @FXML
    private TextField spanmvText;
    @FXML
    private TextField zeroCalText;
    @FXML
    private TextField spanCalText;
    @FXML
    private Button readBtn;
    @FXML
    private Button zeroCalBtn;
    @FXML
    private Button spanCalBtn;
    @FXML
    private CheckBox zeroUserCheck;
    @FXML
    private CheckBox spanUserCheck;
    @FXML
    private Button writeBtn;
    @FXML
    private Button defaultBtn;

    public HchoCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("HchoCalFXML.fxml"));
            // Returns this instance for this controller class and builds any other controller type
            // with its no-arg constructor.
            loader.setControllerFactory(type -> {
                if (type == HchoCalFXMLController.class) {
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
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("HCHO Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            System.out.println("HchoCalFXML Windows Load Error");
        }
    }
    
    /**
     * The close handler is set before the blocking showAndWait, and it stops polling and
     * unregisters the listener.
     */
    public void show() {
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });
        myStage.showAndWait();
    }
    
    /**
     * Queues function code 21 with payload "REQ," and opens a wait box owned by this stage; the
     * stored values reach the fields through hchoReadFlag in the poll loop.
     */
    @FXML
    void readBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(21);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            WaitBoxFXMLController wait = new WaitBoxFXMLController(myStage);
            wait.show();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    /**
     * Same flow as zero calibration, but it writes spanHCHOmV, uses function code 23 and sets
     * hchoSpanCalFlag.
     */
    @FXML
    void spanCalBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            String span = spanCalText.getText();
            String spanmV = null;
            
            if(spanUserCheck.isSelected()) {
                spanmV = spanmvText.getText();
            } else {
                spanmvText.setText(Double.toString(sysData.sensor.HCHOmV));
                spanmV = spanmvText.getText();
            }
            
            if(NumberUtils.isParsable(span) && NumberUtils.isParsable(spanmV)){
                if(spanUserCheck.isSelected()) {
                    sysData.sensor.spanHCHOmV = Double.parseDouble(spanmvText.getText());
                } else {
                    sysData.sensor.spanHCHOmV = sysData.sensor.HCHOmV;
                    spanmvText.setText(String.format("%3.1f", sysData.sensor.spanHCHOmV));
                }
                
                String mv0 = Double.toString(sysData.sensor.spanHCHOmV);
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(23);
                txFormat.setLength(2);
                txFormat.setTxData(span + "," + mv0 + ",");
                sysData.comm.setTxArray(txFormat);
                sysData.sensor.hchoSpanCalFlag = true;
            } else {
                SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
            }
        } else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    /**
     * Runs only with the port open. The mV value comes from the field or the live reading, both
     * values are validated, zeroHCHOmV is stored, and function code 22 is sent.
     */
    @FXML
    void zeroCalBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            String zero = zeroCalText.getText();
            String zeromV = null;
            
            if(zeroUserCheck.isSelected()) {
                zeromV = zeromvText.getText();
            } else {
                // The field is filled with the live reading first so that one validation path
                // covers both cases; a NaN reading becomes "NaN", which fails the check.
                zeromvText.setText(Double.toString(sysData.sensor.HCHOmV));
                zeromV = zeromvText.getText();
            }
            
            // A blank or non-numeric concentration or mV value shows the numeric alert and sends
            // nothing.
            if(NumberUtils.isParsable(zero) && NumberUtils.isParsable(zeromV)){
                if(zeroUserCheck.isSelected()) {
                    sysData.sensor.zeroHCHOmV = Double.parseDouble(zeromvText.getText());
                } else {
                    sysData.sensor.zeroHCHOmV = sysData.sensor.HCHOmV;
                    // Only the display is rounded to one decimal. mv0 is built from the stored
                    // double, so a reading of 123.456 shows as "123.5" but is sent as "123.456".
                    zeromvText.setText(String.format("%3.1f", sysData.sensor.zeroHCHOmV));
                }
                
                String mv0 = Double.toString(sysData.sensor.zeroHCHOmV);
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(22);
                txFormat.setLength(2);
                // With the default values this payload is "1.0,1.0,", with the trailing comma
                // included.
                txFormat.setTxData(zero + "," + mv0 + ",");
                sysData.comm.setTxArray(txFormat);
                sysData.sensor.hchoZeroCalFlag = true;
            } else {
                SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
            }
            
        } else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }
    
    /**
     * Sends only the request code 24 with "REQ,"; no field values go with it.
     */
    @FXML
    void writeBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(24);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            WaitBoxFXMLController wait = new WaitBoxFXMLController(myStage);
            wait.show();
        } else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    /**
     * Present for the listener interface; it does nothing with events.
     */
    @Override
    public void onEvent(String id, String event) {
        
    }

    /**
     * Started from load() when this class is the FXML controller; it posts to the FX thread once
     * per second until threadStatus is false.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        new Thread(() -> {
            while (threadStatus) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                
                Platform.runLater(() -> {    
                    
                    beforeText.setText(String.format("%3.1f", sysData.sensor.HCHOmV));
                    // Live mV is shown with one decimal and the concentration with two; for
                    // example, 0.456 shows as "0.46".
                    afterText.setText(String.format("%3.2f", sysData.sensor.HCHO));
                    
                    if(sysData.sensor.hchoReadFlag) {
                        zeromvText.setText(String.format("%3.1f", sysData.sensor.zeroHCHOmV));
                        spanmvText.setText(String.format("%3.1f", sysData.sensor.spanHCHOmV));
                        zeroCalText.setText(String.format("%3.1f", sysData.sensor.zeroHCHO));
                        spanCalText.setText(String.format("%3.1f", sysData.sensor.spanHCHO));
                        // Clearing the flag stops later ticks from overwriting the user's edits.
                        sysData.sensor.hchoReadFlag = false;
                    }
                });
                
            }
        }).start();
    }

    /**
     * Ticks both user checkboxes so that the preset mV values are sent as typed rather than
     * replaced by live readings. A span press then sends "98.0,1000.0,".
     */
    @FXML
    private void defaultBtnOnAction(ActionEvent event) {
        zeroUserCheck.setSelected(true);
        spanUserCheck.setSelected(true);
        zeromvText.setText("1.0");
        zeroCalText.setText("1.0");
        spanmvText.setText("1000.0");
        spanCalText.setText("98.0");
    }
}

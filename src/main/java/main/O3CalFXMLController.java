/*
 * Shows a window-modal O3 calibration dialog. It sends read, write, zero-calibration and
 * span-calibration frames through the shared SystemData comm link, and it mirrors live sensor
 * values. The constructor loads the FXML with this instance as controller, which runs initialize
 * and starts a background poller before the stage exists. show then displays the dialog and blocks
 * until it closes. Handlers store calibration millivolts in sysData.sensor and set its calibration
 * flags. The poller shows O3mV and O3 each second and copies the stored calibration values into
 * the fields whenever o3ReadFlag is set.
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

public class O3CalFXMLController implements EventBusListener , Initializable {

    /**
     * Shared singleton holding the comm link and sensor values that every handler and the poller
     * task read.
     */
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile because the close handler clears it on the FX thread while the poller thread reads
     * it as its loop condition; without it the loop might never see the change.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Self reference for use inside the anonymous close handler, where this would mean the handler
     * object.
     */
    O3CalFXMLController me;

    /**
     * Builds a non-resizable stage that is window-modal to parent, so the owner takes no input
     * while it shows, and registers on the event bus; if the FXML fails to load, only a message is
     * printed.
     */
    public O3CalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("O3CalFXML.fxml"));
            // use this instance as the FXML controller
            loader.setControllerFactory((Class<?> type) -> {
                if (type == O3CalFXMLController.class) {
                    return O3CalFXMLController.this;
                } else {
                    try {
                        // Any other controller class the FXML asks for gets a fresh instance;
                        // checked exceptions are wrapped because the factory lambda cannot throw
                        // them.
                        return type.newInstance();
                    } catch (RuntimeException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
            // load injects the @FXML fields into this instance and calls initialize, so the
            // polling thread is already running when the constructor returns.
            Parent root = loader.load();
            myScene = new Scene(root);
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("O3 Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
                        
            EventBusHandler.addListener(this);
            
        } catch (IOException ex) {
            System.out.println("O3CalFXML Windows Load Error");
        }
    }

    public void show() {
        // The handler is installed on every call to show; it stops the poller and leaves the event
        // bus only when the user closes the window from its frame.
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });
        // Blocks the caller until the stage is hidden.
        myStage.showAndWait();
    }
    
    @FXML
    private TextField beforeText;

    @FXML
    private TextField afterText;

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

    
    @FXML
    void readBtnOnAction(ActionEvent event) {
        // Every action first checks that the port is open; otherwise it only shows an alert and
        // sends nothing.
        if (sysData.comm.comPort) {
            // Read request: address 1, function code 17 and a single field "REQ,"; the poller
            // fills the calibration fields whenever o3ReadFlag is set.
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(17);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);    
            WaitBoxFXMLController wait = new WaitBoxFXMLController(myStage);
            wait.show();
        } 
        else{
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void spanCalBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            String span = spanCalText.getText();
            String spanmV = null; 
            
            // With the user box unchecked, the live O3mV reading replaces the field text, so the
            // value checked and sent is the sensor's current millivolts.
            if (spanUserCheck.isSelected()) spanmV = spanmvText.getText();
            else {
                spanmvText.setText(Double.toString(sysData.sensor.O3mV));
                spanmV = spanmvText.getText();
            }
            
            // isParsable fails on empty text, so a blank target or millivolt field only raises the
            // numeric alert and sends nothing.
            if(NumberUtils.isParsable(span) && NumberUtils.isParsable(spanmV)){
                if (spanUserCheck.isSelected() ) sysData.sensor.spanO3mV = Double.parseDouble(spanmvText.getText());
                else {
                    sysData.sensor.spanO3mV = sysData.sensor.O3mV; 
                    // Only the display is rounded; mv0 below uses the full double, e.g. O3mV
                    // 1234.56 shows as 1234.6, but a span target of 1000.0 sends
                    // "1000.0,1234.56,".
                    spanmvText.setText(String.format("%3.1f",sysData.sensor.spanO3mV));
                }
                
                String mv0 = Double.toString(sysData.sensor.spanO3mV);

                // Span frame: address 1, function code 19, two comma-terminated fields, target
                // first and millivolts second.
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(19);
                txFormat.setLength(2);
                txFormat.setTxData(span + "," + mv0 + ",");
                sysData.comm.setTxArray(txFormat); 
                // Set only after the frame has been handed to the comm link, never on invalid
                // input or a closed port.
                sysData.sensor.o3SpanCalFlag = true;
                
            }
            else SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
        }
        else{
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void zeroCalBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            String zero = zeroCalText.getText();
            String zeromV = null; 
            
            // Same steps as the span handler, applied to the zero fields, zeroO3mV, function code
            // 18 and o3ZeroCalFlag.
            if (zeroUserCheck.isSelected()) zeromV = zeromvText.getText();
            else {
                zeromvText.setText(Double.toString(sysData.sensor.O3mV));
                zeromV = zeromvText.getText();
            }
            
            if(NumberUtils.isParsable(zero) && NumberUtils.isParsable(zeromV)){
                if (zeroUserCheck.isSelected() ) sysData.sensor.zeroO3mV = Double.parseDouble(zeromvText.getText());
                else {
                    sysData.sensor.zeroO3mV = sysData.sensor.O3mV; 
                    zeromvText.setText(String.format("%3.1f",sysData.sensor.zeroO3mV));
                }
                
                String mv0 = Double.toString(sysData.sensor.zeroO3mV);

                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(18);
                txFormat.setLength(2);
                txFormat.setTxData(zero + "," + mv0 + ",");
                sysData.comm.setTxArray(txFormat);
                sysData.sensor.o3ZeroCalFlag = true;
            }
            else SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
        }
        else{
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void writeBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            // Write request mirrors the read request, with function code 20 and the same "REQ,"
            // payload.
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(20);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);    
            WaitBoxFXMLController wait = new WaitBoxFXMLController(myStage);
            wait.show();
        }
        else{
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // refresh the sensor readings once a second until the window is closed
        Thread newThread = new Thread(() -> {
            while(threadStatus){
                try {
                    // An interrupt is swallowed, so it only cuts one wait short; the loop ends
                    // only when threadStatus is cleared.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {}
                // Controls may only be changed on the FX thread, so each refresh is queued there,
                // one task per second.
                Platform.runLater(()-> {
                    beforeText.setText(String.format("%3.1f",sysData.sensor.O3mV));
                    // The concentration is shown with two decimals, the millivolts with one.
                    afterText.setText(String.format("%3.2f",sysData.sensor.O3));
                    
                    // The calibration fields are filled once per set flag and the flag is then
                    // cleared, so later ticks leave the user's edits in place.
                    if (sysData.sensor.o3ReadFlag) {
                        zeromvText.setText(String.format("%3.1f",sysData.sensor.zeroO3mV));
                        spanmvText.setText(String.format("%3.1f",sysData.sensor.spanO3mV));
                        zeroCalText.setText(String.format("%3.1f",sysData.sensor.zeroO3));
                        spanCalText.setText(String.format("%3.1f",sysData.sensor.spanO3));
                        sysData.sensor.o3ReadFlag = false;
                    }
                });
            }    
        });
        newThread.start();
    }

    /**
     * Bus events are received but ignored.
     */
    @Override
    public void onEvent(String id, String event) {
        
    }

    /**
     * Checks both user boxes so the next zero and span calibrations send these typed millivolts
     * instead of the live reading.
     */
    @FXML
    private void defaultBtnOnAction(ActionEvent event) {
        zeroUserCheck.setSelected(true);
        spanUserCheck.setSelected(true);
        zeromvText.setText("1900.0");
        zeroCalText.setText("0.0");
        spanmvText.setText("1000.0");
        spanCalText.setText("1000.0");
    }

        
}

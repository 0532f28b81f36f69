/*
 * Shows a modal dialog for motion-sensor calibration. It displays live motion readings and reads
 * or writes the compare value on the device. The constructor loads the FXML with a controller
 * factory that returns this object, so initialize runs during construction and starts a poll
 * thread that ticks once a second. The read button sends a request and arms readFlag; a later tick
 * copies sensor.motionCompare into rangeText. The write button sends the number in rangeText.
 * Callers construct the dialog and then call show, which blocks until the window closes; a user
 * close stops the poll loop and removes the event-bus listener.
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
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * FXML Controller class
 */
public class MotionCalFXMLController implements Initializable, EventBusListener {
    SystemData sysData = SystemData.getInstance();

    // 해당 fxml 에서 사용하는 stage와 scene
    private Stage myStage;
    private Scene myScene;

    // Thread Run Status
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;

    // MotionCal Screen
    MotionCalFXMLController me;

    /**
     * Set by the read button and cleared by the poll update. Both run on the FX thread, so a plain
     * boolean is enough.
     */
    private boolean readFlag = false;

    @FXML
    private TextField rangeText;
    @FXML
    private Button readBtn;
    @FXML
    private Button writeBtn;
    @FXML
    private TextField pvText;
    @FXML
    private TextField compareText;

    public MotionCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader( getClass().getResource("MotionCalFXML.fxml"));       // 화면(fxml) 파일 읽기
            // Returns this object when the FXML asks for a MotionCalFXMLController, so the
            // injected fields and the initialize call belong to the instance the caller holds. Any
            // other controller type is built with its no-arg constructor, and checked exceptions
            // are wrapped in RuntimeException.
            loader.setControllerFactory((Class<?> type) -> {
                if( type == MotionCalFXMLController.class)
                    return this;
                else {
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // initialize runs inside load, so the poll thread starts here, before show.
            // threadStatus is already true, because field initializers run before the constructor
            // body.
            Parent root = loader.load();
            myScene = new Scene(root);
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Motion Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image( "/res32/adjust32_orange.png"));

            // Kept because inside the anonymous close handler in show, "this" refers to the
            // handler, not the controller.
            me = this;
            EventBusHandler.addListener(this);

        }   catch( IOException ex) {
            System.out.println("MotionCalFXML Windows Load Error");
        }
    }

    public void show() {
        // 화면 close event 발생하면 thread 를 멈춘다.
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });
        // Blocks the caller until the window closes. The poll loop ends after its current
        // one-second sleep.
        myStage.showAndWait();
    }
    @FXML
    void readBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x07);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            // Cleared before the request is queued, so a flag left over from an earlier reply
            // cannot fill rangeText with an old value.
            sysData.sensor.motionReadFlag = false;
            sysData.comm.setTxArray(txFormat);
            // Tells the poll loop to copy sensor.motionCompare into rangeText once, on the first
            // tick after the device's reply has raised motionReadFlag.
            readFlag = true;
        }
        else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void writeBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {
            String value = rangeText.getText();
            // Empty or non-numeric text is rejected before anything is sent. For example, "12.5"
            // goes out as the payload "12.5,".
            if (NumberUtils.isParsable(value)) {
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x08);
                txFormat.setLength(1);
                txFormat.setTxData(value +",");
                sysData.comm.setTxArray(txFormat);
            }
            else {
                SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
            }
        }
        else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }
    @Override
    public void onEvent(String id, String event) {
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The PV and compare fields update on every tick. rangeText changes only once a requested
        // read has been answered, so the user's edits to it are otherwise left alone.
        new Thread(() -> {
            while (threadStatus) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                Platform.runLater(() -> {
                    pvText.setText(String.format("%3.1f", sysData.sensor.Motion));
                    compareText.setText(String.format("%d", sysData.sensor.MotionDetect));
                    if( readFlag == true && sysData.sensor.motionReadFlag) {
                        rangeText.setText(String.format("%3.1f", sysData.sensor.motionCompare));
                        readFlag = false;
                    }
                });
            }
        }).start();
    }
}

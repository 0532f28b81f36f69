/*
 * Runs a modal CO2 sensor calibration window. The constructor loads the FXML with a controller
 * factory that hands back this instance, builds the stage and registers on the event bus; loading
 * also calls initialize, which starts a background thread that refreshes the text fields from
 * shared sensor data once a second. show() blocks until the window closes, and both close paths
 * stop that thread and unregister. The read button queues a function-38 request and the write
 * button queues a function-39 frame with the two coefficients, each followed by an info popup.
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
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * FXML Controller class
 *
 */
public class CO2CalFXMLController implements Initializable, EventBusListener{

    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile because the FX thread clears it on close while the refresh thread reads it.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Lets the anonymous close handler in show() refer to the controller, where this would mean
     * the handler itself.
     */
    CO2CalFXMLController me;
    
    @FXML
    private TextField beforeCO2Text;
    @FXML
    private TextField afterCO2Text;
    @FXML
    private TextField calBText;
    @FXML
    private TextField calAText;
    
    public CO2CalFXMLController(Stage parent){
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("CO2CalFXML.fxml"));
                // Returning this makes the @FXML fields be injected into the object under
                // construction instead of into a new controller.
                loader.setControllerFactory((Class<?> type) -> {
                    if (type == CO2CalFXMLController.class)
                        return this ;
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e) {
                       throw e ;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                Parent root = loader.load();
                myScene = new Scene(root);
                myStage = new Stage();
                myStage.initOwner(parent);
                myStage.initModality(Modality.WINDOW_MODAL);
                myStage.setScene(myScene);
                myStage.setTitle("CO2 Sensor Calibration");
                myStage.setResizable(false);
                myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
                me = this;
                EventBusHandler.addListener(this);
            } catch (IOException ex) {
                System.out.println("CO2CalFXML Windows Load Error");
            }
    }

    public void show(){
        
        myStage.setOnCloseRequest( new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);

            }
        });
        // Blocks the caller until the window is closed.
        myStage.showAndWait();
    }

    private void popupScreen(){
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }

    @FXML
    void readBtnOnAction(ActionEvent event) {
        // Without an open port nothing is queued and the user gets an alert instead.
        if(sysData.comm.comPort){
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(38);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        }else{
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

 
    
    @FXML
    void writeBtnOnAction(ActionEvent event) {
        String calA = calAText.getText();
        String calB  = calBText.getText();
        // Both fields must parse as numbers, for example 1.250 and -0.5, which give the payload
        // 1.250,-0.5, with length 2.
        if(NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB)){
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(39);
            txFormat.setLength(2);
            txFormat.setTxData(calA + "," + calB +",");
            sysData.comm.setTxArray(txFormat);        
            sysData.sensor.tempCalFlag = true;
            System.out.println("CO2 CalData = " + calA + "," + calB);
            popupScreen();
        }else{
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
            }
    }
    
        @Override
    public void initialize(URL url, ResourceBundle rb) {
        //스레드 생성

        new Thread(() -> {
            while (threadStatus) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                //스레드에서 화면 변경 요청함 
                Platform.runLater(() -> {
                    // For example a reading of 412.36 shows as 412.4.
                    beforeCO2Text.setText(String.format("%3.1f", sysData.sensor.CO2mV));
                    // The coefficients are written only once per read reply and the flag is then
                    // cleared, so values the user types into the calA and calB fields are not
                    // overwritten every second.
                    if (sysData.sensor.co2ReadFlag) {
                        calAText.setText(String.format("%3.3f", sysData.sensor.co2CalA));
                        calBText.setText(String.format("%3.3f", sysData.sensor.co2CalB));
                        sysData.sensor.co2ReadFlag = false;
                    }
                    afterCO2Text.setText(String.format("%3.1f", sysData.sensor.CO2));
                   
                });
            }
        }).start();
    }    


    /**
     * Ignores every event it receives while registered.
     */
    @Override
    public void onEvent(String id, String event) {
   
    }

    @FXML
    private void closeBtnOnAction(ActionEvent event) {
        // Closing from code does not fire the close-request handler set in show(), so the same
        // cleanup is repeated here.
        threadStatus = false;
          System.out.println("user close");
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }       
    }
    
}

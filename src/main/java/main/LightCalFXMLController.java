/*
 * Shows a window-modal "Light Calibration" dialog with live light readings, and lets the user read
 * or write two calibration coefficients over the serial link. The constructor loads
 * LightCalFXML.fxml with this object as controller and registers it on the event bus, although
 * onEvent does nothing. initialize() starts a thread that once a second copies sensor values from
 * the shared SystemData into the text fields on the FX thread. The Read and Write buttons queue a
 * CommFormat frame with sysData.comm.setTxArray and then open InfoSFXMLController, which blocks
 * until that dialog closes. All closing paths clear threadStatus and unregister the listener.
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

public class LightCalFXMLController implements EventBusListener, Initializable {
    /* Shared Variable */
    SystemData sysData = SystemData.getInstance();
    
    private Stage myStage;
    private Scene myScene;  
    /**
     * Volatile because it is cleared on the FX thread and read by the refresh thread.
     */
    private volatile boolean threadStatus = true;  
    private boolean eventBusSts = false;
    LightCalFXMLController me;    
        
    /**
     * beforeLightText shows sensor.LightSrc and afterLightText shows sensor.Light; calA and calB
     * are filled after a read and are also the values sent by Write.
     */
    @FXML
    private TextField beforeLightText;
    @FXML
    private TextField afterLightText;
    @FXML
    private TextField calBText;
    @FXML
    private TextField calAText;
    
    public LightCalFXMLController(final Stage parent){
        try {
            // 1. FXMLLoader to create controller        
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("LightCalFXML.fxml"));
            // Returns this for its own class so the @FXML fields and handlers bind to this
            // instance; other types are built reflectively.
            loader.setControllerFactory(type->{
                if (type == LightCalFXMLController.class){
                    return this;
                } else {
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e){
                        throw e;
                    } catch (Exception ee){
                        throw new RuntimeException(ee);
                    }
                }
            });
            Parent root = loader.load();
            
            // 2. Scene
            myScene = new Scene(root);
            
            // 3. Stage
            // modal to parent
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Light Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png")); 
            me = this;
            // Registered only when loading succeeded; it is removed in the close handlers.
            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            System.out.println("LightFXML Windows Load Error");             
        }   
    }
    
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
            
    /* FXMl import Interface */
    @FXML
    void closeBtnOnAction(ActionEvent event) {
        // Same shutdown as the window close handler, followed by closing the stage through its
        // scene.
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);   
        Window window = myScene.getWindow();
        if (window instanceof Stage){
            ((Stage)  window).close();
        }           
    }
    
    /**
     * Each call creates a new waiting dialog owned by the primary stage. Its show() blocks in
     * showAndWait, so the button handler returns only after that dialog closes, while this
     * dialog's refresh thread keeps running.
     */
    private void popupScreen() {
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();  
    }
    
    @FXML
    void readBtnOnAction(ActionEvent event) {
        // Read is sent only when comm.comPort is set; otherwise a message box asks the user to
        // open the port.
        if (sysData.comm.comPort){
            CommFormat txFormat = new CommFormat();
            // The frame is address 1, function code 52, length 1, data "REQ,". The cal fields
            // change only when the refresh loop next finds lightReadFlag set.
            txFormat.setAddr(1);
            txFormat.setFuncCode(52);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {      
            System.out.println("Comport Open Error");           
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        } 
    }

    @FXML
    void writeBtnOnAction(ActionEvent event) {
        String calA = calAText.getText();
        String calB = calBText.getText();
        // Both strings must parse as numbers, e.g. "1.25" and "-0.5" pass, while "1,5" or an empty
        // field fails and only shows a message box.
        if (NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB)){
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(53);
            txFormat.setLength(2);
            // Sends the text as typed, each value followed by a comma, e.g. "1.25,-0.5,", with
            // length 2 for the two values.
            txFormat.setTxData(calA + "," + calB + ",");  
            sysData.comm.setTxArray(txFormat);
            sysData.sensor.tempCalFlag = true;
            System.out.println("LightCalData = " + calA+ "," + calB);
            popupScreen();
        } else {            
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
        }         
    }
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Refreshes the light values once a second
        new Thread(() -> {
            // Started during load(), before show(); the loop stops about one second after
            // threadStatus is cleared.
            while(threadStatus) {
                try { Thread.sleep(1000); } catch(InterruptedException e) {}
                Platform.runLater(()->{ 
                    // "%3.1f" gives one decimal with a minimum width of three, e.g. 123.456
                    // becomes "123.5" and 2.0 becomes "2.0".
                    beforeLightText.setText(String.format("%3.1f", sysData.sensor.LightSrc));
                    // The flag is cleared after copying, so the cal fields are overwritten once
                    // per read rather than every second, and user edits survive until the next
                    // read.
                    if (sysData.sensor.lightReadFlag) {                    
                        // Three decimals, e.g. 1.23456 becomes "1.235", which the Write button can
                        // send back as typed.
                        calAText.setText(String.format("%3.3f",sysData.sensor.lightCalA));
                        calBText.setText(String.format("%3.3f",sysData.sensor.lightCalB));
                        sysData.sensor.lightReadFlag = false;                        
                    }
                    afterLightText.setText(String.format("%3.1f", sysData.sensor.Light));
                });
            }
        }).start();            
    }    

    @Override
    public void onEvent(String id, String event) {
        
    }
}

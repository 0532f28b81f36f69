/*
 * Runs a window-modal dialog for calibrating the noise reading with two coefficients, calA and
 * calB. A one-second polling thread shows the raw db value and the calibrated sound value, and
 * copies soundCalA and soundCalB into their fields once each time soundReadFlag is set. The read
 * and write buttons hand CommFormat frames to sysData.comm and then open an InfoSFXMLController
 * window. The window's close request and the close button both stop the polling loop and
 * unregister from EventBusHandler.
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
public class NoiseCalFXMLController implements EventBusListener, Initializable {

    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile because the JavaFX thread clears it while the polling thread reads it.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Used by the anonymous close handler, where this would mean the handler.
     */
    NoiseCalFXMLController me;
    @FXML
    private TextField beforeNoiseText;
    @FXML
    private TextField afterNoiseText;
    @FXML
    private TextField calBText;
    @FXML
    private TextField calAText;
    
    
    public NoiseCalFXMLController(Stage parent) {
         
        try {
            // The factory hands back this instance so the FXML fields bind here; because loading
            // calls initialize, polling starts inside the constructor.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("NoiseCalFXML.fxml"));
            loader.setControllerFactory((Class<?> type) -> {
                if(type == NoiseCalFXMLController.class){
                    return NoiseCalFXMLController.this;
                } else {
                    try{
                        return type.newInstance();
                    }catch (RuntimeException e){
                        throw e;
                    }catch (Exception e){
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
            myStage.setTitle("Noise Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png")); 
            
            me = this;
            EventBusHandler.addListener(this);
            
        } catch (IOException ex) {
            System.out.println("NoiseCalFXML Windows Load Error");
        }   
    }
    
    /**
     * Sets the close-request handler and then blocks in showAndWait until the window closes.
     */
    public void show(){
        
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
     * The info window is owned by sysData.primaryStage, not by this dialog.
     */
    private void popupScreen(){
        InfoSFXMLController open =new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }
    
    
    @FXML
    void readBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort){
            CommFormat txFormat = new CommFormat();            
            txFormat.setAddr(1);         // address            
            txFormat.setFuncCode(0x03);  // function code            
            txFormat.setLength(0x01);    // length            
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
        String calB = calBText.getText();
        if(NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB)){
            CommFormat txFormat = new CommFormat();            
            txFormat.setAddr(1);         // address            
            txFormat.setFuncCode(0x04);  // function code            
            txFormat.setLength(0x02);    // length            
            txFormat.setTxData(calA+","+calB+",");
            sysData.comm.setTxArray(txFormat);
            sysData.sensor.tempCalFlag = true;
            System.out.println("Sound CalData = "+calA+","+calB);
            popupScreen();
        }else{
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
       
        new Thread(() -> {
            while (threadStatus) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }                
                Platform.runLater(() -> {
                    beforeNoiseText.setText(String.format("%3.1f",sysData.sensor.db));
                    // The coefficient fields refresh once per set flag, then the flag is cleared
                    // so typed values are not overwritten each second.
                    if(sysData.sensor.soundReadFlag) {
                        calAText.setText(String.format("%3.3f",sysData.sensor.soundCalA));
                        calBText.setText(String.format("%3.3f",sysData.sensor.soundCalB));
                        sysData.sensor.soundReadFlag = false;
                    }
                    afterNoiseText.setText(String.format("%3.1f",sysData.sensor.sound));
                });
            } 
        }).start();
    }

    @Override
    public void onEvent(String id, String event) {        
    }

    @FXML
    private void closeBtnOnAction(ActionEvent event) {
        threadStatus = false;                
        System.out.println("user close");       
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if (window instanceof Stage){
            ((Stage) window).close();
        }
    }
    
}

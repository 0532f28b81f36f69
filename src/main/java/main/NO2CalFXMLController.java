/*
 * Runs a window-modal dialog for NO2 sensor calibration. It polls sysData.sensor every second to
 * show the raw mV and converted NO2 values, and it turns the zero, span, read and write buttons
 * into CommFormat frames handed to sysData.comm. The FXML is loaded with this instance as
 * controller, so the polling thread starts inside the constructor. The thread copies the stored
 * zero and span values into their fields once whenever no2ReadFlag is set, then clears it. Closing
 * the window stops the loop through threadStatus and unregisters from EventBusHandler.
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

/**
 * FXML Controller class
 *
 */
public class NO2CalFXMLController implements Initializable, EventBusListener  {

    /**
     * Singleton shared with the polling thread; the handlers write calibration values into
     * sysData.sensor, and the thread reads from it.
     */
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Written false on the JavaFX thread at close and read by the background loop, hence volatile.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Kept for the close handler, where this would point at the anonymous handler and not the
     * controller.
     */
    NO2CalFXMLController me;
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

    public NO2CalFXMLController(Stage parent) {
         
        try {
            // Returning this from the factory binds the FXML's @FXML fields and handlers to this
            // object; other requested types are created reflectively, with checked failures
            // rethrown as RuntimeException.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("NO2CalFXML.fxml"));
            loader.setControllerFactory((Class<?> type) -> {
                if(type == NO2CalFXMLController.class){
                    return NO2CalFXMLController.this;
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
            // initialize runs during this call, so the polling thread starts before the stage
            // exists.
            Parent root = loader.load();

            myScene = new Scene(root);
 
            myStage = new Stage();
            myStage.initOwner(parent);
            // Only the owner window is blocked while the dialog is open.
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("NO2 Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
            EventBusHandler.addListener(this);            
        } catch (IOException ex) {
            System.out.println("NO2CalFXML Windows Load Error");
        }   
    }
    
    /**
     * Registers the close handler, then blocks in showAndWait until the dialog is closed.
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

    
    @FXML
    void readBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort){
            CommFormat txFormat = new CommFormat();            
            txFormat.setAddr(1);         // address            
            txFormat.setFuncCode(0x09);  // function code            
            txFormat.setLength(0x01);    // length            
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            WaitBoxFXMLController wait = new WaitBoxFXMLController(myStage);
            wait.show();
        }else{
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");

        }

    }

    @FXML
    void spanCalBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort){
            String span = spanCalText.getText(); // get span calibration point
            String spanmV;
            if(spanUserCheck.isSelected()){            
                spanmV = spanmvText.getText();    // set the user written span mV value
            }else{
                spanmvText.setText(Double.toString(sysData.sensor.NO2mV));
                spanmV = spanmvText.getText();     // set span mV value
            }
            // An empty or non-numeric point or mV text stops here; nothing is stored in sensor or
            // sent.
            if(NumberUtils.isParsable(span) && NumberUtils.isParsable(spanmV)){
                if(spanUserCheck.isSelected()){ 
                    sysData.sensor.spanNO2mV = Double.parseDouble(spanmvText.getText());  // save span mV 
                }else{
                    sysData.sensor.spanNO2mV = sysData.sensor.NO2mV;  // save span mV 
                    // Example with the box unchecked: NO2mV 812.345 becomes spanNO2mV and is shown
                    // as "812.3", while the span point "1000.0" produces the payload
                    // "1000.0,812.345," because mv0 keeps full precision.
                    spanmvText.setText(String.format("%3.1f",sysData.sensor.spanNO2mV));
                }
                String mv0 = Double.toString(sysData.sensor.spanNO2mV);
                CommFormat txFormat = new CommFormat();            
                txFormat.setAddr(1);         // address            
                txFormat.setFuncCode(0x0b);  // function code            
                txFormat.setLength(0x02);    // length            
                txFormat.setTxData(span+","+mv0+",");
                sysData.comm.setTxArray(txFormat);
                // Set here and not cleared anywhere in this class.
                sysData.sensor.no2SpanCalFlag = true;
            }else{
                SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
            }
        }else{
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void zeroCalBtnOnAction(ActionEvent event) {

        if(sysData.comm.comPort){
            String zero = zeroCalText.getText();  // get zero calibration point             
            String zeromV;
            if(zeroUserCheck.isSelected()){            
                zeromV = zeromvText.getText();   // set the user written zero mV value
            }else{
                zeromvText.setText(Double.toString(sysData.sensor.NO2mV));
                zeromV = zeromvText.getText();    // set zero mV value
            }
            if(NumberUtils.isParsable(zero) && NumberUtils.isParsable(zeromV)){
                if(zeroUserCheck.isSelected()){ 
                    sysData.sensor.zeroNO2mV = Double.parseDouble(zeromvText.getText());  // save zero mV 
                }else{
                    sysData.sensor.zeroNO2mV = sysData.sensor.NO2mV;  // save zero mV 
                    zeromvText.setText(String.format("%3.1f",sysData.sensor.zeroNO2mV));
                }            
                String  mv0 = Double.toString(sysData.sensor.zeroNO2mV);
                CommFormat txFormat = new CommFormat();            
                txFormat.setAddr(1);         // address            
                txFormat.setFuncCode(0x0a);  // function code            
                txFormat.setLength(0x02);    // length            
                // Zero point first, then mV, each comma-terminated, e.g. "0.0,50.0,".
                txFormat.setTxData(zero+","+mv0+",");
                sysData.comm.setTxArray(txFormat);
                sysData.sensor.no2ZeroCalFlag = true;           
            }else{
                SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
            }
        }else{
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void writeBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort){
            CommFormat txFormat = new CommFormat();            
            txFormat.setAddr(1);         // address            
            txFormat.setFuncCode(0x0c);  // function code            
            txFormat.setLength(0x01);    // length            
            txFormat.setTxData("REQ,");

            sysData.comm.setTxArray(txFormat);
            WaitBoxFXMLController wait = new WaitBoxFXMLController(myStage);
            wait.show();
        }else{
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");

        }

    }


    @Override
    public void initialize(URL url, ResourceBundle rb) {
       
        new Thread(() -> {
            while (threadStatus) {
                try {
                    // Interrupts are ignored; the loop ends only when threadStatus turns false.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }             
                Platform.runLater(() -> {
                    beforeText.setText(String.format("%3.1f",sysData.sensor.NO2mV));
                    afterText.setText(String.format("%3.2f",sysData.sensor.NO2));
                    // Clearing the flag after one copy means the four calibration fields are not
                    // overwritten every second while the operator edits them.
                    if(sysData.sensor.no2ReadFlag) {
                        zeromvText.setText(String.format("%3.1f",sysData.sensor.zeroNO2mV));
                        spanmvText.setText(String.format("%3.1f",sysData.sensor.spanNO2mV));
                        zeroCalText.setText(String.format("%3.1f",sysData.sensor.zeroNO2));
                        spanCalText.setText(String.format("%3.1f",sysData.sensor.spanNO2));
                        sysData.sensor.no2ReadFlag = false;
                    }
                });
            } 
        }).start();
    }

    @Override
    public void onEvent(String id, String event) {        
    }

    @FXML
    private void defaultBtnOnAction(ActionEvent event) {
        zeroUserCheck.setSelected(true);
        spanUserCheck.setSelected(true);
        zeromvText.setText("50.0");
        zeroCalText.setText("0.0");
        spanmvText.setText("1000.0");
        spanCalText.setText("1000.0");
    }
  
}

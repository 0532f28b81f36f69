/*
 * Runs a window-modal dialog for calibrating the NH3 sensor. It shows live readings, lets the
 * operator set zero and span points, and sends read, zero, span and write requests through the
 * shared serial link in sysData.comm. The constructor loads the FXML with this object as its
 * controller, so initialize starts a one-second polling thread before show() is ever called. That
 * thread pushes the latest sysData.sensor values into the text fields on the JavaFX thread, and
 * copies the stored calibration values in once each time nh3ReadFlag is set. A close request on
 * the window clears threadStatus to end the loop and unregisters the controller from
 * EventBusHandler.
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
public class NH3CalFXMLController implements Initializable, EventBusListener  {

    /**
     * Shared singleton whose comm and sensor objects are used both by the button handlers and by
     * the polling thread.
     */
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Loop condition for the polling thread; volatile so that the false written on the JavaFX
     * thread at close is seen by that background thread.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Lets the anonymous close handler in show() unregister this controller, since this inside
     * that handler means the handler itself.
     */
    NH3CalFXMLController me;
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

    public NH3CalFXMLController(Stage parent) {
         
        try {
            // The factory returns this instance for this class, so the @FXML fields are injected
            // here rather than into a fresh controller; any other type is built by its no-argument
            // constructor, with checked reflection errors wrapped in RuntimeException.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("NH3CalFXML.fxml"));
            loader.setControllerFactory((Class<?> type) -> {
                if(type == NH3CalFXMLController.class){
                    return NH3CalFXMLController.this;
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
            // Loading also calls initialize, so the polling thread is already running when the
            // constructor returns.
            Parent root = loader.load();

            myScene = new Scene(root);
 
            myStage = new Stage();
            myStage.initOwner(parent);
            // WINDOW_MODAL blocks input to the owner window only, and only while this dialog is
            // open.
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("NH3 Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            // On a load failure a message is printed, and the listener is not registered.
            System.out.println("NH3CalFXMLController Windows Load Error");
        }   
    }
    
    /**
     * The close handler is attached first because showAndWait blocks the caller until the dialog
     * closes.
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
            txFormat.setFuncCode(0x2e);  // function code            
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
            String span = spanCalText.getText();  // get span calibration point   
            String spanmV;
            if(spanUserCheck.isSelected()){            
                spanmV = spanmvText.getText();    // set the user written span mV value
            }else{
                // Writing the live reading into the field first lets the single isParsable check
                // below cover both sources.
                spanmvText.setText(Double.toString(sysData.sensor.NH3mV));
                spanmV = spanmvText.getText();     // set span mV value
            }
            // Both texts must be parsable numbers; an empty field fails, and then nothing is
            // stored or sent.
            if(NumberUtils.isParsable(span) && NumberUtils.isParsable(spanmV)){
                if(spanUserCheck.isSelected()){ 
                    sysData.sensor.spanNH3mV = Double.parseDouble(spanmvText.getText());  // save span mV 
                }else{
                    sysData.sensor.spanNH3mV = sysData.sensor.NH3mV;  // save span mV 
                    // Example with the box unchecked: NH3mV 1523.456 is stored in spanNH3mV and
                    // shown as "1523.5". With span point "3000" the payload is "3000,1523.456,",
                    // because mv0 uses the unrounded value.
                    spanmvText.setText(String.format("%3.1f",sysData.sensor.spanNH3mV));
                }
                String mv0 = Double.toString(sysData.sensor.spanNH3mV);
                CommFormat txFormat = new CommFormat();            
                txFormat.setAddr(1);         // address            
                txFormat.setFuncCode(0x30);  // function code            
                txFormat.setLength(0x02);    // length            
                txFormat.setTxData(span+","+mv0+",");
                sysData.comm.setTxArray(txFormat);
                // This class sets the flag but never clears it.
                sysData.sensor.nh3SpanCalFlag = true;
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
                zeromV = zeromvText.getText();    // set the user written zero mV value
            }else{
                zeromvText.setText(Double.toString(sysData.sensor.NH3mV));
                zeromV = zeromvText.getText();    // set zero mV value
            }
            if(NumberUtils.isParsable(zero) && NumberUtils.isParsable(zeromV)){
                if(zeroUserCheck.isSelected()){ 
                    sysData.sensor.zeroNH3mV = Double.parseDouble(zeromvText.getText());  // save zero mV 
                }else{
                    sysData.sensor.zeroNH3mV = sysData.sensor.NH3mV;  // save zero mV 
                    zeromvText.setText(String.format("%3.1f",sysData.sensor.zeroNH3mV));
                }
                String mv0 = Double.toString(sysData.sensor.zeroNH3mV);
                CommFormat txFormat = new CommFormat();            
                txFormat.setAddr(1);         // address            
                txFormat.setFuncCode(0x2f);  // function code            
                txFormat.setLength(0x02);    // length            
                // Payload is the zero point, then the full-precision mV, each followed by a comma,
                // e.g. "0.0,12.5,".
                txFormat.setTxData(zero+","+mv0+",");
                sysData.comm.setTxArray(txFormat);
                sysData.sensor.nh3ZeroCalFlag = true;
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
            txFormat.setFuncCode(0x31);  // function code            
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
                    // An interrupt is swallowed and the loop goes on, so only threadStatus stops
                    // it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }            
                Platform.runLater(() -> {
                    beforeText.setText(String.format("%3.1f",sysData.sensor.NH3mV));
                    afterText.setText(String.format("%3.2f",sysData.sensor.NH3));
                    // Because the flag is cleared here, the four calibration fields refresh once
                    // per set flag rather than every second, so values typed into them stay put in
                    // between.
                    if(sysData.sensor.nh3ReadFlag) {
                        zeromvText.setText(String.format("%3.1f",sysData.sensor.zeroNH3mV));
                        spanmvText.setText(String.format("%3.1f",sysData.sensor.spanNH3mV));
                        zeroCalText.setText(String.format("%3.1f",sysData.sensor.zeroNH3));
                        spanCalText.setText(String.format("%3.1f",sysData.sensor.spanNH3));

                        sysData.sensor.nh3ReadFlag = false;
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
        zeromvText.setText("0.0");
        zeroCalText.setText("0.0");
        spanmvText.setText("3000.0");
        spanCalText.setText("3000.0");
    }
    
}

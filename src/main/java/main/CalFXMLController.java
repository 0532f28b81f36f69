/*
 * Runs the modal sensor calibration menu. Each sensor button opens its own calibration window
 * owned by this stage and blocks until that window closes. The erase button asks for confirmation,
 * queues a function-54 request when the port is open, shows an info popup and then animates the
 * progress bar from a worker thread that adds 0.1 per second. The constructor loads the FXML with
 * this instance as controller and registers on the event bus; show() blocks until close, when the
 * worker is stopped and the listener removed.
 */
package main;

import ValdaTia.CommFormat;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;
import Utility.SongUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * FXML Controller class
 *
 */
public class CalFXMLController implements EventBusListener, Initializable {

    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile since the close handler on the FX thread stops the erase worker through it.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    CalFXMLController me;
    
    @FXML
    private Button noiseCal;
    @FXML
    private Button no2Cal;
    @FXML
    private Button coCal;
    @FXML
    private Button o3Cal;
    @FXML
    private Button hchoCal;
    @FXML
    private Button motionCal;
    @FXML
    private Button tempCal;
    @FXML
    private Button co2Cal;
    @FXML
    private Button tvocCal;
    @FXML
    private Button nh3Cal;
    @FXML
    private Button dustCal;
    @FXML
    private Button lightCal;
    @FXML
    private Button eraseBtn;
    @FXML
    private ProgressBar progress;

    /**
     * Progress value shared with the erase worker: it is increased on the FX thread inside
     * runLater and read by the worker for its stop check.
     */
    volatile double pro = 0;
    /**
     * Counts the confirmed erases; a progress worker stops once a later erase has started.
     */
    private volatile int eraseNo = 0;

    public CalFXMLController(Stage parent){
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("CalFXML.fxml"));
                // Returning this makes the FXML inject its buttons and progress bar into this
                // object.
                loader.setControllerFactory((Class<?> type) -> {
                    if (type == CalFXMLController.class)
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
                myStage.initOwner( parent );
                myStage.initModality(Modality.WINDOW_MODAL);
                myStage.setScene(myScene);
                myStage.setTitle("Sensor Calibration");
                myStage.setResizable(false);
                myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
                me = this;
                EventBusHandler.addListener(this);
            } catch (IOException ex) {
                System.out.println("CalFXML Windows Load Error");
            }
    }

    public void show(){
        
        myStage.setOnCloseRequest( new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                // Clearing this ends any running erase worker within about a second.
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);

            }
        });
        myStage.showAndWait();
    }

    @FXML
    void coCalOnAction(ActionEvent event) {
        // Passing myStage as owner makes the sub-window modal to this menu rather than to the main
        // window, and show() blocks until it is closed.
        CoCalFXMLController open = new CoCalFXMLController(myStage);
        open.show();
    }

    @FXML
    void hchoCalOnAction(ActionEvent event) {
        HchoCalFXMLController open = new HchoCalFXMLController(myStage);
        open.show();
    }

    @FXML
    void motionCalOnAction(ActionEvent event) {
        MotionCalFXMLController open = new MotionCalFXMLController(myStage);
        open.show();
    }

    @FXML
    void no2CalOnAction(ActionEvent event) {
        NO2CalFXMLController open = new NO2CalFXMLController(myStage);
        open.show();
    }

    @FXML
    void noiseCalOnAction(ActionEvent event) {
        NoiseCalFXMLController open = new NoiseCalFXMLController(myStage);
        open.show();
    }

    @FXML
    void o3CalOnAction(ActionEvent event) {
        O3CalFXMLController open = new O3CalFXMLController(myStage);
        open.show();
    }

    @FXML
    void tempCalOnAction(ActionEvent event) {
        TempCalFXMLController open = new TempCalFXMLController(myStage);
        open.show();
    }

    /**
     * Empty, so no background thread runs until an erase is confirmed.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    /**
     * Registered on the bus but ignores every event.
     */
    @Override
    public void onEvent(String id, String event) {
   
    }

    @FXML
    private void co2CalOnAction(ActionEvent event) {
        CO2CalFXMLController open = new CO2CalFXMLController(myStage);
        open.show();  
    }

    @FXML
    private void tvocCalOnAction(ActionEvent event) {
        TVOCCalFXMLController open = new TVOCCalFXMLController(myStage);
        open.show();  
    }

    @FXML
    private void nh3CalOnAction(ActionEvent event) {
        NH3CalFXMLController open = new NH3CalFXMLController(myStage);
        open.show(); 
    }

    @FXML
    private void dustCalOnAction(ActionEvent event) {
        DustCalFXMLController open = new DustCalFXMLController(myStage);
        open.show(); 
    }

    @FXML
    private void lightCalOnAction(ActionEvent event) {
        LightCalFXMLController open = new LightCalFXMLController(myStage);
        open.show(); 
    }

    private void popupScreen(){
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }
    
    @FXML
    private void eraseOnAction(ActionEvent event) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation Dialog");
        alert.setHeaderText("Look, a Confirmation Dialog");
        alert.setContentText("LEO internal memory format??");
        Optional<ButtonType> result = alert.showAndWait();
        // Any other choice, such as Cancel, sends nothing to the device.
        if (result.get() == ButtonType.OK){
            if(sysData.comm.comPort){
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(54);
                txFormat.setLength(1);
                txFormat.setTxData("REQ,");
                sysData.comm.setTxArray(txFormat);
                // Unlike popupScreen, this popup is owned by the calibration window.
                InfoSFXMLController open = new InfoSFXMLController(myStage);
                open.btnDisable();
                open.show();

 
                // Each confirmed erase takes a new number: a first erase runs as 1 and a second as
                // 2, so the first worker sees 1 differ from 2, leaves its loop, and its pending
                // updates skip the bar.
                int myErase = ++eraseNo;
                // Restarts the bar from zero before the new worker begins, so a repeated erase
                // does not continue from the old value.
                pro = 0.0;
                progress .setProgress(0.0);
                //스레드 생성

                new Thread(() -> {
                    // Ends when the window closes, a later erase starts or progress reaches 1.0, one
                    // tick per second.
                    while (threadStatus && myErase == eraseNo) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        //스레드에서 화면 변경 요청함 
                        
                        
                        Platform.runLater(() -> {
                            // The increment runs on the FX thread, and the generation check lets
                            // only the current worker's updates change pro.
                            if (myErase == eraseNo) progress .setProgress(pro+=0.1);
                        });
                        // Reads pro as last updated by the FX thread, which may lag one tick
                        // behind because runLater runs asynchronously.
                        if(pro >= 1.0)break;
                    }
                }).start();
                
            }else{
                System.out.println("Comport Open Error");
                // Without an open port nothing is sent and no progress worker starts.
                SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
            }
        }
    }
  
    
}

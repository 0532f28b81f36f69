/*
 * Shows a modal window for reading, editing and writing particulate calibration data for three
 * dust channels (01, 25 and 10), each with three A/B coefficient pairs and three range values. The
 * constructor loads the FXML into this instance, builds a window-modal stage and registers on the
 * event bus. A background thread polls the shared sensor data every second and pushes it to the
 * fields on the FX thread. Read and write each queue one frame on the shared comm link and then
 * open an info popup. Both close paths clear threadStatus to end the polling loop and unregister
 * the listener.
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

public class DustCalFXMLController implements EventBusListener, Initializable{
    /**
     * Sensor readings, calibration values, flags, the comm link and the primary stage are all read
     * from this object.
     */
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Written on the FX thread when the window closes and read by the polling thread; volatile
     * makes that write visible to the loop.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    
    /**
     * Set to this in the constructor so the anonymous close handler in show() can unregister the
     * controller, since this inside that handler is the handler itself.
     */
    DustCalFXMLController me;
    
    /**
     * The before fields show raw source readings and the after fields show the corrected readings;
     * the poll loop refreshes both on every tick.
     */
    @FXML
    private TextField beforeDust01Text;
    @FXML
    private TextField afterDust01Text;
    @FXML
    private TextField beforeDust25Text;
    @FXML
    private TextField afterDust25Text;
    @FXML
    private TextField beforeDust10Text;
    @FXML
    private TextField afterDust10Text;

    /**
     * Coefficient fields: names without a digit suffix are the first set, and the 1 and 2 suffixes
     * are the second and third sets for each channel.
     */
    @FXML
    private TextField calDust25BText;
    @FXML
    private TextField calDust01BText;
    @FXML
    private TextField calDust10BText;
    @FXML
    private TextField calDust01AText;
    @FXML
    private TextField calDust25AText;
    @FXML
    private TextField calDust10AText;
    @FXML
    private TextField calDust10A1Text;
    @FXML
    private TextField calDust25A1Text;
    @FXML
    private TextField calDust01A1Text;
    @FXML
    private TextField calDust25B1Text;
    @FXML
    private TextField calDust01B1Text;
    @FXML
    private TextField calDust10B1Text;
    @FXML
    private TextField calDust10A2Text;
    @FXML
    private TextField calDust25A2Text;
    @FXML
    private TextField calDust01A2Text;
    @FXML
    private TextField calDust10B2Text;
    @FXML
    private TextField calDust25B2Text;
    @FXML
    private TextField calDust01B2Text;
    /**
     * The range fields hold one value per coefficient set, so RangeN goes with the N-th A/B pair
     * of the same channel.
     */
    @FXML
    private TextField Dust10Range1;
    @FXML
    private TextField Dust10Range2;
    @FXML
    private TextField Dust10Range3;
    @FXML
    private TextField Dust25Range1;
    @FXML
    private TextField Dust25Range2;
    @FXML
    private TextField Dust25Range3;
    @FXML
    private TextField Dust01Range1;
    @FXML
    private TextField Dust01Range2;
    @FXML
    private TextField Dust01Range3;

    /**
     * The parent becomes the stage owner, so with WINDOW_MODAL only that window is blocked while
     * this one is open.
     */
    public DustCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("DustCalFXML.fxml"));
            // If the FXML names this class as its controller, the factory returns this instance,
            // so fields are injected into it and initialize runs on it. Any other controller type
            // is built with its no-arg constructor. Checked exceptions are wrapped in
            // RuntimeException and runtime ones are rethrown unchanged.
            loader.setControllerFactory(type -> {
                if (type == DustCalFXMLController.class) {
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
            // Starts the polling thread through initialize before the stage exists; the loop only
            // touches fields, so it doesn't depend on myStage.
            Parent root = loader.load();
            myScene = new Scene(root);
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("PM Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            System.out.println("DustCalFXMLController Windows Load Error");
        }
    }
    
    /**
     * The close handler must be installed before showAndWait, because showAndWait blocks the
     * caller until the window is closed.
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
     * Repeats the cleanup of the close-request handler, because Stage.close() called from code
     * does not fire onCloseRequest.
     */
    @FXML
    void closeBtnOnAction(ActionEvent event) {
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);

        Window window = myScene.getWindow();
        if (window instanceof Stage){
            ((Stage)window).close();
        }
    }
    
    /**
     * Opens the info window owned by the primary stage, not this dialog, and calls show() on it.
     */
    private void popupScreen() {
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }

    /**
     * Sends nothing unless comm.comPort is true. The frame has address 1, function code 50, length
     * 1 and payload "REQ,". The answer isn't handled here: the poll loop fills the calibration
     * fields only once sensor.dustReadFlag is true.
     */
    @FXML
    void readBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(50);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    /**
     * Reads all 27 editable fields: 18 coefficients and 9 ranges. Nothing is sent unless every one
     * of them passes the numeric check.
     */
    @FXML
    void writeBtnOnAction(ActionEvent event) {
        String dust01A = calDust01AText.getText();
        String dust01B = calDust01BText.getText();
        String dust25A = calDust25AText.getText();
        String dust25B = calDust25BText.getText();
        String dust10A = calDust10AText.getText();
        String dust10B = calDust10BText.getText();
        String dust01A1 = calDust01A1Text.getText();
        String dust01B1 = calDust01B1Text.getText();
        String dust25A1 = calDust25A1Text.getText();
        String dust25B1 = calDust25B1Text.getText();
        String dust10A1 = calDust10A1Text.getText();
        String dust10B1 = calDust10B1Text.getText();
        String dust01A2 = calDust01A2Text.getText();
        String dust01B2 = calDust01B2Text.getText();
        String dust25A2 = calDust25A2Text.getText();
        String dust25B2 = calDust25B2Text.getText();
        String dust10A2 = calDust10A2Text.getText();
        String dust10B2 = calDust10B2Text.getText();
        String d10Range1 = Dust10Range1.getText();
        String d10Range2 = Dust10Range2.getText();
        String d10Range3 = Dust10Range3.getText();
        String d25Range1 = Dust25Range1.getText();
        String d25Range2 = Dust25Range2.getText();
        String d25Range3 = Dust25Range3.getText();
        String d01Range1 = Dust01Range1.getText();
        String d01Range2 = Dust01Range2.getText();
        String d01Range3 = Dust01Range3.getText();
        
        // isParsable is false for null, empty and non-numeric text, so one blank or mistyped field
        // blocks the whole write and shows the numeric alert.
        if(NumberUtils.isParsable(dust01A) && NumberUtils.isParsable(dust25A) && NumberUtils.isParsable(dust10A) 
                && NumberUtils.isParsable(dust01B) && NumberUtils.isParsable(dust25B) && NumberUtils.isParsable(dust10B)
                && NumberUtils.isParsable(dust01A1) && NumberUtils.isParsable(dust01B1) 
                && NumberUtils.isParsable(dust25A1) && NumberUtils.isParsable(dust25B1) 
                && NumberUtils.isParsable(dust10A1) && NumberUtils.isParsable(dust10B1)
                && NumberUtils.isParsable(dust01A2) && NumberUtils.isParsable(dust01B2) 
                && NumberUtils.isParsable(dust25A2) && NumberUtils.isParsable(dust25B2) 
                && NumberUtils.isParsable(dust10A2) && NumberUtils.isParsable(dust10B2)
                && NumberUtils.isParsable(d10Range1) && NumberUtils.isParsable(d10Range2) && NumberUtils.isParsable(d10Range3) 
                && NumberUtils.isParsable(d25Range1) && NumberUtils.isParsable(d25Range2) && NumberUtils.isParsable(d25Range3)
                && NumberUtils.isParsable(d01Range1) && NumberUtils.isParsable(d01Range2) && NumberUtils.isParsable(d01Range3)){
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(51);
            // The length is the number of values in the payload: 3 sets × 3 channels × (A, B) = 18
            // coefficients, plus 9 ranges.
            txFormat.setLength(27);
            // Payload order: each set lists 01A, 01B, 25A, 25B, 10A, 10B, with the base set first
            // and then sets 1 and 2. The ranges follow in channel order 10, 25, 01, not the
            // coefficient order. Every value, the last included, ends with a comma. For example, a
            // first set of 1.000 and 0.000 for all three channels begins
            // "1.000,0.000,1.000,0.000,1.000,0.000,".
            txFormat.setTxData(dust01A + "," + dust01B + "," + dust25A + "," + dust25B + "," + dust10A + "," + dust10B + 
                    "," + dust01A1 + "," + dust01B1 + "," + dust25A1 + "," + dust25B1 + "," + dust10A1 + "," + dust10B1 + 
                    "," + dust01A2 + "," + dust01B2 + "," + dust25A2 + "," + dust25B2 + "," + dust10A2 + "," + dust10B2 + 
                    "," + d10Range1 + "," + d10Range2 + "," + d10Range3 + 
                    "," + d25Range1 + "," + d25Range2 + "," + d25Range3 + 
                    "," + d01Range1 + "," + d01Range2 + "," + d01Range3 + ",");
            
            sysData.comm.setTxArray(txFormat);
            // The flag is raised only after the frame has been queued.
            sysData.sensor.tempCalFlag = true;
            // The console log regroups the values per channel as A, B, range for each of the three
            // sets, which differs from the order sent.
            System.out.println("Dust10CalData1 = " + dust10A + "," + dust10B + "," + d10Range1);
            System.out.println("Dust10CalData2 = " + dust10A1 + "," + dust10B1 + "," + d10Range2);
            System.out.println("Dust10CalData3 = " + dust10A2 + "," + dust10B2 + "," + d10Range3);
            
            System.out.println("Dust25CalData1 = " + dust25A + "," + dust25B + "," + d25Range1);
            System.out.println("Dust25CalData2 = " + dust25A1 + "," + dust25B1 + "," + d25Range2);
            System.out.println("Dust25CalData3 = " + dust25A2 + "," + dust25B2 + "," + d25Range3);
            
            System.out.println("Dust01CalData1 = " + dust01A + "," + dust01B + "," + d01Range1);
            System.out.println("Dust01CalData2 = " + dust01A1 + "," + dust01B1 + "," + d01Range2);
            System.out.println("Dust01CalData3 = " + dust01A2 + "," + dust01B2 + "," + d01Range3);
            
            popupScreen();
        } else {
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
        }
    }

    /**
     * Required by the listener interface; the body is empty, so bus events have no effect on this
     * window.
     */
    @Override
    public void onEvent(String id, String event) {
        
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs until threadStatus is cleared. The flag is checked once per pass, so one more
        // update can still be posted after the window closes.
        new Thread(() -> {
            while (threadStatus) {
                try {
                    // An interrupt is swallowed and the loop simply continues to the next update.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                
                // Controls may only be changed on the FX thread, so each tick posts its updates
                // there instead of setting them from this thread.
                Platform.runLater(() -> {    
                    
                    // %3.1f keeps one decimal with a minimum width of 3; for example, 12.345 shows
                    // as "12.3".
                    beforeDust01Text.setText(String.format("%3.1f", sysData.sensor.Dust01Src));
                    beforeDust25Text.setText(String.format("%3.1f", sysData.sensor.Dust25Src));
                    beforeDust10Text.setText(String.format("%3.1f", sysData.sensor.Dust10Src));
                    
                    // Calibration fields are filled only when a read result is flagged. Otherwise
                    // each tick would overwrite whatever the user typed before pressing write.
                    if(sysData.sensor.dustReadFlag) {
                        // %3.3f keeps three decimals; for example, 0.5 shows as "0.500".
                        calDust01AText.setText(String.format("%3.3f", sysData.sensor.calDust01A));
                        calDust01BText.setText(String.format("%3.3f", sysData.sensor.calDust01B));
                        calDust25AText.setText(String.format("%3.3f", sysData.sensor.calDust25A));
                        calDust25BText.setText(String.format("%3.3f", sysData.sensor.calDust25B));
                        calDust10AText.setText(String.format("%3.3f", sysData.sensor.calDust10A));
                        calDust10BText.setText(String.format("%3.3f", sysData.sensor.calDust10B));
                        
                        calDust01A1Text.setText(String.format("%3.3f", sysData.sensor.calDust01A1));
                        calDust01B1Text.setText(String.format("%3.3f", sysData.sensor.calDust01B1));
                        calDust25A1Text.setText(String.format("%3.3f", sysData.sensor.calDust25A1));
                        calDust25B1Text.setText(String.format("%3.3f", sysData.sensor.calDust25B1));
                        calDust10A1Text.setText(String.format("%3.3f", sysData.sensor.calDust10A1));
                        calDust10B1Text.setText(String.format("%3.3f", sysData.sensor.calDust10B1));
                        
                        calDust01A2Text.setText(String.format("%3.3f", sysData.sensor.calDust01A2));
                        calDust01B2Text.setText(String.format("%3.3f", sysData.sensor.calDust01B2));
                        calDust25A2Text.setText(String.format("%3.3f", sysData.sensor.calDust25A2));
                        calDust25B2Text.setText(String.format("%3.3f", sysData.sensor.calDust25B2));
                        calDust10A2Text.setText(String.format("%3.3f", sysData.sensor.calDust10A2));
                        calDust10B2Text.setText(String.format("%3.3f", sysData.sensor.calDust10B2));
                        
                        Dust10Range1.setText(String.format("%3.1f", sysData.sensor.calDust10Range1));
                        Dust10Range2.setText(String.format("%3.1f", sysData.sensor.calDust10Range2));
                        Dust10Range3.setText(String.format("%3.1f", sysData.sensor.calDust10Range3));
                        Dust25Range1.setText(String.format("%3.1f", sysData.sensor.calDust25Range1));
                        Dust25Range2.setText(String.format("%3.1f", sysData.sensor.calDust25Range2));
                        Dust25Range3.setText(String.format("%3.1f", sysData.sensor.calDust25Range3));
                        Dust01Range1.setText(String.format("%3.1f", sysData.sensor.calDust01Range1));
                        Dust01Range2.setText(String.format("%3.1f", sysData.sensor.calDust01Range2));
                        Dust01Range3.setText(String.format("%3.1f", sysData.sensor.calDust01Range3));
                        
                        // Clearing the flag after copying makes each read result fill the fields
                        // exactly once.
                        sysData.sensor.dustReadFlag = false;
                    }
                    
                    afterDust01Text.setText(String.format("%3.1f", sysData.sensor.Dust01));
                    afterDust25Text.setText(String.format("%3.1f", sysData.sensor.Dust25));
                    afterDust10Text.setText(String.format("%3.1f", sysData.sensor.Dust10));
                    
                });
                
            }
        }).start();
    }
}

/*
 * A modal dialog for calibrating the CO sensor. It shows the live sensor millivolts and
 * concentration, and sends read, zero, span and write commands to the main board through the
 * shared SystemData serial link. Loading the FXML runs initialize, which starts a once-per-second
 * thread. That thread refreshes the readouts and, when sysData.sensor.coReadFlag is set, copies
 * the stored calibration values into the editable fields. Closing the window through the window
 * frame stops that thread and removes the event-bus listener.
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

public class CoCalFXMLController implements EventBusListener, Initializable {

    SystemData sysData = SystemData.getInstance();

    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile because the polling thread reads it while the FX thread clears it on close.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    CoCalFXMLController me;
    /**
     * Initializes the controller class.
     *
     * @param parent
     */
    public CoCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("CoCalFXML.fxml"));
            // 파라메터 전달
            loader.setControllerFactory(t -> {
                // Only this controller class is reused. Any other class the FXML asks for is built
                // through its no-argument constructor, and checked exceptions are wrapped so the
                // lambda can throw them.
                if(t == CoCalFXMLController.class) {
                    return this;
                }else {
                    try {
                        return t.newInstance();
                    }catch(RuntimeException e) {
                        throw e;
                    }catch(Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            Parent root = loader.load();

            myScene = new Scene(root);

            myStage = new Stage();

            // Window-modal with an owner blocks input to the parent window only, not to the whole
            // application.
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("CO Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));

            me = this;
            EventBusHandler.addListener(this);
            
        } catch (IOException ex) {
            System.out.println("CoCalFXML Windows Load Error");
        }
    }
    public void show() {
        // The handler fires only for a close requested through the window frame. It ends the
        // polling loop and unregisters the listener before the window goes away.
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });
        // Blocks the caller until the dialog is closed.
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
        // Every send is guarded by comPort, so nothing is queued while no serial port is open.
        if (sysData.comm.comPort) {
            // Main CPU 명령 보냄.
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            // Function 0x0d with a single "REQ," field asks the board for its calibration values.
            // When coReadFlag is next seen set, the polling loop fills the four calibration
            // fields.
            txFormat.setFuncCode(0x0d);
            txFormat.setLength(0x01);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            WaitBoxFXMLController wait = new WaitBoxFXMLController(myStage);
            wait.show();
        }else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
        
    }

    @FXML
    void spanCalBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            String span = spanCalText.getText();
            String spanmV = null;
            // With the user box unchecked, the live reading sysData.sensor.COmV is written into
            // the mV field first, so the numeric check below also covers the automatic case.
            if (spanUserCheck.isSelected()) {
                spanmV = spanmvText.getText();
            }else {
                spanmvText.setText(Double.toString(sysData.sensor.COmV));
                spanmV = spanmvText.getText();
            }

            // Both the target concentration and the mV value must parse as numbers before anything
            // is stored or sent. Otherwise only an alert is shown.
            if (NumberUtils.isParsable(span) && NumberUtils.isParsable(spanmV) ) {
                if (spanUserCheck.isSelected()) { 
                    sysData.sensor.spanCOmV = Double.parseDouble(spanmvText.getText());
                }else {
                    sysData.sensor.spanCOmV = sysData.sensor.COmV;
                    // The field is redisplayed with one decimal, e.g. 203.47 becomes "203.5", but
                    // the unrounded spanCOmV is what gets sent.
                    spanmvText.setText( String.format("%3.1f", sysData.sensor.spanCOmV) );
                }
                String mv0 = Double.toString(sysData.sensor.spanCOmV);
                // Main CPU 명령 보냄.
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x0f);
                txFormat.setLength(0x02);
                // Length 0x02 matches the two comma-terminated fields. For example, span "35.0"
                // and 200.0 mV give "35.0,200.0,".
                txFormat.setTxData(span + "," + mv0 + ",");
                sysData.comm.setTxArray(txFormat);
                sysData.sensor.coSpanCalFlag = true;
            }else {
                SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
            }
        }else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void zeroCalBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            String zero = zeroCalText.getText();
            String zeromV = null;
            // Same flow as span calibration, but it fills zeroCOmV and sends function 0x0e instead
            // of 0x0f.
            if (zeroUserCheck.isSelected()) {
                zeromV = zeromvText.getText();
            }else {
                zeromvText.setText(Double.toString(sysData.sensor.COmV));
                zeromV = zeromvText.getText();
            }

            if (NumberUtils.isParsable(zero) && NumberUtils.isParsable(zeromV)) {
                if (zeroUserCheck.isSelected()) {
                    sysData.sensor.zeroCOmV = Double.parseDouble(zeromvText.getText());
                }else {
                    sysData.sensor.zeroCOmV = sysData.sensor.COmV;
                    zeromvText.setText( String.format("%3.1f", sysData.sensor.zeroCOmV) );
                }

                String mv0 = Double.toString(sysData.sensor.zeroCOmV);
                // Main CPU 명령 보냄.
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x0e);
                txFormat.setLength(0x02);
                txFormat.setTxData(zero + "," + mv0 + ",");
                sysData.comm.setTxArray(txFormat);
                sysData.sensor.coZeroCalFlag = true;
            }else {
                SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
            }
        }else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void writeBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            // Main CPU 명령 보냄.
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            // Function 0x10 sends the same single "REQ," field as the read command, then shows the
            // wait box over this dialog.
            txFormat.setFuncCode(0x10);
            txFormat.setLength(0x01);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            WaitBoxFXMLController wait = new WaitBoxFXMLController(myStage);
            wait.show();
        }else {
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }


    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The loop runs until threadStatus is cleared. Each pass sleeps one second, then posts the
        // UI update to the FX thread with Platform.runLater, because controls must not be touched
        // from this thread.
        Thread update = new Thread(() -> {
            while(threadStatus) {
                try {
                    Thread.sleep(1000); // 1000 millisecond
                } catch (InterruptedException ex) {
                }
                Platform.runLater(() -> {
                    // The live mV is shown with one decimal and the concentration with two, e.g.
                    // 12.345 becomes "12.35".
                    beforeText.setText(String.format("%3.1f",sysData.sensor.COmV));
                    afterText.setText(String.format("%3.2f",sysData.sensor.CO));
                    if (sysData.sensor.coReadFlag) {
                        zeromvText.setText(String.format("%3.1f",sysData.sensor.zeroCOmV));
                        spanmvText.setText(String.format("%3.1f",sysData.sensor.spanCOmV));
                        zeroCalText.setText(String.format("%3.1f",sysData.sensor.zeroCO));
                        spanCalText.setText(String.format("%3.1f",sysData.sensor.spanCO));
                        // Clearing the flag after copying means the editable fields are
                        // overwritten once per read reply, not every second, so user edits survive
                        // until the next read.
                        sysData.sensor.coReadFlag = false;
                    }
                });
            }
        });
        update.start();


    }

    @Override
    public void onEvent(String id, String event) {
    }
    @FXML
    private void defaultBtnOnAction(ActionEvent event) {
        // Ticking both user boxes makes the zero and span handlers send these typed mV values
        // instead of the live reading. Nothing is sent until a calibration button is pressed.
        zeroUserCheck.setSelected(true);
        spanUserCheck.setSelected(true);
        zeromvText.setText("1000.0");
        zeroCalText.setText("0.0");
        spanmvText.setText("200.0");
        spanCalText.setText("35.0");
    }
}

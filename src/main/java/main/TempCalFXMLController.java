/*
 * Runs a window-modal dialog for temperature and humidity calibration backed by the shared
 * SystemData. Loading the FXML with itself as controller makes the loader call initialize, which
 * starts a thread that once a second shows raw and corrected temperature and humidity and, after a
 * flagged read, fills the fourteen calibration fields. The read button queues a request frame on
 * the communication port; the write button checks all fourteen fields and queues them as one
 * comma-separated frame. The close button and the window's close request both stop that thread and
 * remove the controller from the event bus.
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

public class TempCalFXMLController implements EventBusListener, Initializable {
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Cleared on close to end the polling loop; volatile because the FX thread writes it while the
     * polling thread reads it.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Kept so the anonymous close handler in show() can unregister this controller, where this
     * would mean the handler.
     */
    TempCalFXMLController me;

    @FXML
    private TextField beforeTempText;
    @FXML
    private TextField afterTempText;
    @FXML
    private TextField beforeHumiText;
    @FXML
    private TextField afterHumiText;
    @FXML
    private TextField calHumiBText;
    @FXML
    private TextField calTempBText;
    @FXML
    private TextField calTempAText;
    @FXML
    private TextField calHumiAText;
    @FXML
    private TextField calTempB1Text;
    @FXML
    private TextField calTempA1Text;
    @FXML
    private TextField calTempB2Text;
    @FXML
    private TextField calTempA2Text;
    @FXML
    private TextField calTempB3Text;
    @FXML
    private TextField calTempA3Text;
    @FXML
    private TextField tempRange1;
    @FXML
    private TextField tempRange2;
    @FXML
    private TextField tempRange3;
    @FXML
    private TextField tempRange4;

    public TempCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("TempCalFXML.fxml"));
            // Returning this for its own class makes the loader inject the @FXML fields into this
            // instance and call its initialize; other controller classes get a new no-argument
            // instance, and checked exceptions are rethrown wrapped in RuntimeException.
            loader.setControllerFactory(t -> {
                if (t == TempCalFXMLController.class)
                    return this;
                else {
                    try {
                        return t.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // On IOException only a message is printed, so myScene and myStage stay null.
            Parent root = loader.load();
            myScene = new Scene(root);

            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Temp & Humi Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));

            me = this;

            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            System.out.println("TempCalFXML Windows Load Error");
        }
    }

    public void show() {
        // Handles closing from the title bar; it is set before showAndWait, which blocks the
        // caller until the window is closed.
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
    void closeBtnOnAction(ActionEvent event) {
        // Needed alongside the close-request handler because Stage.close() does not fire a close
        // request, so the same teardown is repeated here.
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }

    /**
     * Opens an InfoSFXMLController window on sysData.primaryStage after each queued frame.
     */
    private void popupScreen() {
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }

    @FXML
    void readBtnOnAction(ActionEvent event) {
        // Without an open port nothing is queued and a message box is shown instead.
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x22);
            txFormat.setLength(1);
            // One value, REQ, is sent; the results reach the fields only through the polling loop
            // once sysData.sensor.tempReadFlag is true.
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
        String caltempA = calTempAText.getText();
        String caltempB = calTempBText.getText();
        String calhumiA = calHumiAText.getText();
        String calhumiB = calHumiBText.getText();
        String caltempA1 = calTempA1Text.getText();
        String caltempB1 = calTempB1Text.getText();
        String caltempA2 = calTempA2Text.getText();
        String caltempB2 = calTempB2Text.getText();
        String caltempA3 = calTempA3Text.getText();
        String caltempB3 = calTempB3Text.getText();
        String tRange1 = tempRange1.getText();
        String tRange2 = tempRange2.getText();
        String tRange3 = tempRange3.getText();
        String tRange4 = tempRange4.getText();

        // All fourteen fields must pass isParsable; a single empty or non-numeric field blocks the
        // write with a message box and nothing is sent.
        if (NumberUtils.isParsable(caltempA) && NumberUtils.isParsable(caltempB) && NumberUtils.isParsable(calhumiA) && NumberUtils.isParsable(calhumiB) &&
                NumberUtils.isParsable(caltempA1) && NumberUtils.isParsable(caltempB1) && NumberUtils.isParsable(caltempA2) && NumberUtils.isParsable(caltempB2) &&
                NumberUtils.isParsable(caltempA3) && NumberUtils.isParsable(caltempB3) && NumberUtils.isParsable(tRange1) && NumberUtils.isParsable(tRange2) &&
                NumberUtils.isParsable(tRange3) && NumberUtils.isParsable(tRange4)) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x23);
            // The length counts the values joined below, fourteen in all.
            txFormat.setLength(14);
            // Order: temperature A and B, humidity A and B, pairs A1/B1 to A3/B3, then ranges 1 to
            // 4, each followed by a comma; with every field 0 the payload is 0, repeated fourteen
            // times.
            String str = caltempA + "," + caltempB + "," + calhumiA + "," + calhumiB + "," + caltempA1 + "," + caltempB1 + "," + caltempA2 + "," + caltempB2 + "," + caltempA3 + "," + caltempB3 + "," + tRange1 + "," + tRange2 + "," + tRange3 + "," + tRange4 + ",";
            txFormat.setTxData(str);
            sysData.comm.setTxArray(txFormat);
            sysData.sensor.tempCalFlag = true;
            System.out.println("TempCalData = " + caltempA + "," + caltempB + "," + calhumiA + "," + calhumiB + "Range1=" + tRange1);
            System.out.println("TempCalData1 = " + caltempA1 + "," + caltempB1 + "," + tRange2);
            System.out.println("TempCalData2 = " + caltempA2 + "," + caltempB2 + "," + tRange3);
            System.out.println("TempCalData3 = " + caltempA3 + "," + caltempB3 + "," + tRange4);
            popupScreen();
        } else
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs from loader.load() in the constructor, so polling starts before show(); after
        // threadStatus is cleared, the loop ends once the current sleep is over, and one more
        // queued update may still run.
        new Thread(() -> {
            while (threadStatus) {

                try {
                    // An interrupt only cuts the sleep short; the loop keeps running until
                    // threadStatus is false.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                // Control updates are passed to the FX application thread, since these fields must
                // not be changed from the polling thread.
                Platform.runLater(() -> {

                    // Calibration fields are filled only when a read result is flagged,
                    // so values edited by hand are not overwritten on each refresh.
                    beforeTempText.setText(String.format("%3.1f", sysData.sensor.TempSrc));
                    beforeHumiText.setText(String.format("%3.1f", sysData.sensor.HumiSrc));
                    if (sysData.sensor.tempReadFlag) {
                        calTempAText.setText(String.format("%3.3f", sysData.sensor.calTempA));
                        calTempBText.setText(String.format("%3.3f", sysData.sensor.calTempB));
                        calHumiAText.setText(String.format("%3.3f", sysData.sensor.calHumiA));
                        calHumiBText.setText(String.format("%3.3f", sysData.sensor.calHumiB));
                        calTempA1Text.setText(String.format("%3.3f", sysData.sensor.calTempA1));
                        calTempB1Text.setText(String.format("%3.3f", sysData.sensor.calTempB1));
                        calTempA2Text.setText(String.format("%3.3f", sysData.sensor.calTempA2));
                        calTempB2Text.setText(String.format("%3.3f", sysData.sensor.calTempB2));
                        calTempA3Text.setText(String.format("%3.3f", sysData.sensor.calTempA3));
                        calTempB3Text.setText(String.format("%3.3f", sysData.sensor.calTempB3));
                        // Ranges use one decimal while coefficients use three, so 25 shows as 25.0
                        // and a coefficient of 1.2 as 1.200.
                        tempRange1.setText(String.format("%3.1f", sysData.sensor.calTempRange1));
                        tempRange2.setText(String.format("%3.1f", sysData.sensor.calTempRange2));
                        tempRange3.setText(String.format("%3.1f", sysData.sensor.calTempRange3));
                        tempRange4.setText(String.format("%3.1f", sysData.sensor.calTempRange4));

                        sysData.sensor.tempReadFlag = false; // fill once per flagged read
                    }
                    // The after fields show the corrected Temp and Humi on every tick, whether or
                    // not a read was flagged.
                    afterTempText.setText(String.format("%3.1f", sysData.sensor.Temp));
                    afterHumiText.setText(String.format("%3.1f", sysData.sensor.Humi));
                });
            }
        }).start();

    }

    /**
     * Bus events are received but ignored here.
     */
    @Override
    public void onEvent(String id, String event) {
        // nothing to do
    }
}

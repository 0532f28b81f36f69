/*
 * Runs a window-modal dialog for calibrating a TVOC sensor through the shared SystemData. Loading
 * the FXML with itself as controller makes the loader call initialize, which starts a
 * once-per-second thread that shows the raw and corrected readings. The read button queues a
 * request frame on the communication port, and the write button checks and queues the two
 * coefficients. The close button and the window's close request both stop that thread and leave
 * the event bus.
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

public class TVOCCalFXMLController implements Initializable, EventBusListener {
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Cleared on close so the polling loop in initialize ends; volatile because it is written on
     * the FX thread and read by the polling thread.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Kept so the anonymous close handler in show() can unregister this controller, since this
     * inside that handler means the handler.
     */
    TVOCCalFXMLController me;

    @FXML
    private TextField beforeTVOCText;
    @FXML
    private TextField afterTVOCText;
    @FXML
    private TextField calBText;
    @FXML
    private TextField calAText;

    public TVOCCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("TVOCCalFXML.fxml"));
            // Returning this for its own class makes the loader inject the @FXML fields into this
            // instance and call its initialize; any other controller class gets a new no-argument
            // instance, with checked exceptions wrapped in RuntimeException.
            loader.setControllerFactory(t -> {
                if (t == TVOCCalFXMLController.class)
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
            // If loading throws IOException, only a message is printed, and myScene and myStage
            // stay null.
            Parent root = loader.load();
            myScene = new Scene(root);

            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("TVOC Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));

            me = this;
            EventBusHandler.addListener(this);

        } catch (IOException ex) {
            System.out.println("TVOCCalFXMLController Windows Load Error");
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

    private void popupScreen() {
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }

    @FXML
    void readBtnOnAction(ActionEvent event) {
        if (sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x2a);
            txFormat.setLength(1);
            // The request carries one value, REQ; coefficients reach the fields only through the
            // polling loop, once sysData.sensor.tvocReadFlag is true.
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

        // An empty or non-numeric field fails isParsable, so nothing is sent.
        if (NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB)) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x2b);
            txFormat.setLength(2);
            // Values are joined with a trailing comma, so calA 1.5 and calB -0.2 give 1.5,-0.2,
            // with length 2.
            txFormat.setTxData(calA + "," + calB + ",");
            sysData.comm.setTxArray(txFormat);
            sysData.sensor.tempCalFlag = true;
            System.out.println("TVOC CalData = " + calA + "," + calB);
            popupScreen();
        } else {
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");

        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Starts during loader.load() in the constructor, so polling begins before show(); a close
        // is seen only after the current one-second sleep.
        new Thread(() -> {
            while (threadStatus) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                // Control updates are passed to the FX application thread, since the fields must
                // not be changed from this thread.
                Platform.runLater(() -> {

                    beforeTVOCText.setText(String.format("%3.1f", sysData.sensor.TVOCmV));

                    // Fields are overwritten only for a flagged read, and the flag is cleared at
                    // once so later typing is kept.
                    if (sysData.sensor.tvocReadFlag) {
                        calAText.setText(String.format("%3.3f", sysData.sensor.tvocCalA));
                        calBText.setText(String.format("%3.3f", sysData.sensor.tvocCalB));
                        sysData.sensor.tvocReadFlag = false;
                    }

                    afterTVOCText.setText(String.format("%3.2f", sysData.sensor.TVOC));

                });
            }
        }).start();

    }


    @Override
    public void onEvent(String id, String event) {

    }

    @FXML
    private void closeBtnOnAction(ActionEvent event) {
        // Repeats the close-request teardown because Stage.close() does not fire a close request.
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }

}

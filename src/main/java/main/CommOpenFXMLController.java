/*
 * A modal dialog for choosing, opening and closing the serial port to the main board, and for
 * checking that the board answers. Opening a port builds a JSSCSerial with a BoardDataParsing
 * parser, starts a MainCommThread and records both, plus the open and connect states, in
 * SystemData, so other windows see them. A once-per-second thread turns a pending check-button
 * press into "Board Connection OK" once sysData.connect becomes true. The window-frame close
 * handler and the Close button both stop that thread and unregister the listener.
 */
package main;

import Control.MainCommThread;

import ValdaTia.BoardDataParsing;
import ValdaTia.CommFormat;
import ValdaTia.JSSCSerial;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;
import Utility.SongUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import jssc.SerialPortList;

public class CommOpenFXMLController implements EventBusListener, Initializable {

    @FXML
    private ComboBox<String> portCombo;
    @FXML
    private Button openBtn;
    @FXML
    private Label infoLabel;
    @FXML
    private Button chkBtn;
    @FXML
    private Label infoLabel1;


    SystemData sysData = SystemData.getInstance();

    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile because the polling thread reads it while the FX thread clears it.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    CommOpenFXMLController me;

    /**
     * commChk is true while the port is open, whether it was opened in this dialog or before.
     */
    boolean portSts = false;
    /**
     * Tells chkBtnOnAction whether a WHO request may be sent.
     */
    boolean commChk = false;
    /**
     * Set on the FX thread and cleared by the polling thread, hence volatile.
     */
    volatile boolean chkPress = false;

    /**
     * Initializes the controller class.
     *
     * @param parent
     */
    public CommOpenFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("CommOpenFXML.fxml"));
            // 파라메터 전달
            loader.setControllerFactory(t -> {
                // Returning this makes FXMLLoader inject the @FXML fields into this instance and
                // call initialize during load().
                if(t == CommOpenFXMLController.class) {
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

            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("COM Port Setup");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/antena32_blue.png"));

            me = this;
            EventBusHandler.addListener(this);
            
        } catch (IOException ex) {
            System.out.println("CommOpenFXMLController Windows Load Error");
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

    @FXML
    void openBtnOnAction(ActionEvent event) {
        // The same button opens the port when none is open and closes it otherwise. Its text is
        // switched between "Port Open" and "Port Close" to match.
        if (!sysData.comm.comPort) {
            String portName = portCombo.getSelectionModel().getSelectedItem();
            // The index is saved so the next time this dialog opens, initialize preselects the
            // same entry.
            sysData.comportIndex = portCombo.getSelectionModel().getSelectedIndex();

            System.out.println(portName);
            BoardDataParsing chParsing = new BoardDataParsing();
            // 시리얼 오픈
            JSSCSerial chSerial = new JSSCSerial(portName, chParsing);

            // 시리얼 클래스가 정상적으로 만들어 졌는지 확인
            if (chSerial.getStatus() == false) {
                chSerial = null;
                infoLabel.setText("COM Port can't open");
                chkBtn.setVisible(false);
                sysData.connect = false;
                infoLabel1.setText("Board Not Found");
                sysData.mainScreen.offLabel();
            }else {
                // The serial object is stored before the main thread starts and before comPort is
                // set, so the thread and other dialogs only see an open port that already has a
                // serial object.
                sysData.comm.SerialClass = chSerial;
                // Start MainThread
                MainCommThread mainCommThread = new MainCommThread();
                mainCommThread.start();
                sysData.mainCommThread = mainCommThread;
                commChk = true;
                sysData.comm.comPort = true;  // COM Port Open Status
                portCombo.setDisable(true);
                openBtn.setText("Port Close");
                portSts = true;
                infoLabel.setText("COM Port open success");
                chkBtn.setVisible(true);
                sysData.connect = true;
                sysData.mainScreen.onLabel();
                SongUtil.nowDateTimeToFormatString();
            }
        }else {
            // Close Comport
            sysData.comm.SerialClass.serialClose();
            sysData.comm.SerialClass = null;
            sysData.comm.comPort = false;  // COM Port Open Status
            portSts = false;
            commChk = false;
            portCombo.setDisable(false);
            openBtn.setText("Port Open");
            infoLabel.setText("Select COM Port and Open Btn Press...");
            chkBtn.setVisible(false);
            sysData.connect = false;
            sysData.mainCommThread.threadExit();
            sysData.mainCommThread = null;
            infoLabel1.setText("Board Not Found");
            sysData.mainScreen.offLabel();
        }

    }

    @FXML
    void chkBtnOnAction(ActionEvent event) {
        if (commChk) {
            // Cleared here; the board's WHO or poll reply sets it again.
            sysData.connect = false;
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            // Function 0x02 with a single "WHO," field asks the board to identify itself.
            txFormat.setFuncCode(0x02);
            txFormat.setLength(0x01);
            txFormat.setTxData("WHO,");
            sysData.comm.setTxArray(txFormat);
            // Consumed by the polling loop once the board has answered. Until then it stays
            // pending and is rechecked every second.
            chkPress = true;
        }
    }

    @FXML
    void closeBtnOnAction(ActionEvent event) {
        // A programmatic close() does not fire onCloseRequest, so this repeats that handler's
        // cleanup before closing.
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if (window instanceof Stage)
            ((Stage)window).close();

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println("CommOpen Windows Init");

        String[] portNames = SerialPortList.getPortNames();
        // Names are sorted case-insensitively and as text, so "COM10" comes before "COM3".
        Arrays.sort(portNames,String.CASE_INSENSITIVE_ORDER);
        portCombo.getItems().addAll(portNames);
        portCombo.setVisibleRowCount(10);
        // Preselects the index saved when a port was last opened. The index refers to this sorted
        // list, so it can point at a different port if the available ports change.
        portCombo.getSelectionModel().select(sysData.comportIndex);
        // When a port is already open from an earlier visit, the controls are restored to the open
        // state and the board is reported as connected without a new check.
        if (sysData.comm.comPort) {
            commChk = true;
            portCombo.setDisable(true);
            openBtn.setText("Port Close");
            chkBtn.setVisible(true);
            infoLabel.setText("COM Port Open success");
            infoLabel1.setText("Board Connection OK");
        }else {
            chkBtn.setVisible(false);
        }

        Thread update = new Thread(() -> {
            while(threadStatus) {
                try {
                    Thread.sleep(1000); // 1000 millisecond
                } catch (InterruptedException ex) {
                    Logger.getLogger(CommOpenFXMLController.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Only a press still waiting for the board's answer updates the label. Clearing
                // chkPress first makes each press report success once.
                if (sysData.connect && chkPress) {
                    chkPress = false;
                    Platform.runLater(() -> {
                        infoLabel1.setText("Board Connection OK");
                    });
                    System.out.println("Board Connect OK");
                }

            }
        });
        update.start();
    }

    @Override
    public void onEvent(String id, String event) {
    }
}

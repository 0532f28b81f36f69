/*
 * A modal dialog for editing the data-logging settings: file name, interval and whether logging
 * starts automatically. initialize loads the current values from SystemData into the controls.
 * Save writes them back and persists them with sysData.dataSave(), while Esc closes without
 * changing anything.
 */
package main;

import Data.SystemData;

import Utility.SongUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class DataSaveFXMLController implements Initializable {

    SystemData sysData = SystemData.getInstance();

    private Stage myStage;
    private Scene myScene;
    private boolean threadStatus = true;
    private boolean eventBusSts = false;

    public DataSaveFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("DataSaveFXML.fxml"));
            // 파라메터 전달
            loader.setControllerFactory(t -> {
                // Returning this lets FXMLLoader inject the @FXML fields into this instance and
                // run initialize while load() is called.
                if(t == DataSaveFXMLController.class) {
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
            myStage.setTitle("Data Save");
            myStage.setResizable(false);
            
        } catch (IOException ex) {
            System.out.println("DataSaveFXML Windows Load Error");
        }
    }

    public void show() {
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
            }
        });
        myStage.showAndWait();
    }
    @FXML
    private TextField fileTextBox;
    @FXML
    private TextField timeTextBox;
    @FXML
    private CheckBox autoCheck;

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // fileName is a mutable buffer that is shared through SystemData, so it is edited in place
        // instead of being replaced.
        fileTextBox.setText(sysData.fileName.toString());
        timeTextBox.setText(Integer.toString(sysData.intervalTime));
        // autoStart is stored as 1 for on and 0 for off.
        if (sysData.autoStart == 1) {
            autoCheck.setSelected(true);
        }else {
            autoCheck.setSelected(false);
        }
    }

    @FXML
    private void saveOnAction(ActionEvent event) {
        boolean sts = true;

        // The file name and autoStart are stored before the interval is validated, so an invalid
        // interval still leaves those two updated in memory.
        sysData.fileName.setLength(0);
        sysData.fileName.append(fileTextBox.getText());
        // interval must be a whole number
        try {
            // For example, "10" becomes 10, while "10s" or an empty field shows the alert and
            // leaves sts false.
            sysData.intervalTime = Integer.parseInt(timeTextBox.getText());
        }catch (NumberFormatException e) {
            SongUtil.messageBox("Information", "잘못된입력", "문자열에 숫자만 있어야 합니다.");
            sts = false;
        }

        if (autoCheck.isSelected()) {
            sysData.autoStart = 1;
        }else { 
            sysData.autoStart = 0;
        }
        // Persisting and closing happen only when the interval parsed. On bad input the dialog
        // stays open so the user can correct it.
        if (sts) {
            sysData.dataSave();
            threadStatus = false;
            System.out.println("user close");
            Window window = myScene.getWindow();

            if (window instanceof Stage) {
                ((Stage)window).close();
            }
        }
    }

    @FXML
    private void escOnAction(ActionEvent event) {
        threadStatus = false;
        System.out.println("user close");
        Window window = myScene.getWindow();

        if (window instanceof Stage) {
            ((Stage)window).close();
        }
    }
}

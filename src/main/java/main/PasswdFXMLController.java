/*
 * Shows a window-modal password prompt and reports whether the typed password matched. The
 * constructor loads the FXML with this instance as controller and joins the event bus. show blocks
 * until the window closes and then returns the pass flag, which passTextOnAction sets on each
 * entry. The dialog closes itself only on a match or through the OK button, and both of those
 * paths leave the event bus before closing.
 */
package main;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;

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
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class PasswdFXMLController implements Initializable , EventBusListener{
    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    private boolean threadStatus = true;
    private boolean eventBusSts = false;
    PasswdFXMLController me;
    /**
     * Result returned by show; it is true only after a matching entry.
     */
    boolean pass = false;

    /**
     * Builds the non-resizable stage, window-modal to parent; on a load failure only a message is
     * printed.
     */
    public PasswdFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("PasswdFXML.fxml"));
            // use this instance as the FXML controller
            loader.setControllerFactory((Class<?> type) -> {
                if (type == PasswdFXMLController.class) {
                    return PasswdFXMLController.this;
                } else {
                    try {
                        return type.newInstance();
                    } catch (RuntimeException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
            Parent root = loader.load();
            myScene = new Scene(root);
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Password Input");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
                        
            EventBusHandler.addListener(this);
            
        } catch (IOException ex) {
            System.out.println("PasswdFXML Windows Load Error");
        }
    }
    
    public boolean show() {
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                // This runs only when the user closes the window from its frame; the close() calls
                // below do not trigger it, so they leave the event bus themselves.
                EventBusHandler.removeListener(me);
            }
        });
        // Reached only after the dialog is hidden, so pass reflects the entries made while it was
        // open.
        myStage.showAndWait();
        return pass;
    }

    @FXML
    private PasswordField passText;

    @FXML
    private Label message;

    @FXML
    void passTextOnAction(ActionEvent event) {
        // The entry is compared with a fixed literal; a mismatch shows a red message and keeps the
        // dialog open for another try.
        if (!passText.getText().equals("PASSWORD_PLACEHOLDER")){
            message.setText("Invalid password!");
            message.setTextFill(Color.rgb(210, 39, 30));
            pass = false;

        }else{
            message.setText("Your password has been verified");
            message.setTextFill(Color.rgb(21, 117, 84));
            // On a match the dialog closes at once, so show returns true.
            pass = true;
            EventBusHandler.removeListener(me);
            Window window = myScene.getWindow();
            if (window instanceof Stage) {
                ((Stage) window).close();
            }
        }
        // Runs in both branches, so the field is emptied after every attempt.
        passText.clear();
    }
    
    @FXML
    void okBtnOnAction(ActionEvent event) {
        // Closing here leaves pass as it is, so the dialog returns false unless a matching entry
        // set it earlier.
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }

    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    

    /**
     * Bus events are received but ignored.
     */
    @Override
    public void onEvent(String id, String event) {
        
    }
    
}

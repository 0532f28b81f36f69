/*
 * Shows a window-modal yes/no dialog and reports which button ended it. The constructor loads the
 * FXML with a factory that returns this instance, so the labels and buttons are injected here. The
 * caller fills in the title and text, then show() blocks and returns true only when the OK button
 * closed the window. The OK button also calls sound.play(1) on the shared SystemData.
 */
package DialogBox;

import Data.SystemData;
import Data.SystemEnum;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Callback;

public class ConfirmFXMLController implements Initializable {

    @FXML
    private Label title;
    @FXML
    private Label infoText;
    @FXML
    private Button abortBtn;
    @FXML
    private Button okBtn;

    private Stage myStage;
    private Scene myScene;

    SystemEnum.ChannelStatus chSts = SystemEnum.ChannelStatus.CH1;
    boolean threadStatus = true;
    /**
     * Set by the buttons. show() clears it first, so a close that does not go through either
     * button (the window's own close button) returns false.
     */
    boolean retStatus = false;

    SystemData sysData = SystemData.getInstance();

    /**
     * Host atached construct
     *
     * @param parent
     */
    public ConfirmFXMLController(Stage parent) {
        FXMLLoader loader;
        Parent root;

        try {
            loader = new FXMLLoader(getClass().getResource("ConfirmFXML.fxml"));

            // Returning this instance for its own class is what makes FXMLLoader inject the @FXML
            // fields into this object.
            loader.setControllerFactory(new Callback<Class<?>, Object>() {
                public Object call(Class<?> type) {
                    if (type == ConfirmFXMLController.class) {
                        return ConfirmFXMLController.this;
                    } else {
                        try {
                            return type.newInstance();
                        } catch (RuntimeException e) {
                            throw e; // rethrow any runtime exceptions
                        } catch (Exception e) {
                            throw new RuntimeException(e); // wrap checked exceptions
                        }
                    }
                }
            });

            root = loader.load();

            myScene = new Scene(root);

            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
        } catch (IOException ex) {
            // On a load failure only this message is printed, and myStage stays unset.
            System.out.println("ConfirmFXML Windows Load Error");
        }
    }

    @FXML
    void abortBtnOnAction(ActionEvent event) {
        // Both buttons set the result before calling close(), because show() reads it as soon as
        // the window shuts.
        retStatus = false;
        close();
    }

    @FXML
    void okBtnOnAction(ActionEvent event) {
        sysData.sound.play(1);
        retStatus = true; //확인 버튼 누를때
        close();
    }

    public boolean show() {
        // Reset before showing, so a dialog shown a second time does not return the previous
        // answer.
        retStatus = false;
        myStage.showAndWait();
        return retStatus;
    }

    public void setChanel(SystemEnum.ChannelStatus ch) {
        chSts = ch;
    }

    void close() {
        threadExit();
        // Closing the scene's window ends showAndWait() in show(), which then reads retStatus.
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            Stage stage = (Stage) window;
            stage.close();
        }
    }

    void threadExit() {
        threadStatus = false;
    }

    public void setInfo(String str) {
        infoText.setText(str);
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }
}

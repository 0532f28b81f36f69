/*
 * Shows a borderless, window-modal message dialog with a title and two text lines, and waits until
 * the user dismisses it. The constructor loads the FXML through a factory that returns this
 * instance, so the FXML fields are injected into it and initialize() runs during construction.
 * Callers set the texts, then show() blocks until close() shuts the window. Either the close
 * button or releasing the close icon triggers close(), and both play a click sound through the
 * shared SystemData. Dragging the title pane moves the window.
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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Callback;

public class InfoFXMLController implements Initializable {

    @FXML
    private ImageView closeIcon;
    @FXML
    private Label title;
    @FXML
    private Label infoText;
    @FXML
    private Label infoText1;
    @FXML
    private Button closeBtn;

    private Stage myStage;
    private Scene myScene;

    SystemEnum.ChannelStatus chSts = SystemEnum.ChannelStatus.CH1;
    boolean threadStatus = true;

    SystemData sysData = SystemData.getInstance();
   
    /**
     * Final and true, so dragging is always on. The offsets are static, shared by all instances,
     * and rewritten on each press.
     */
    private static final boolean moveUse = true;
    private static double xOffset = 0;
    private static double yOffset = 0;
    @FXML
    private AnchorPane titleAnchorPane;

    public InfoFXMLController(Stage parent) {
        FXMLLoader loader;
        Parent root;

        try {
            loader = new FXMLLoader(getClass().getResource("InfoFXML.fxml"));

            // Hands FXMLLoader this object for its own class, so the injected fields belong to it.
            loader.setControllerFactory(new Callback<Class<?>, Object>() {
                public Object call(Class<?> type) {
                    if (type == InfoFXMLController.class) {
                        return InfoFXMLController.this;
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
            myStage.initStyle(StageStyle.UNDECORATED);
            myStage.setScene(myScene);
        } catch (IOException ex) {
            // On a load failure only this message is printed, and the stage stays unset.
            System.out.println("InfoFXML Windows Load Error");
        }
    }

    
    @FXML
    void titleAnchorPanePressed(MouseEvent event) {
        if (moveUse) {
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        }
    }

    @FXML
    void titleAnchorPaneDragged(MouseEvent event) {
        if (moveUse) {
            // Places the window's corner at the pointer's screen position minus the grab point,
            // which keeps the grabbed spot under the pointer.
            myStage.setX(event.getScreenX() - xOffset);
            myStage.setY(event.getScreenY() - yOffset);
        }
    }

    @FXML
    void closeIconPressed(MouseEvent event) {    
        // The sound plays on press, while the close itself waits for the release.
        sysData.sound.play(1);
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_orange.png").toString()));
    }

    @FXML
    void closeIconReleased(MouseEvent event) {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_blue.png").toString()));
        // The dialog closes on the icon's release event rather than on a click event.
        close();
    }
    
    @FXML
    void closeBtnOnAction(ActionEvent event) {
        sysData.sound.play(1);
        close();
    }

    public void show() {
        // Blocks until close() shuts the stage. No result is returned.
        myStage.showAndWait();
    }

    public void setChanel(SystemEnum.ChannelStatus ch) {
        chSts = ch;
    }

    void close() {
        threadExit();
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
    
    public void setInfo1(String str) {
        infoText1.setText(str);
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void helpMain() {

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        helpMain();
    }
}

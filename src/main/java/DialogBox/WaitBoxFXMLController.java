/*
 * Shows a small modal "Wait..." window, owned by a parent stage, that closes itself about one
 * second after it is built. The constructor loads the FXML with this object as controller, which
 * runs initialize() and starts the timer thread. show() then blocks in showAndWait until the timer
 * or the user closes the window.
 */
package DialogBox;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class WaitBoxFXMLController implements Initializable {

    private Stage myStage;
    private Scene myScene;

    /**
     * Set false when the user closes the window through the window frame.
     */
    boolean threadStatus = true;
    WaitBoxFXMLController me;

    public WaitBoxFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("WaitBoxFXML.fxml"));
            // FXML 컨트롤러로 이 인스턴스를 사용
            loader.setControllerFactory((Class<?> type) -> {
                if(type == WaitBoxFXMLController.class) {
                    return this;
                } else {
                    try {
                        return type.newInstance();
                    } catch(RuntimeException e) {
                        throw e;
                    } catch(Exception e) {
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
            myStage.setTitle("Wait...");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/resources/alarm32.png"));

            me = this;
        } catch (IOException ex) {
            System.out.println("WaitBoxFXMLController Windows Load Error");
        }
    }

    public void show() {

        // This handler fires only on a user close request, not when close() is called from code.
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>(){

            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;

                System.out.println("user close");
            }
        });
        myStage.showAndWait();
    }

    void close() {
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }

    /**
     * Called during loader.load() in the constructor, so the one-second delay counts from
     * construction, not from show().
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // 1초 후 창을 닫는다
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
            // Stage operations must run on the JavaFX application thread, so the close is handed
            // over with runLater; an interrupted sleep still leads to the close.
            Platform.runLater(() -> {
                    close();
            });
        }).start();

    }
}

/*
 * Shows a borderless, window-modal color picker dialog and returns the chosen color as a hex
 * string. The constructor loads the FXML with a factory that hands back this instance, so the FXML
 * fields are injected here and initialize() runs inside the constructor. initialize() adds a
 * ColorPicker whose action handler stores the color and paints colorAnchor with it. The caller
 * then sets the title, icon or position and calls show(), which blocks until the window closes.
 * Dragging the top pane moves the window, and the close icon swaps images on press and release and
 * closes the dialog on click.
 */
package DialogBox;

import Utility.ToastMessage;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Callback;

public class ColorSelectFXMLController implements Initializable {

    @FXML
    private ImageView icon;
    @FXML
    private Label title;
    @FXML
    private ImageView closeIcon;
    @FXML
    private AnchorPane topAnchorPane;
    @FXML
    private AnchorPane lanchor;
    @FXML
    private AnchorPane ranchor;
    @FXML
    private AnchorPane banchor;
    @FXML
    private AnchorPane centerAnchor;
    @FXML
    private AnchorPane colorAnchor;
    @FXML
    private Button applyBtn;
    
    /**
     * Stays null until the picker fires its action, even though the picker starts on CORAL, so
     * show() returns noColor if the user never picks a color.
     */
    String color = null;

    /**
     * Static, so moveWindow() on one dialog turns dragging on or off for every instance of this
     * class. The offsets are static too and are rewritten on each press.
     */
    private static boolean moveUse = true;
    private static double xOffset = 0;
    private static double yOffset = 0;

    private Stage myStage;
    private Scene myScene;
    boolean threadStatus = true;

    public ColorSelectFXMLController(Stage parent) {
        FXMLLoader loader;
        Parent root;

        try {
            loader = new FXMLLoader(getClass().getResource("ColorSelectFXML.fxml"));

            // Returning this instance for its own class makes FXMLLoader inject the @FXML fields
            // here and call initialize() before load() returns. Other controller types are built
            // with their no-arg constructor.
            loader.setControllerFactory(new Callback<Class<?>, Object>() {
                public Object call(Class<?> type) {
                    if (type == ColorSelectFXMLController.class) {
                        return ColorSelectFXMLController.this;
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
            // If loading fails, only this message is printed, and myStage and myScene stay unset.
            System.out.println("ColorSelectFXML Windows Load Error");
        }
    }

    public void setTitleStyle(String style) {
        title.setStyle(style);
    }

    public void setIcon(String icon) {
        this.icon.setImage(new Image(getClass().getResource(icon).toString()));
    }

    @FXML
    void topAnchorPanePressed(MouseEvent event) {
        if (moveUse) {
            // Remembers where inside the window the pointer grabbed it, for use by the drag
            // handler.
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        }
    }

    @FXML
    void topAnchorPaneDragged(MouseEvent event) {
        if (moveUse) {
            // Subtracting the grab point keeps that point under the pointer: pressed at scene (40,
            // 10) and dragged to screen (500, 300), the window moves to (460, 290).
            myStage.setX(event.getScreenX() - xOffset);
            myStage.setY(event.getScreenY() - yOffset);
        }
    }

    @FXML
    void closeIconPressed(MouseEvent event) {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_orange.png").toString()));

    }

    @FXML
    void closeIconReleased(MouseEvent event) {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_blue.png").toString()));
    }

    @FXML
    void closeIconClicked(MouseEvent event) {
        close();
    }

    public String show() {
        // Blocks until the stage closes, then returns the stored color or the literal noColor.
        myStage.showAndWait();
        if(color != null)
            return color;
        else
            return "noColor";
    }

    void close() {
        threadExit();
        // Closes whatever window holds the scene, which is myStage after a successful
        // construction.
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            Stage stage = (Stage) window;
            stage.close();
        }
    }

    //윈도우 위치 설정
    public void setPosition(double x, double y) {
        myStage.setX(x);
        myStage.setY(y);
    }

    public void moveWindow(boolean sts) {
        moveUse = sts;
    }

    void threadExit() {
        threadStatus = false;
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void changeBorderColor() {
        String style = "-fx-background-color: #d0d0d0";
        topAnchorPane.setStyle(style);
        banchor.setStyle(style);
        lanchor.setStyle(style);
        ranchor.setStyle(style);

    }

    /**
     * Grays the close icon and all four border panes. restoreAction() switches back to the blue
     * icon and the lighter gray set by changeBorderColor().
     */
    void hiddenAction() {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_gray.png").toString()));
        topAnchorPane.setStyle("-fx-background-color: #b0b0b0");
        banchor.setStyle("-fx-background-color: #b0b0b0");
        lanchor.setStyle("-fx-background-color: #b0b0b0");
        ranchor.setStyle("-fx-background-color: #b0b0b0");
    }

    void restoreAction() {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_blue.png").toString()));
        changeBorderColor();
    }

    @FXML
    void applyBtnOnAction(ActionEvent event) {
        // Only shows a toast, because the chosen color is already stored by the picker's handler.
        ToastMessage.out("적용되었습니다.");
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
       final ColorPicker colorPicker = new ColorPicker();
        colorPicker.setValue(Color.CORAL);
        
        colorPicker.setPrefWidth(300);
        colorPicker.setOnAction(new EventHandler() {
         public void handle(Event t) {
            System.out.println("Color = "+colorPicker.getValue());
            // Color.toString() gives 0x followed by the RGBA hex digits, so CORAL becomes
            // #ff7f50ff here.
            color = colorPicker.getValue().toString().replace("0x", "#");
            colorAnchor.setStyle("-fx-background-color:"+color);
         }
        });
        
        centerAnchor.getChildren().addAll(colorPicker);
    }
}

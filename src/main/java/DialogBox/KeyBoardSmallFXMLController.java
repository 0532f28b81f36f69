/*
 * Implements a modal on-screen keyboard. The constructor loads the FXML with this instance as its
 * controller and builds an undecorated, window-modal stage owned by the caller's stage. show()
 * then blocks until that stage closes. Every key handler calls sysData.keyProcess(1), edits the
 * shared inputText buffer and mirrors it into the text field. Enter copies the buffer into
 * textValue, while Close and the close icon leave it null. Shift and Caps Lock only relabel
 * buttons; the typed character comes from the clicked button's current label.
 */
package DialogBox;

import Data.SystemData;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class KeyBoardSmallFXMLController implements Initializable {

    private Stage myStage;
    private Scene myScene;
    SystemData sysData = SystemData.getInstance();
    /**
     * Stays null unless Enter sets it, and Close and close() reset it, so show() returns null for
     * any exit other than Enter.
     */
    private String textValue = null;
    /**
     * Holds everything typed so far. setData, the key handlers, Clear and Backspace all edit this
     * one buffer, and the text field only displays it.
     */
    StringBuffer inputText = new StringBuffer("");
    String title;
    /**
     * A one-shot flag: key_OnAction clears it after the next character key, so Shift affects a
     * single character.
     */
    boolean shift = false;
    boolean capsLock = false;
    /**
     * Static, so these offsets are shared by every keyboard instance. They hold the pointer's
     * position inside the scene at the moment the title bar was pressed.
     */
    private static double xOffset = 0;
    private static double yOffset = 0;
    @FXML
    private AnchorPane closeAnchor;
    @FXML
    private ImageView closeIcon;

    @FXML
    private AnchorPane titleAnchorPane;
    @FXML
    private Label titlelabel;
    @FXML
    private TextField keyTextField;
    @FXML
    private Button bsBtn;
    @FXML
    private Button key_Enter;
    @FXML
    private Button key_Close;
    @FXML
    private Button key_Shift1;
    @FXML
    private Button key_Shift2;
    @FXML
    private ToggleButton key_CapsLock;
    @FXML
    private Button key_Clear;
    @FXML
    private Button key_Space;
    @FXML
    private Button key_11;
    @FXML
    private Button key_12;
    @FXML
    private Button key_13;
    @FXML
    private Button key_14;
    @FXML
    private Button key_15;
    @FXML
    private Button key_16;
    @FXML
    private Button key_17;
    @FXML
    private Button key_18;
    @FXML
    private Button key_19;
    @FXML
    private Button key_20;
    @FXML
    private Button key_21;

    @FXML
    private Button key_1;
    @FXML
    private Button key_2;
    @FXML
    private Button key_3;
    @FXML
    private Button key_4;
    @FXML
    private Button key_5;
    @FXML
    private Button key_6;
    @FXML
    private Button key_7;
    @FXML
    private Button key_8;
    @FXML
    private Button key_9;
    @FXML
    private Button key_0;

    @FXML
    private Button key_q;
    @FXML
    private Button key_w;
    @FXML
    private Button key_e;
    @FXML
    private Button key_r;
    @FXML
    private Button key_t;
    @FXML
    private Button key_y;
    @FXML
    private Button key_u;
    @FXML
    private Button key_i;
    @FXML
    private Button key_o;
    @FXML
    private Button key_p;

    @FXML
    private Button key_a;
    @FXML
    private Button key_s;
    @FXML
    private Button key_d;
    @FXML
    private Button key_f;
    @FXML
    private Button key_g;
    @FXML
    private Button key_h;
    @FXML
    private Button key_j;
    @FXML
    private Button key_k;
    @FXML
    private Button key_l;
    @FXML
    private Button key_z;
    @FXML
    private Button key_x;
    @FXML
    private Button key_c;
    @FXML
    private Button key_v;
    @FXML
    private Button key_b;
    @FXML
    private Button key_n;
    @FXML
    private Button key_m;


    public KeyBoardSmallFXMLController(Stage parentStage) {
        try {
            // The factory returns this object for the FXML's controller class, so the @FXML fields
            // below are injected into this instance rather than into a new one. Any other
            // controller type is built through its no-argument constructor, with checked
            // exceptions wrapped in RuntimeException.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("KeyBoardSmallFXML.fxml"));
            loader.setControllerFactory((Class<?> type) -> {
                if (type == KeyBoardSmallFXMLController.class) {
                    return this;
                } else {
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
                    } // rethrow
                    catch (Exception e) {
                        throw new RuntimeException(e);
                    } // wrap
                }
            });

            Parent root;

            root = loader.load();
            myStage = new Stage();
            myScene = new Scene(root);
            myStage.initOwner(parentStage);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);

            // Removes the system title bar, which is why the title pane drag handlers and the
            // close icon provide moving and closing instead.
            myStage.initStyle(StageStyle.UNDECORATED);

        } catch (IOException ex) {
            // A load failure is only logged, so myStage is left unassigned.
            Logger.getLogger(KeyBoardSmallFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    void closeAnchorClicked(MouseEvent event) {
        // Closing through the icon goes through close(), which discards the text, so show()
        // returns null.
        sysData.keyProcess(1);
        close();

    }

    @FXML
    void closeAnchorPressed(MouseEvent event) {
        // Pressing and releasing swap the icon between two images to give visual feedback.
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_black.png").toString()));

    }

    @FXML
    void closeAnchorReleased(MouseEvent event) {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_blue.png").toString()));
    }

    void close() {
        textValue = null;
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }

    public void setTitle(String titleText) {
        title = titleText;

        titlelabel.setText(title);

    }

    /**
     * Appends rather than replaces, so calling it before show() pre-fills the field and repeated
     * calls concatenate, for example "ab" then "c" gives "abc".
     */
    public void setData(String data) {
        inputText.append(data);
        keyTextField.setText(inputText.toString());
    }

    /**
     * myStage is used by show() and dragging, while the close handlers use myScene's window, so a
     * replacement stage and scene should belong together.
     */
    public void setStage(Stage sdata) {
        myStage = sdata;
    }

    public void setScene(Scene sdata) {
        myScene = sdata;
    }

    /**
     * Blocks until the stage closes. An empty buffer yields null even after Enter; otherwise
     * textValue is returned. For example, typing "hi" then Enter returns "hi", while typing "hi"
     * then Close returns null.
     */
    public String show() {
        myStage.showAndWait();

        if (inputText.length() == 0) {
            return null;

        }

        return textValue;
    }

    @FXML
    void titleAnchorPanePressed(MouseEvent event) {
        xOffset = event.getSceneX();
        yOffset = event.getSceneY();
    }

    /**
     *
     * @param event This method is used for moving window
     */
    @FXML
    void titleAnchorPaneDragged(MouseEvent event) {
        // Subtracting the press offset keeps the grabbed point under the pointer. For example, a
        // press at scene (40,10) and a drag to screen (500,300) place the stage at (460,290).
        myStage.setX(event.getScreenX() - xOffset);
        myStage.setY(event.getScreenY() - yOffset);
    }

    @FXML
    void key_Clear_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        inputText.setLength(0);
        keyTextField.setText(inputText.toString());
    }

    @FXML
    void key_Space_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        inputText.append(" ");
        keyTextField.setText(inputText.toString());
    }

    /**
     * Appends the source button's label as it currently reads, so Shift or Caps Lock relabelling
     * changes what gets typed. The event source must be a Button, because of the cast.
     */
    private void keyPress(ActionEvent event) {
        sysData.keyProcess(1);
        Button btn = (Button) event.getSource();
        inputText.append(btn.getText());
        keyTextField.setText(inputText.toString());
    }

    @FXML
    void key_Close_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        textValue = null;
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }

    @FXML
    void key_Enter_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        // Takes a snapshot of the buffer as the result before closing the window.
        textValue = inputText.toString();
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    /**
     * Shared handler for the character keys. After one character, a pending Shift is released and
     * the labels return to lower case; under Caps Lock, shift is already false, so the labels
     * stay.
     */
    @FXML
    void key_OnAction(ActionEvent event) {
        keyPress(event);
        if (shift) {
            shift = false;
            keyShiftSmall();
        }
    }

    @FXML
    void key_CapsLock_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        // The toggle's selected state decides the label set, and capsLock mirrors that state for
        // the Shift handler. A pending Shift is dropped, or the next key would relabel to lower
        // case.
        shift = false;
        if (key_CapsLock.isSelected()) {
            keyShiftLarge();
            capsLock = true;
        } else {
            keyShiftSmall();
            capsLock = false;
        }

    }

    @FXML
    void key_Shift_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        // Shift is ignored while Caps Lock is on. Otherwise it toggles, so pressing Shift twice
        // cancels it without typing anything.
        if (!capsLock) {
            if (!shift) {
                shift = true;
                keyShiftLarge();
            } else {
                shift = false;
                keyShiftSmall();
            }
        }

    }

    @FXML
    void bsBtnOnAction(ActionEvent event) {
        sysData.keyProcess(1);
        // The empty check matters because setLength(-1) would throw; on an empty buffer Backspace
        // does nothing.
        if (inputText.length() > 0) {
            inputText.setLength(inputText.length() - 1);
            keyTextField.setText(inputText.toString());
        }
    }

    /**
     * Restores the unshifted label on every relabelled key. It must touch the same buttons as
     * keyShiftLarge, or a key would keep a stale shifted label.
     */
    void keyShiftSmall() {
        key_1.setText("1");
        key_2.setText("2");
        key_3.setText("3");
        key_4.setText("4");
        key_5.setText("5");
        key_6.setText("6");
        key_7.setText("7");
        key_8.setText("8");
        key_9.setText("9");
        key_0.setText("0");

        key_11.setText("-");
        key_12.setText("=");
        key_13.setText("\\");

        key_q.setText("q");
        key_w.setText("w");
        key_e.setText("e");
        key_r.setText("r");
        key_t.setText("t");
        key_y.setText("y");
        key_u.setText("u");
        key_i.setText("i");
        key_o.setText("o");
        key_p.setText("p");

        key_14.setText("[");
        key_15.setText("]");
        key_16.setText("`");

        key_a.setText("a");
        key_s.setText("s");
        key_d.setText("d");
        key_f.setText("f");
        key_g.setText("g");
        key_h.setText("h");
        key_j.setText("j");
        key_k.setText("k");
        key_l.setText("l");

        key_17.setText(";");
        key_18.setText("'");

        key_z.setText("z");
        key_x.setText("x");
        key_c.setText("c");
        key_v.setText("v");
        key_b.setText("b");
        key_n.setText("n");
        key_m.setText("m");

        key_19.setText(",");
        key_20.setText(".");
        key_21.setText("/");

    }

    /**
     * Gives each relabelled key its shifted counterpart: upper-case letters, symbols on the digit
     * row, and the paired punctuation on key_11 to key_21.
     */
    void keyShiftLarge() {
        key_1.setText("!");
        key_2.setText("@");
        key_3.setText("#");
        key_4.setText("$");
        key_5.setText("%");
        key_6.setText("^");
        key_7.setText("&");
        key_8.setText("*");
        key_9.setText("(");
        key_0.setText(")");

        key_11.setText("_");
        key_12.setText("+");
        key_13.setText("|");

        key_q.setText("Q");
        key_w.setText("W");
        key_e.setText("E");
        key_r.setText("R");
        key_t.setText("T");
        key_y.setText("Y");
        key_u.setText("U");
        key_i.setText("I");
        key_o.setText("O");
        key_p.setText("P");

        key_14.setText("{");
        key_15.setText("}");
        key_16.setText("~");

        key_a.setText("A");
        key_s.setText("S");
        key_d.setText("D");
        key_f.setText("F");
        key_g.setText("G");
        key_h.setText("H");
        key_j.setText("J");
        key_k.setText("K");
        key_l.setText("L");

        key_17.setText(":");
        key_18.setText("\"");

        key_z.setText("Z");
        key_x.setText("X");
        key_c.setText("C");
        key_v.setText("V");
        key_b.setText("B");
        key_n.setText("N");
        key_m.setText("M");

        key_19.setText("<");
        key_20.setText(">");
        key_21.setText("?");
    }

}

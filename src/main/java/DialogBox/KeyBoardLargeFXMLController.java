/*
 * Provides an on-screen QWERTY keyboard in a borderless, window-modal window and returns the typed
 * text. Key handlers append each pressed button's label to the inputText buffer and mirror the
 * buffer into keyTextField. Because the label is the character typed, Shift and Caps Lock work by
 * relabelling keys through keyShiftLarge() and keyShiftSmall(). Callers may set a title and
 * preload text with setData(), then call show(), which blocks until the window closes. Only the
 * Enter key copies the buffer into textValue, so closing any other way makes show() return null.
 * Every key handler, and the close anchor click, first calls sysData.keyProcess(1).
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
import javafx.util.Callback;

public class KeyBoardLargeFXMLController implements Initializable {

    private Stage myStage;
    private Scene myScene;

    SystemData sysData = SystemData.getInstance();

    /**
     * The result handed to show(). It is set only by Enter and is cleared by close() and by the
     * Close key.
     */
    private String textValue = null;
    /**
     * The working text. setData() appends to it, so preloaded text is kept and typing continues
     * after it.
     */
    StringBuffer inputText = new StringBuffer("");

    String title;

    /**
     * One-shot shift: set by the Shift key, and cleared after the next character key, by Caps
     * Lock, or by a second Shift press.
     */
    boolean shift = false;
    /**
     * Mirrors the Caps Lock toggle. While it is true, Shift presses are ignored.
     */
    boolean capsLock = false;

    /**
     * Static, so shared by every instance, and rewritten on each press on the title pane before a
     * drag.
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

    public KeyBoardLargeFXMLController(Stage parentStage) {
        FXMLLoader loader;
        Parent root;

        try {
            loader = new FXMLLoader(getClass().getResource("KeyBoardLargeFXML.fxml"));

            // Returning this instance for its own class makes FXMLLoader inject the @FXML keys
            // into this object.
            loader.setControllerFactory(new Callback<Class<?>, Object>() {
                public Object call(Class<?> type) {
                    if (type == KeyBoardLargeFXMLController.class) {
                        return KeyBoardLargeFXMLController.this;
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

            myStage = new Stage();
            myScene = new Scene(root);

            myStage.initOwner(parentStage);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.initStyle(StageStyle.UNDECORATED);

        } catch (IOException ex) {
            // On a load failure the exception is logged, and the stage and scene stay unset.
            Logger.getLogger(KeyBoardSmallFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    void closeAnchorClicked(MouseEvent event) {
        sysData.keyProcess(1);
        close();
    }

    @FXML
    void closeAnchorPressed(MouseEvent event) {
        // Shows the black icon while pressed and the blue one again on release. The close itself
        // happens on click.
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_black.png").toString()));
    }

    @FXML
    void closeAnchorReleased(MouseEvent event) {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_blue.png").toString()));
    }

    void close() {
        // Clearing textValue makes show() return null, so leaving through the close anchor
        // discards the typed text.
        textValue = null;        
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            Stage stage = (Stage) window;
            stage.close();
        }
    }

    //키보드 창 제목 설정
    public void setTitle(String str) {
        title = str;
        titlelabel.setText(title);
    }

    /**
     * Appends rather than replaces: calling setData("ab") twice preloads abab.
     */
    public void setData(String str) {
        inputText.append(str);
        keyTextField.setText(inputText.toString());
    }

    /**
     * Replaces the stage that show() and the drag handlers use. close() and Enter instead close
     * whatever window holds myScene.
     */
    public void setStage(Stage sdata) {
        myStage = sdata;
    }

    public void setScene(Scene sdata) {
        myScene = sdata;
    }

    public String show() {
        myStage.showAndWait();
        // An empty buffer gives null even after Enter. Otherwise the result is textValue, which
        // holds the buffer captured by Enter, or null if the window closed another way. Typing ab
        // then Enter returns ab, while typing ab then Close returns null.
        if (inputText.length() == 0) {
            return null;
        } else {
            return textValue;
        }
    }

    @FXML
    void titleAnchorPanePressed(MouseEvent event) {
        xOffset = event.getSceneX();
        yOffset = event.getSceneY();
    }

    @FXML
    void titleAnchorPaneDragged(MouseEvent event) {
        // Subtracting the grab point keeps the grabbed spot under the pointer as the window
        // follows the drag.
        myStage.setX(event.getScreenX() - xOffset);
        myStage.setY(event.getScreenY() - yOffset);
    }

    @FXML
    void key_Clear_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        // setLength(0) empties the buffer in place, keeping the same StringBuffer that show()
        // later checks.
        inputText.setLength(0);
        keyTextField.setText(inputText.toString());
    }

    @FXML
    void key_Space_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        inputText.append(" ");
        keyTextField.setText(inputText.toString());
    }

    private void keyPress(ActionEvent event) {
        sysData.keyProcess(1);
        // The button's current label is what gets appended, so the Shift and Caps Lock relabelling
        // decides the character: key_q labelled Q appends Q.
        Button btn = (Button) event.getSource();
        inputText.append(btn.getText());
        keyTextField.setText(inputText.toString());
    }

    @FXML
    void key_Close_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        // Same effect as close(): the result is cleared before the window shuts.
        textValue = null;
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            Stage stage = (Stage) window;
            stage.close();
        }
    }

    @FXML
    void key_Enter_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        // Enter is the only path that sets textValue, capturing the buffer as it stands. It closes
        // the scene's window directly rather than through close(), which would clear the value.
        textValue = inputText.toString();
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            Stage stage = (Stage) window;
            stage.close();
        }
    }

    @FXML
    void key_OnAction(ActionEvent event) {
        keyPress(event);
        // After one character a pending Shift reverts the labels, so Shift applies to a single
        // key. With Caps Lock on, shift is already false and the large labels stay.
        if (shift) {
            shift = false;
            keyShiftSmall();
        }
    }

    @FXML
    void key_CapsLock_OnAction(ActionEvent event) {
        sysData.keyProcess(1);
        // The toggle's own selected state is the source of truth, and capsLock mirrors it for the
        // shift handler. A pending shift is dropped, or the next key would relabel to lower case.
        shift = false;
        // Caps Lock uses keyShiftLarge(), so it also turns the number and punctuation keys into
        // their symbols, for example 1 into !.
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
        // Caps Lock already shows the large labels, so Shift does nothing while it is on.
        if (capsLock) {
            return;
        } else {
            // Pressing Shift a second time cancels it and restores the small labels.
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
        // Backspace on an empty buffer does nothing, so setLength is never given a negative
        // length.
        if (inputText.length() > 0) {
            inputText.setLength(inputText.length() - 1);
            keyTextField.setText(inputText.toString());
        }
    }

    /**
     * Sets the unshifted label of every character key, with the numbered keys 11 to 21 holding
     * punctuation. keyShiftLarge() sets the matching shifted label on exactly the same buttons, so
     * the two methods must list the same keys.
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
     * Shifted labels that pair with keyShiftSmall(): - with _, = with +, backslash with |, [ with
     * {, and so on, letters becoming capitals.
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

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}

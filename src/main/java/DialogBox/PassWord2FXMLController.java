/*
 * Shows a modal, borderless numeric keypad dialog that collects a four-digit PIN and reports
 * whether it matched. The constructor loads the FXML with this object as its controller and builds
 * the owned stage. show() then blocks until the dialog closes and returns the match flag. Each
 * digit or back-key click goes into keyProcess, which keeps the real digits and an equal-length
 * run of asterisks side by side and shows one or the other depending on the check box. Press and
 * release handlers only swap key images, and the title bar handlers let the window be dragged.
 */
package DialogBox;

import Data.SystemData;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class PassWord2FXMLController implements Initializable {

    private Stage myStage;
    private Scene myScene;

     SystemData sysData = SystemData.getInstance();

    /**
     * True until the first digit of an attempt arrives; that digit clears the buffer and restores
     * the title, which is how the screen leaves the error message after a wrong attempt.
     */
    private boolean firstInput = true;
    /**
     * inputText holds the typed digits and passwordText holds one asterisk per digit; keyProcess
     * keeps their lengths equal.
     */
    StringBuffer inputText = new StringBuffer("");
    StringBuffer passwordText = new StringBuffer("");
    /**
     * Only a correct PIN sets this true and nothing resets it, so it is the value show() returns.
     */
    boolean retSts = false; // 비밀번호 일치 상태를 확인
    boolean show = false; // 비밀번호 감춤을 확인...
    /**
     * Digits beyond this count are ignored, and reaching it triggers the check.
     */
    int input_cnt = 4; // 비밀번호 자리수

    private String textValue;

    @FXML private AnchorPane closeAnchor;
    @FXML private TextField textInput;
    @FXML private ImageView oneBtn;
    @FXML private ImageView twoBtn;
    @FXML private ImageView threeBtn;
    @FXML private ImageView fourBtn;
    @FXML private ImageView fiveBtn;
    @FXML private ImageView sixBtn;
    @FXML private ImageView sevenBtn;
    @FXML private ImageView eightBtn;
    @FXML private ImageView nineBtn;
    @FXML private ImageView zeroBtn;
    @FXML private ImageView backBtn;
    @FXML private ImageView closeIcon;
    @FXML private Label title;
    @FXML private CheckBox check;

    private static final boolean moveUse = true;
    /**
     * Static, so every instance of this dialog shares the press position; it holds the pointer's
     * position inside the scene at press time.
     */
    private static double xOffset = 0;
    private static double yOffset = 0;
    @FXML private AnchorPane titleAnchorPane;
    
    public PassWord2FXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("PassWord2FXML.fxml"));
            // FXML 컨트롤러로 이 인스턴스를 사용
            loader.setControllerFactory((Class<?> type) -> {
                // Returning this makes the FXMLLoader inject the @FXML fields and handlers into
                // the object being constructed rather than a fresh copy; any other controller type
                // is built with its no-argument constructor, and checked exceptions are rethrown
                // unchecked.
                if(type == PassWord2FXMLController.class) {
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

            // Loading calls initialize() and fills the @FXML fields, so the handlers below only
            // work after this point.
            Parent root = loader.load();
            myStage = new Stage();
            myScene = new Scene(root);

            // Owner, modality and style have to be set before the stage is first shown;
            // WINDOW_MODAL blocks input to the parent window only.
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            
            myStage.initStyle(StageStyle.UNDECORATED);

        } catch (IOException ex) {
            // On failure only a message is printed, and the stage and scene stay null.
            System.out.println("PassWord Windows Load Error");
        }
    }

    @FXML
    void checkClicked(MouseEvent event) {
        sysData.keyProcess(1);
        // Re-renders the current entry from whichever buffer the check box selects, so toggling
        // never loses digits.
        show = check.isSelected();
        if(show)
            textInput.setText(inputText.toString());
        else
            textInput.setText(passwordText.toString());
    }

    @FXML
    void closeAnchorClicked(MouseEvent event) {
        sysData.keyProcess(1);
        close();
    }

    /**
     * Pressed and released handlers swap between two images to give key feedback; the key's action
     * happens only in the matching Clicked handler.
     */
    @FXML
    void closeAnchorPressed(MouseEvent event) {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_black.png").toString()));
    }

    @FXML
    void closeAnchorReleased(MouseEvent event) {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_blue.png").toString()));
    }

    @FXML
    void backClicked(MouseEvent event) {
        keyProcess('b');
    }

    @FXML
    void backPressed(MouseEvent event) {
        backBtn.setImage(new Image(getClass().getResource("/resources/KBACK_T.png").toString()));
    }

    @FXML
    void backReleased(MouseEvent event) {
        backBtn.setImage(new Image(getClass().getResource("/resources/KBACK_N.png").toString()));
    }

    @FXML
    void eightClicked(MouseEvent event) {
        keyProcess('8');
    }

    @FXML
    void eightPressed(MouseEvent event) {
        eightBtn.setImage(new Image(getClass().getResource("/resources/K8_T.png").toString()));
    }

    @FXML
    void eightReleased(MouseEvent event) {
        eightBtn.setImage(new Image(getClass().getResource("/resources/K8_N.png").toString()));
    }

    @FXML
    void fiveClicked(MouseEvent event) {
        keyProcess('5');
    }

    @FXML
    void fivePressed(MouseEvent event) {
        fiveBtn.setImage(new Image(getClass().getResource("/resources/K5_T.png").toString()));
    }

    @FXML
    void fiveReleased(MouseEvent event) {
        fiveBtn.setImage(new Image(getClass().getResource("/resources/K5_N.png").toString()));
    }

    @FXML
    void fourClicked(MouseEvent event) {
        keyProcess('4');
    }

    @FXML
    void fourPressed(MouseEvent event) {
        fourBtn.setImage(new Image(getClass().getResource("/resources/K4_T.png").toString()));
    }

    @FXML
    void fourReleased(MouseEvent event) {
        fourBtn.setImage(new Image(getClass().getResource("/resources/K4_N.png").toString()));
    }

    @FXML
    void nineClicked(MouseEvent event) {
        keyProcess('9');
    }

    @FXML
    void ninePressed(MouseEvent event) {
        nineBtn.setImage(new Image(getClass().getResource("/resources/K9_T.png").toString()));
    }

    @FXML
    void nineReleased(MouseEvent event) {
        nineBtn.setImage(new Image(getClass().getResource("/resources/K9_N.png").toString()));
    }

    @FXML
    void oneClicked(MouseEvent event) {
        keyProcess('1');
    }

    @FXML
    void onePressed(MouseEvent event) {
        oneBtn.setImage(new Image(getClass().getResource("/resources/K1_T.png").toString()));
    }

    @FXML
    void oneReleased(MouseEvent event) {
        oneBtn.setImage(new Image(getClass().getResource("/resources/K1_N.png").toString()));
    }

    @FXML
    void sevenClicked(MouseEvent event) {
        keyProcess('7');
    }

    @FXML
    void sevenPressed(MouseEvent event) {
        sevenBtn.setImage(new Image(getClass().getResource("/resources/K7_T.png").toString()));
    }

    @FXML
    void sevenReleased(MouseEvent event) {
        sevenBtn.setImage(new Image(getClass().getResource("/resources/K7_N.png").toString()));
    }

    @FXML
    void sixClicked(MouseEvent event) {
        keyProcess('6');
    }

    @FXML
    void sixPressed(MouseEvent event) {
        sixBtn.setImage(new Image(getClass().getResource("/resources/K6_T.png").toString()));
    }

    @FXML
    void sixReleased(MouseEvent event) {
        sixBtn.setImage(new Image(getClass().getResource("/resources/K6_N.png").toString()));
    }

    @FXML
    void threeClicked(MouseEvent event) {
        keyProcess('3');
    }

    @FXML
    void threePressed(MouseEvent event) {
        threeBtn.setImage(new Image(getClass().getResource("/resources/K3_T.png").toString()));
    }

    @FXML
    void threeReleased(MouseEvent event) {
        threeBtn.setImage(new Image(getClass().getResource("/resources/K3_N.png").toString()));
    }

    @FXML
    void twoClicked(MouseEvent event) {
        keyProcess('2');
    }

    @FXML
    void twoPressed(MouseEvent event) {
        twoBtn.setImage(new Image(getClass().getResource("/resources/K2_T.png").toString()));
    }

    @FXML
    void twoReleased(MouseEvent event) {
        twoBtn.setImage(new Image(getClass().getResource("/resources/K2_N.png").toString()));
    }

    @FXML
    void zeroClicked(MouseEvent event) {
        keyProcess('0');
    }

    @FXML
    void zeroPressed(MouseEvent event) {
        zeroBtn.setImage(new Image(getClass().getResource("/resources/K0_T.png").toString()));
    }

    @FXML
    void zeroReleased(MouseEvent event) {
        zeroBtn.setImage(new Image(getClass().getResource("/resources/K0_N.png").toString()));
    }

    @FXML
    void titleAnchorPanePressed(MouseEvent event) {
        if( moveUse ) {
            // Scene coordinates give the pointer's offset from the window's top-left corner,
            // because the undecorated stage has no frame.
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        }
    }

    @FXML
    void titleAnchorPaneDragged(MouseEvent event) {
        if( moveUse )
        {
             /*변경된 좌표에 스테이지 위치를 변경하는 것
            (현재 좌표 - (press 좌표)...마우스 버튼 누른 지점이 컨테이너안 어딘가이지만
             위 결과 한값은 항상 전체 스테이지 기준이다.)
            */
            myStage.setX(event.getScreenX() - xOffset);
            myStage.setY(event.getScreenY() - yOffset);
        }
    }

    /**
     * Blocks until the dialog closes; returns true only if a correct PIN closed it, and false if
     * the close icon did.
     */
    public boolean show() {
        myStage.showAndWait();
        return retSts;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * Accepts '0' to '9' and 'b' for back; any other char, or a digit once four are held, does
     * nothing.
     */
    private void keyProcess(char in)
    {
        sysData.keyProcess(1);
        if(in >= '0' && in <= '9' && inputText.length() < input_cnt)
        {
            if(firstInput)
            {
                // Clears any leftover input so a new attempt starts empty.
                inputText.setLength(0);
                firstInput = false;
                title.setText("PIN Number");
            }
            passwordText.append("*");
            inputText.append(in);
            if(show)
                textInput.setText(inputText.toString());
            else
                textInput.setText(passwordText.toString());

            if (inputText.length() != 0 && inputText.length() >= input_cnt ) { // 네자리 이상이면...

                // The digits are read as an integer, so leading zeros vanish: "0123" becomes 123
                // and cannot equal 1234; only the exact entry 1234 matches.
                int pass = Integer.parseInt(inputText.toString());

                if( 1234 == pass) {
                    retSts = true;
                    // retSts is set before close() so show() returns true once showAndWait
                    // unblocks.
                    close();
                }
                else // 틀리면 다시 시작...
                {
                    // Both buffers are emptied and firstInput is re-armed, so the error text stays
                    // until the next digit replaces it with the new entry and restores the title.
                    textInput.setText("틀렸습니다.");
                    inputText.setLength(0);
                    passwordText.setLength(0);
                    title.setText("다시 입력하세요");
                    firstInput = true;
                }
            }

        }
        // 백스페이스면 마지막 한 글자를 지운다
        else if(in == 'b' && inputText.length() > 0)
        {
            if (inputText.length() > 0) {
                // passwordText is shortened using inputText's length before inputText itself
                // shrinks, so both drop to the same length; for example, 3 digits and 3 asterisks
                // become 2 and 2.
                passwordText.setLength(inputText.length() - 1);
                inputText.setLength(inputText.length() - 1);
            }
            if(show)
                textInput.setText(inputText.toString());
            else
                textInput.setText(passwordText.toString());
        }
    }

    void close() {
        // Closing the scene's window ends the showAndWait in show().
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }

}

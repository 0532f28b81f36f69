/*
 * Shows a modal numeric keypad window over an owner stage and returns the typed number as a
 * string. The constructor loads the FXML with this object as its controller, and the caller may
 * then set the title, range, password mode, integer mode and a preset value before calling show().
 * Button handlers pass one character each to keyProcess, which edits inputText, keeps the asterisk
 * mask in passwordText, refreshes textInput and checks the range. Enter stores the text in
 * textValue and closes the window, and show() then returns it after the blocking showAndWait.
 */
package DialogBox;

import Data.SystemData;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * Holds one keypad session: the typed text, the dot and minus state and the range all live in
 * instance fields, while the drag offsets are static and shared by every instance.
 */
public class KeyPadController2D implements Initializable {

    private Stage myStage;
    private Scene myScene;
    SystemData sysData= SystemData.getInstance();
    /**
     * Stays true until the first digit, dot or minus, so that key replaces text preloaded by
     * setData instead of appending to it.
     */
    private boolean firstInput=true;
    private static double xOffset = 0;
    private static double yOffset = 0;
    String titlename;
    /**
     * The real characters typed; show() treats its length of zero as no input.
     */
    StringBuffer inputText = new StringBuffer("") ;
    /**
     * Asterisk mask of the input, displayed instead of inputText after passwdMode().
     */
    StringBuffer passwordText = new StringBuffer("") ;
    /**
     * Set to 1 once a '.' is accepted, which blocks any further '.'; backspace over the dot resets
     * it to 0.
     */
    int dot_flag = 0 ;
    int minus_flag = 0 ;
    /**
     * Maximum length of inputText, counting any '-' and '.' as well as digits.
     */
    int input_cnt = 10 ;
    int dot_after_cnt = 0;
    /**
     * Range defaults of 0 and 1000000000; setMin and setMax replace them and redraw the range
     * label.
     */
    double min_range_f=0;
    double max_range_f=1000000000;
    boolean password = false;
    boolean intInput = true ;
    private String textValue;

    @FXML
    private AnchorPane anchor;

    @FXML
    private Text title;

    @FXML
    private ImageView clrBtn;

    @FXML
    private ImageView exitBtn;

    @FXML
    private ImageView backBtn;

    @FXML
    private ImageView sevenBtn;

    @FXML
    private ImageView eightBtn;

    @FXML
    private ImageView nineBtn;

    @FXML
    private ImageView fourBtn;

    @FXML
    private ImageView fiveBtn;

    @FXML
    private ImageView sixBtn;

    @FXML
    private ImageView oneBtn;

    @FXML
    private ImageView twoBtn;

    @FXML
    private ImageView threeBtn;

    @FXML
    private ImageView minusBtn;

    @FXML
    private ImageView zeroBtn;

    @FXML
    private ImageView dotBtn;

    @FXML
    private ImageView entBtn;

    @FXML
    private TextField textInput;

    @FXML
    private ImageView closeIcon;

    @FXML
    private Text infoLabel;

    @FXML
    private Text rangeLabel;

    @FXML
    private AnchorPane titleAnchorPane;

    public KeyPadController2D(Stage parentStage){
        try {
            // The controller factory returns this instance for this class, so the FXML binds its
            // fields and handlers here; any other controller type gets a new instance, with
            // checked exceptions wrapped as RuntimeException.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("KeyPad2D.fxml")); //Scene file load
            loader.setControllerFactory(controllerType -> {
                if (controllerType == KeyPadController2D.class) {
                    return this;
                } else {
                    try {
                        return controllerType.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) { 
                        throw new RuntimeException(e);
                    }
                }
            });

            // load() also calls initialize(), so displayRange runs with the default range before
            // the constructor returns.
            Parent root = loader.load();
            myStage = new Stage();
            myScene = new Scene(root);

            // The owner and modality must be set before the stage is shown; WINDOW_MODAL blocks
            // input to the parent window while the keypad is open.
            myStage.initOwner(parentStage);
            myStage.initModality(Modality.WINDOW_MODAL);

            myStage.setScene(myScene);

            // With no window decoration there is no title bar, so the title pane's press and drag
            // handlers move the window.
            myStage.initStyle(StageStyle.UNDECORATED);
            myStage.requestFocus();

        } catch (IOException ex) {
            // On a load error only a message is printed, and myStage is not created.
            System.out.println("Load Error");
        }

    }

    @FXML
    void titleAnchorPanePressed(MouseEvent event) {
        // Stores where the press fell inside the scene so the drag handler can keep that point
        // under the cursor.
        xOffset = event.getSceneX();
        yOffset = event.getSceneY();
    }

    @FXML
    void titleAnchorPaneDragged(MouseEvent event) {
        // Example: pressed at scene point (30, 10), cursor now at screen point (500, 300), so the
        // window moves to (470, 290).
        myStage.setX(event.getScreenX() - xOffset);
        myStage.setY(event.getScreenY() - yOffset);
    }

    public void passwdMode() {
        password = true ;
    }
    public void setInteger(boolean sts) {
        intInput = sts;
    }
    /**
     * Call after construction; displayRange writes to rangeLabel, which is injected by the FXML
     * load.
     */
    public void setMin(double val) {
        min_range_f = val;
        displayRange();
    }

    public void setMax(double val) {
        max_range_f = val;
        displayRange();
    }

    /**
     * Blocks until the window closes. It returns null when inputText is empty, otherwise
     * textValue, which enter sets to the typed text and close() sets to null.
     */
    public String show() {

        myStage.showAndWait(); // User가 Stage를 close할때 까지 WAIT....
        if(inputText.length()==0)
            return null;
        else return textValue;

    }
    public void setScene(Scene sdata)
    {
        myScene=sdata;
    }
    public void setStage(Stage sdata)
    {
        myStage=sdata;
    }

    /**
     * Optional whole-scene drag, using the same static offsets as the title pane handlers; it
     * replaces any mouse press and drag handlers already on the scene.
     */
    public void windowMove()
    {
        myScene.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        myScene.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                myStage.setX(event.getScreenX() - xOffset);
                myStage.setY(event.getScreenY() - yOffset);
            }
        });
    }

    /**
     * Appends to inputText rather than replacing it, so a second call joins both strings;
     * firstInput is left true, so the first digit or dot wipes this preset.
     */
    public void setData(String sdata)   //Set Data and show data
    {
        textValue=sdata;
        inputText.append(sdata);
        textInput.setText(textValue);
    }
    public String getData()
    {   
        
        return textValue;
    }
    public void setTitle(String txt)
    {
        title.setText(txt);
    }

    @FXML
    void clrClick(MouseEvent event) {
        keyProcess('c');
    }

    @FXML
    void backClick(MouseEvent event) {
        keyProcess('b');
    }

    @FXML
    void dotClick(MouseEvent event) {
        // The dot is forwarded only after setInteger(false); integer input (the default) drops it.
        if (!intInput) keyProcess('.');

    }

    @FXML
    void downClick(MouseEvent event) {

    }

    @FXML
    void eightClick(MouseEvent event) { keyProcess('8'); }

    @FXML
    void entClick(MouseEvent event) {
        keyProcess('e');
    }

    /**
     * Closes without storing the typed text, so show() returns the earlier textValue (the setData
     * value or null) whenever inputText is not empty.
     */
    @FXML
    void exitClick(MouseEvent event) {
        sysData.keyProcess(1);
        myStage.close();
    }

    @FXML
    void fiveClick(MouseEvent event) { keyProcess('5'); }

    @FXML
    void fourClick(MouseEvent event) { keyProcess('4'); }

    @FXML
    void minusClick(MouseEvent event) { keyProcess('-'); }

    @FXML
    void sixClick(MouseEvent event) { keyProcess('6'); }

    @FXML
    void threeClick(MouseEvent event) { keyProcess('3'); }

    @FXML
    void twoClick(MouseEvent event) { keyProcess('2'); }

    @FXML
    void upClick(MouseEvent event) {

    }

    @FXML
    void zeroClick(MouseEvent event) { keyProcess('0'); }

    @FXML
    void oneClick(MouseEvent event) { keyProcess('1'); }

    @FXML
    void sevenClick(MouseEvent event) { keyProcess('7'); }

    @FXML
    void nineClick(MouseEvent event) { keyProcess('9'); }

    /**
     * Handles one key: '0'-'9', '-', 'b' (backspace), '.', 'c' (clear) and 'e' (enter). A digit at
     * the length limit, a second dot or any other character falls to the last branch, which only
     * shows a message.
     */
    private void keyProcess(char in)
    {
        sysData.keyProcess(1);

        // Digits are accepted only while inputText is shorter than input_cnt; with the default of
        // 10, an eleventh character goes to the message branch.
        if ( (in >= '0') && (in <= '9') && (inputText.length()<  input_cnt)) {
            if (firstInput) { inputText.setLength(0); firstInput = false; }
            passwordText.append("*") ;
            inputText.append(in) ;
            if (password) {
                textInput.setText(passwordText.toString()) ;
            }
            else {
                textInput.setText(inputText.toString()) ;
            }
            infoLabel.setText("");

            if (dot_flag == 1) dot_after_cnt++;

            // The whole text so far is parsed after every digit. If it is above max_range_f, or
            // negative and below min_range_f, the field, the mask and the dot state are all reset
            // and a message is shown. More digits never bring a value closer to zero, so with min
            // 10 a first digit 1 may still become 15; enter checks the minimum for the rest.
            if (inputText.length() != 0) {

                // Example with max 100: typing 1, 0, 1 gives "101", which is above 100, so
                // everything is cleared. With min -50: "-", 6, 0 gives -60, which is negative and
                // below -50, so it is cleared.
                double value = Double.parseDouble(inputText.toString());

                if (value > max_range_f) {
                    dot_flag = 0 ;
                    minus_flag = 0 ;
                    dot_after_cnt = 0 ;
                    textInput.setText("") ;
                    infoLabel.setText("The input value exceeded the range upper limit.");
                    inputText.setLength(0);
                    passwordText.setLength(0);
                }

                if (value < min_range_f && value < 0) {
                    dot_flag = 0 ;
                    minus_flag = 0 ;
                    dot_after_cnt = 0 ;
                    textInput.setText("") ;
                    infoLabel.setText("The input value exceeds the lower limit of the range.");
                    inputText.setLength(0);
                    passwordText.setLength(0);
                }
            }

        }

        else if (in == '-') {
            // The minus is only taken as the first character, so it can only lead the number;
            // firstInput is cleared so the next digit does not erase it.
            if (inputText.length() == 0) {
                firstInput = false;
                infoLabel.setText("");
                inputText.append(in) ;
                passwordText.append(in) ;
                if (password) {
                    textInput.setText(passwordText.toString()) ;
                }
                else {
                    textInput.setText(inputText.toString()) ;
                }

                minus_flag = 1 ;
            }
        }

        else if (in == 'b') {

            if (inputText.length() > 0) {

                // Removing a trailing dot reopens the dot key by resetting dot_flag and the
                // digits-after-dot count.
                if (inputText.charAt(inputText.length() - 1) == '.') {
                    dot_flag = 0;
                    dot_after_cnt = 0;
                }

                if (inputText.length() > 0) {
                    if (password) {
                        // The mask is rebuilt as asterisks matching the new input length rather
                        // than trimmed by one.
                        passwordText.replace(0, passwordText.length(),
                                "*".repeat(inputText.length() - 1));
                    }
                    inputText.setLength(inputText.length() - 1);
                }

                if (password) {
                    textInput.setText(passwordText.toString());
                } else {
                    textInput.setText(inputText.toString());
                }

                // Clears the length-limit message once the text is short again.
                if (inputText.length() < input_cnt) {
                    infoLabel.setText("");
                }
            }
        }

        else if ((in == '.') && (dot_flag == 0)) {
            // A first '.' replaces text preloaded by setData as a first digit does, so it is not
            // lost.
            if (firstInput) { inputText.setLength(0); firstInput = false; }

            if (password) {
                passwordText.append("*");
            }
            inputText.append(in) ;
            dot_flag = 1 ;

            if (password) {
                textInput.setText(passwordText.toString());
            }
            else {
                textInput.setText(inputText.toString()) ;
            }
        }

        else if (in == 'c') {
            dot_flag = 0 ;
            minus_flag = 0 ;
            dot_after_cnt = 0 ;
            // firstInput is not reset here, so a preset removed by clear is not restored.
            inputText.setLength(0) ;
            passwordText.setLength(0) ;

            if (password) {
                textInput.setText(passwordText.toString()) ;
            }
            else {
                textInput.setText(inputText.toString()) ;
            }
        }

        else if (in == 'e') {
            // A value below the minimum keeps the pad open; a lone '-' or '.' is no number and is
            // dropped, so show() returns null as for an empty input.
            try {
                // An empty inputText also throws here, so enter with nothing typed closes the pad
                // and show() returns null.
                if (Double.parseDouble(inputText.toString()) < min_range_f) {
                    infoLabel.setText("The input value exceeds the lower limit of the range.");
                    return;
                }
            } catch (NumberFormatException e) {
                inputText.setLength(0);
            }
            // NumPad close
            textValue = inputText.toString() ;

            // Closes through the scene's current window rather than myStage, so it follows a stage
            // set by setStage or setScene.
            Window window = myScene.getWindow();
            if (window instanceof Stage) {
                ((Stage) window).close();
            }
        }

        else {
            // Reached by a digit once the length limit is hit, by a second dot, and by a dot in
            // integer mode only if keyProcess is called with it directly.
            infoLabel.setText("더이상 입력할수 없습니다.");
        }

    }


    /**
     * Cancel path: setting textValue to null makes show() return null whatever was typed or
     * preset.
     */
    void close() {
        textValue = null;
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }

    @FXML
    void closeIconPressed(MouseEvent event) {
        sysData.keyProcess(1);
        // The orange image marks the pressed state; the pad only closes on release.
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_orange.png").toString()));
    }

    @FXML
    void closeIconReleased(MouseEvent event) {
        closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_blue.png").toString()));
        close();
    }

    @FXML
    void backPress(MouseEvent event) {
        // Each press and release pair only swaps the button image between the _T and _N files; the
        // key itself is handled by the matching click handler.
        backBtn.setImage(new Image(getClass().getResource("/resources/BACK_T.png").toString()));

    }
    @FXML
    void backRelease(MouseEvent event) {
        backBtn.setImage(new Image(getClass().getResource("/resources/BACK_N.png").toString()));

    }

    @FXML
    void dotPress(MouseEvent event) {
        dotBtn.setImage(new Image(getClass().getResource("/resources/DOT_T.png").toString()));

    }
    @FXML
    void dotRelease(MouseEvent event) {
        dotBtn.setImage(new Image(getClass().getResource("/resources/DOT_N.png").toString()));

    }

    @FXML
    void eightPress(MouseEvent event) {
        eightBtn.setImage(new Image(getClass().getResource("/resources/8_T.png").toString()));

    }
    @FXML
    void eightRelease(MouseEvent event) {
        eightBtn.setImage(new Image(getClass().getResource("/resources/8_N.png").toString()));

    }

    @FXML
    void entPress(MouseEvent event) {
        entBtn.setImage(new Image(getClass().getResource("/resources/ENT_T.png").toString()));

    }
    @FXML
    void entRelease(MouseEvent event) {
        entBtn.setImage(new Image(getClass().getResource("/resources/ENT_N.png").toString()));

    }

    @FXML
    void exitPress(MouseEvent event) {
        exitBtn.setImage(new Image(getClass().getResource("/resources/EXIT_T.png").toString()));

    }
    @FXML
    void exitRelease(MouseEvent event) {
        exitBtn.setImage(new Image(getClass().getResource("/resources/EXIT_N.png").toString()));

    }

    @FXML
    void fivePress(MouseEvent event) {
        fiveBtn.setImage(new Image(getClass().getResource("/resources/5_T.png").toString()));

    }
    @FXML
    void fiveRelease(MouseEvent event) {
        fiveBtn.setImage(new Image(getClass().getResource("/resources/5_N.png").toString()));

    }

    @FXML
    void fourPress(MouseEvent event) {
        fourBtn.setImage(new Image(getClass().getResource("/resources/4_T.png").toString()));

    }
    @FXML
    void fourRelease(MouseEvent event) {
        fourBtn.setImage(new Image(getClass().getResource("/resources/4_N.png").toString()));

    }

    @FXML
    void minusPress(MouseEvent event) {
        minusBtn.setImage(new Image(getClass().getResource("/resources/Minus_T.png").toString()));

    }
    @FXML
    void minusRelease(MouseEvent event) {
        minusBtn.setImage(new Image(getClass().getResource("/resources/Minus_N.png").toString()));

    }

    @FXML
    void ninePress(MouseEvent event) {
        nineBtn.setImage(new Image(getClass().getResource("/resources/9_T.png").toString()));

    }
    @FXML
    void nineRelease(MouseEvent event) {
        nineBtn.setImage(new Image(getClass().getResource("/resources/9_N.png").toString()));

    }

    @FXML
    void onePress(MouseEvent event) {
        oneBtn.setImage(new Image(getClass().getResource("/resources/1_T.png").toString()));

    }
    @FXML
    void oneRelease(MouseEvent event) {
        oneBtn.setImage(new Image(getClass().getResource("/resources/1_N.png").toString()));

    }

    @FXML
    void sevenPress(MouseEvent event) {
        sevenBtn.setImage(new Image(getClass().getResource("/resources/7_T.png").toString()));

    }
    @FXML
    void sevenRelease(MouseEvent event) {
        sevenBtn.setImage(new Image(getClass().getResource("/resources/7_N.png").toString()));

    }

    @FXML
    void sixPress(MouseEvent event) {
        sixBtn.setImage(new Image(getClass().getResource("/resources/6_T.png").toString()));

    }
    @FXML
    void sixRelease(MouseEvent event) {
        sixBtn.setImage(new Image(getClass().getResource("/resources/6_N.png").toString()));

    }

    @FXML
    void threePress(MouseEvent event) {
        threeBtn.setImage(new Image(getClass().getResource("/resources/3_T.png").toString()));

    }
    @FXML
    void threeRelease(MouseEvent event) {
        threeBtn.setImage(new Image(getClass().getResource("/resources/3_N.png").toString()));

    }

    @FXML
    void twoPress(MouseEvent event) {
        twoBtn.setImage(new Image(getClass().getResource("/resources/2_T.png").toString()));

    }
    @FXML
    void twoRelease(MouseEvent event) {
        twoBtn.setImage(new Image(getClass().getResource("/resources/2_N.png").toString()));

    }

    @FXML
    void zeroPress(MouseEvent event) {
        zeroBtn.setImage(new Image(getClass().getResource("/resources/0_T.png").toString()));

    }
    @FXML
    void zeroRelease(MouseEvent event) {
        zeroBtn.setImage(new Image(getClass().getResource("/resources/0_N.png").toString()));

    }

    @FXML
    void clrPress(MouseEvent event) {
        clrBtn.setImage(new Image(getClass().getResource("/resources/CLR_T.png").toString()));

    }
    @FXML
    void clrRelease(MouseEvent event) {
        clrBtn.setImage(new Image(getClass().getResource("/resources/CLR_N.png").toString()));

    }

    void displayRange()
    {
        // Each bound uses at least five characters with one decimal; for min -5 and max 100 the
        // label reads " -5.0 ~ 100.0".
        String val=String.format("%5.1f ~ %5.1f",min_range_f,max_range_f);
        rangeLabel.setText(val);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs during the FXML load, before any setMin or setMax call, so the label first shows
        // the default range.
        displayRange();
    }

}

/*
 * Shows a modal numeric keypad dialog and returns the number typed into it as a string. The
 * constructor loads the keypad layout with this object as its controller and builds an
 * undecorated, window-modal stage. The caller may set the range, a preset value and a title, then
 * calls show(), which blocks until the dialog closes. Every key handler passes one character to
 * keyProcess, which edits the input buffer, keeps the dot and length rules, checks the range and
 * on enter stores textValue and closes the window. The close icon closes the dialog with textValue
 * set to null.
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

public class KeyPadController3D implements Initializable {
    
    private Stage myStage;
    private Scene myScene;
    /**
     * keyProcess(1) is called on this shared instance for every keypad press and for each
     * close-icon press.
     */
    SystemData sysData = SystemData.getInstance();
         
    /**
     * Stays true until a digit, '.' or '-' is accepted, so the first digit or '.' clears any text
     * preset by setData.
     */
    private boolean  firstInput = true;
    /**
     * Static, so all keypad instances share one drag offset; it holds the pointer position inside
     * the scene when a drag starts.
     */
    private static double xOffset = 0;
    private static double yOffset = 0;
    String titlename;
    /**
     * Holds the typed characters that are parsed, range-checked and returned; passwordText holds
     * one '*' per character and is shown in the field instead when password is true.
     */
    StringBuffer inputText = new StringBuffer("");
    StringBuffer passwordText = new StringBuffer("");
    /**
     * Set to 1 once a '.' is in the buffer; while it is 1 a further '.' falls through to the final
     * else and only shows the message.
     */
    int dot_flag = 0;    
    int minus_flag = 0;
    /**
     * Digits are accepted only while the buffer holds fewer than 15 characters; '-' and '.' are
     * not checked against this limit.
     */
    int input_cnt = 15;    
    int dot_after_cnt = 0;
    
    /**
     * Default range is 0 to 1000000000; setMin and setMax change it and refresh the range label.
     */
    double min_range_f = 0.0;
    double max_range_f = 1000000000;
    boolean password = false;
    private String textValue;

    @FXML
    private AnchorPane anchor;
    @FXML
    private Text title;
    @FXML
    private ImageView clrBtn;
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
    
    public KeyPadController3D(Stage parentStage) {
	try {
	    FXMLLoader loader = new FXMLLoader(getClass().getResource("KeyPad3D.fxml"));
	    // use this instance as the controller of the loaded FXML
	    loader.setControllerFactory(type -> {
		if (type == KeyPadController3D.class) {
		    return this;
		} else {
		    try {
			return type.newInstance();
		    } catch (RuntimeException e) {
			throw e;
		    } catch (Exception e) {
			throw new RuntimeException(e);
		    }
		}
	    });
	    Parent root = loader.load();
	    myStage = new Stage();
	    myScene = new Scene(root);
	    // Owner, modality and style are set before the stage is ever shown, which JavaFX requires
	    // of these calls.
	    myStage.initOwner(parentStage);
	    myStage.initModality(Modality.WINDOW_MODAL);    
	    myStage.setScene(myScene);
	    myStage.initStyle(StageStyle.UNDECORATED);
	} catch (IOException ex){
	    System.out.println("Load Error");	
	}
    }    
    
    @FXML
    void titleAnchorPanePressed(MouseEvent event) {
	// Remembers where inside the scene the title bar was pressed, for example (40, 10).
	xOffset = event.getSceneX();
	yOffset = event.getSceneY();
    }
    
    @FXML
    void titleAnchorPaneDragged(MouseEvent event) {
	// With the press at (40, 10) and the pointer at screen (500, 300), the window moves to (460,
	// 290), so the grabbed point stays under the pointer.
	myStage.setX(event.getScreenX() - xOffset);
	myStage.setY(event.getScreenY() - yOffset);
    }

    public void setMin(double val) {
	min_range_f = val;
	displayRange();
    }

    public void setMax(double val) {
	max_range_f = val;
	displayRange();
    }
    /**
     * showAndWait blocks until the window closes through enter or close(); an empty buffer gives
     * null, otherwise the value stored on enter, or null after close().
     */
    public String show() {
	myStage.showAndWait();
	if(inputText.length() == 0)
	    return null;
	return textValue;
	
    }
    
    public void setScene(Scene sdata){
	myScene = sdata;
    }
    
    public void setStage(Stage sdata){
	myStage = sdata;
    }
    
    /**
     * Makes the whole scene a drag handle, using the same shared offsets as the title-bar
     * handlers.
     */
    public void windowMove(){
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
     * firstInput stays true, so the preset value is shown but the first digit or '.' replaces it;
     * the masked buffer is not filled.
     */
    public  void setData(String sdata){
	textValue = sdata;  
	// Appends rather than replaces, so a second call adds to the earlier preset text.
	inputText.append(sdata);
	textInput.setText(textValue);
    }
        
    public String getData(){
	return textValue;
    }
    
    public void setTitle(String txt){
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
	keyProcess('.');
    }
    
    @FXML
    void downClick(MouseEvent event) {

    }

    @FXML
    void eightClick(MouseEvent event) {
	keyProcess('8');
    }

    @FXML
    void entClick(MouseEvent event) {
	keyProcess('e');
    }
    
    @FXML
    void fiveClick(MouseEvent event) {
	keyProcess('5');
    }    
    
    @FXML
    void fourClick(MouseEvent event) {
	keyProcess('4');
    }
    
    @FXML
    void minusClick(MouseEvent event) {
	keyProcess('-');
    }    
    
    @FXML
    void sixClick(MouseEvent event) {
	keyProcess('6');
    }    
    
    @FXML
    void threeClick(MouseEvent event) {
	keyProcess('3');
    }
    
    @FXML
    void twoClick(MouseEvent event) {
	keyProcess('2');
    }    
    
    @FXML
    void upClick(MouseEvent event) {

    }    

    @FXML
    void zeroClick(MouseEvent event) {
	keyProcess('0');
    }
    

    @FXML
    void oneClick(MouseEvent event) {
	keyProcess('1');
    }

    @FXML
    void sevenClick(MouseEvent event) {
	keyProcess('7');
    }

    @FXML
    void nineClick(MouseEvent event) {
	keyProcess('9');
    }
    
    
    // 'c' = clear, 'b' = backspace, 'e' = enter; digits, '-' and '.' are input
    private void keyProcess(char in) {
	// Runs before any branch, so keys that end up rejected still trigger it.
	sysData.keyProcess(1);
	
	// A digit at the 15-character limit fails this test and drops to the final else, which shows
	// the message.
	if(in >= '0' && in <= '9' && inputText.length() < input_cnt) {
	    if(firstInput){
		inputText.setLength(0);
		firstInput=false;
	    }
	    // The mask gets a '*' for each digit whether or not password is set.
	    passwordText.append("*");
	    inputText.append(in);
	    if(password) textInput.setText(passwordText.toString());
	    else textInput.setText(inputText.toString());
	    infoLabel.setText("");
	    if(dot_flag == 1) dot_after_cnt++;
	    if(inputText.length()!=0) {
		// The buffer always holds a digit here, so forms like "-5" or ".5" parse.
		double value=Double.parseDouble(inputText.toString());
		// With max 100, typing 1, 0, 1 gives 101 > 100, so the buffer, mask and flags are reset
		// and the limit message is shown.
		if(value > max_range_f) {
		    dot_flag=0;
		    minus_flag=0;
		    dot_after_cnt=0;
		    textInput.setText("");
		    infoLabel.setText("The input value exceeded the range upper limit.");
		    inputText.setLength(0);
		    passwordText.setLength(0);
		}
		// More digits never bring a value closer to zero, so with min 10 a first digit 1 may still
		// become 15: only a negative value below the minimum is cleared here, and enter checks
		// the rest.
		if(value < min_range_f && value < 0) {
		    dot_flag=0;
		    minus_flag=0;
		    dot_after_cnt=0;
		    textInput.setText("");
		    infoLabel.setText("The input value exceeds the lower limit of the range.");
		    inputText.setLength(0);
		    passwordText.setLength(0);
		}
	    }
	}
	else if(in == '-' ) {
	    // '-' is accepted only into an empty buffer, so it can only be a leading sign; with preset
	    // text still present it is silently ignored.
	    if(inputText.length()==0) {
		firstInput=false;
		infoLabel.setText("");
		inputText.append(in);
		passwordText.append(in);
		if(password) textInput.setText(passwordText.toString());
		else textInput.setText(inputText.toString());
		minus_flag=1;
	    }
	}
        else if(in == 'b' ) {
	    if(inputText.length() > 0) {
		// Removing a '.' clears dot_flag so a new '.' can be typed.
		if(inputText.charAt(inputText.length()-1) == '.' ) {
		    dot_flag = 0;
		    dot_after_cnt = 0;
		}
		if(inputText.length()>0) {
		    // The mask is rebuilt as one star fewer than the current buffer length, so it keeps
		    // step with the buffer after the last character is dropped.
		    if(password) passwordText.replace(0, passwordText.length(), "*".repeat(inputText.length()-1));
		    inputText.setLength(inputText.length()-1);
		}
		if(password) textInput.setText(passwordText.toString());
		else textInput.setText(inputText.toString());
		// Clears the limit message once the buffer is below 15 characters again.
		if(inputText.length() < input_cnt) infoLabel.setText("");
	    }
	}
	else if(in == '.' && dot_flag == 0 ) {
	    // A first '.' replaces text preset by setData as a first digit does, so it is not lost.
	    if(firstInput){
		inputText.setLength(0);
		firstInput=false;
	    }
	    if(password) passwordText.append("*");
	    inputText.append(in);
	    dot_flag = 1;
	    if(password) textInput.setText(passwordText.toString());
	    else textInput.setText(inputText.toString());
	}
	else if(in == 'c' ) {
	    // Clearing resets the flags and both buffers but leaves firstInput as it is.
	    dot_flag = 0;
	    minus_flag = 0;
	    dot_after_cnt = 0;
	    inputText.setLength(0);
	    passwordText.setLength(0);
	    if(password) textInput.setText(passwordText.toString());
	    else textInput.setText(inputText.toString());
	}
	else if(in == 'e' ) {
	    // A value below the minimum keeps the pad open; a lone '-' or '.' is no number and is
	    // dropped, so show() returns null as for an empty buffer.
	    try {
		// With min 10, entering 5 then enter shows the lower-limit message and returns early, so
		// the dialog stays open for correction.
		if(Double.parseDouble(inputText.toString()) < min_range_f) {
		    infoLabel.setText("The input value exceeds the lower limit of the range.");
		    return;
		}
	    } catch(NumberFormatException e) {
		inputText.setLength(0);
	    }
	    textValue = inputText.toString();
	    
	    // Closing the scene's own window ends showAndWait inside show(), which then reads
	    // textValue.
	    Window window = myScene.getWindow();
	    if (window instanceof Stage)
		((Stage)window).close();	    
	    
	} else {
	    // Reached for a digit at the length limit and for a second '.'.
	    infoLabel.setText("더이상 입력할수 없습니다.");	
	}
    }    
    
    
    /**
     * Sets textValue to null before closing, so show() gives null whether or not the buffer holds
     * text.
     */
    void close(){
	textValue = null;
	Window window = myScene.getWindow();
	if (window instanceof Stage)
	    ((Stage)window).close();
    }

    @FXML
    void closeIconPressed(MouseEvent event) {
	sysData.keyProcess(1);
	// The orange image marks the pressed icon; release swaps back to blue and closes the dialog.
	closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_orange.png").toString()));
    }
    
    @FXML
    void closeIconReleased(MouseEvent event) {
	closeIcon.setImage(new Image(getClass().getResource("/resources/exit32_blue.png").toString()));
	close();
    }

    @FXML
    void backPress(MouseEvent event) {
	// Each press and release pair swaps a key between its _T image while held and its _N image at
	// rest, loading a new Image from the classpath on each event.
	backBtn.setImage(new Image(getClass().getResource("/resources/KBACK_T.png").toString()));
    }
    @FXML
    void backRelease(MouseEvent event) {
	backBtn.setImage(new Image(getClass().getResource("/resources/KBACK_N.png").toString()));
    }

    @FXML
    void dotPress(MouseEvent event) {
	dotBtn.setImage(new Image(getClass().getResource("/resources/KDOT_T.png").toString()));
    }
    @FXML
    void dotRelease(MouseEvent event) {
	dotBtn.setImage(new Image(getClass().getResource("/resources/KDOT_N.png").toString()));
    }

    @FXML
    void eightPress(MouseEvent event) {
	eightBtn.setImage(new Image(getClass().getResource("/resources/K8_T.png").toString()));
    }
    @FXML
    void eightRelease(MouseEvent event) {
	eightBtn.setImage(new Image(getClass().getResource("/resources/K8_N.png").toString()));
    }
    
    @FXML
    void entPress(MouseEvent event) {
	entBtn.setImage(new Image(getClass().getResource("/resources/KENT_T.png").toString()));
    }
    @FXML
    void entRelease(MouseEvent event) {
	entBtn.setImage(new Image(getClass().getResource("/resources/KENT_N.png").toString()));
    }

    @FXML
    void fivePress(MouseEvent event) {
	fiveBtn.setImage(new Image(getClass().getResource("/resources/K5_T.png").toString()));
    }
    @FXML
    void fiveRelease(MouseEvent event) {
	fiveBtn.setImage(new Image(getClass().getResource("/resources/K5_N.png").toString()));
    }

    @FXML
    void fourPress(MouseEvent event) {
	fourBtn.setImage(new Image(getClass().getResource("/resources/K4_T.png").toString()));
    }
    @FXML
    void fourRelease(MouseEvent event) {
	fourBtn.setImage(new Image(getClass().getResource("/resources/K4_N.png").toString()));
    }

    @FXML
    void minusPress(MouseEvent event) {
	minusBtn.setImage(new Image(getClass().getResource("/resources/KMinus_T.png").toString()));
    }
    @FXML
    void minusRelease(MouseEvent event) {
	minusBtn.setImage(new Image(getClass().getResource("/resources/KMinus_N.png").toString()));
    }

    @FXML
    void ninePress(MouseEvent event) {
	nineBtn.setImage(new Image(getClass().getResource("/resources/K9_T.png").toString()));
    }
    @FXML
    void nineRelease(MouseEvent event) {
	nineBtn.setImage(new Image(getClass().getResource("/resources/K9_N.png").toString()));
    }

    @FXML
    void onePress(MouseEvent event) {
	oneBtn.setImage(new Image(getClass().getResource("/resources/K1_T.png").toString()));
    }
    @FXML
    void oneRelease(MouseEvent event) {
	oneBtn.setImage(new Image(getClass().getResource("/resources/K1_N.png").toString()));
    }

    @FXML
    void sevenPress(MouseEvent event) {
	sevenBtn.setImage(new Image(getClass().getResource("/resources/K7_T.png").toString()));
    }
    @FXML
    void sevenRelease(MouseEvent event) {
	sevenBtn.setImage(new Image(getClass().getResource("/resources/K7_N.png").toString()));
    }

    @FXML
    void sixPress(MouseEvent event) {
	sixBtn.setImage(new Image(getClass().getResource("/resources/K6_T.png").toString()));
    }
    @FXML
    void sixRelease(MouseEvent event) {
	sixBtn.setImage(new Image(getClass().getResource("/resources/K6_N.png").toString()));
    }
    
    @FXML
    void threePress(MouseEvent event) {
	threeBtn.setImage(new Image(getClass().getResource("/resources/K3_T.png").toString()));
    }
    @FXML
    void threeRelease(MouseEvent event) {
	threeBtn.setImage(new Image(getClass().getResource("/resources/K3_N.png").toString()));
    }
    
    @FXML
    void twoPress(MouseEvent event) {
	twoBtn.setImage(new Image(getClass().getResource("/resources/K2_T.png").toString()));
    }
    @FXML
    void twoRelease(MouseEvent event) {
	twoBtn.setImage(new Image(getClass().getResource("/resources/K2_N.png").toString()));
    }

    @FXML
    void zeroPress(MouseEvent event) {
	zeroBtn.setImage(new Image(getClass().getResource("/resources/K0_T.png").toString()));
    }
    @FXML
    void zeroRelease(MouseEvent event) {
	zeroBtn.setImage(new Image(getClass().getResource("/resources/K0_N.png").toString()));
    }
        
    @FXML
    void clrPress(MouseEvent event) {
	clrBtn.setImage(new Image(getClass().getResource("/resources/KCLR_T.png").toString()));
    }
    @FXML
    void clrRelease(MouseEvent event) {
	clrBtn.setImage(new Image(getClass().getResource("/resources/KCLR_N.png").toString()));
    }


    void displayRange(){
	// Each bound gets one decimal and a width of at least five, so 0 and 1000000000 give "  0.0 ~
	// 1000000000.0".
	String val = String.format("%5.1f ~ %5.1f", min_range_f, max_range_f);
	rangeLabel.setText(val);
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {

	displayRange();
    }    
    
}

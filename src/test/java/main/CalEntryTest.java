/*
 * Starts the program once for both tests and drives the Cal entry and the calibration menu's erase
 * action. Cal's behaviour depends on sysData.comm.comPort: false gives an alert, while true asks
 * for a password, and a wrong entry keeps the prompt open with a message. Erase asks for
 * confirmation, queues a frame and shows a waiting popup.
 */
package main;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class CalEntryTest extends AppRobot {

    @BeforeAll
    static void start() throws Exception {
        startProgram();
    }

    @Test
    void calNeedsOpenPortThenPasswordThenOpensMenu() throws Exception {
        // With the port flag cleared, Cal only shows the alert.
        sysData.comm.comPort = false;
        clickOn("Cal");
        answerAlert("Comport Open Alert", ButtonType.OK);

        sysData.comm.comPort = true;
        clickOn("Cal");
        Window passwd = window("Password Input");
        clickOn("#passText").write("wrong").type(KeyCode.ENTER);
        assertEquals("Invalid password!", lookup("#message").queryAs(Label.class).getText());
        assertTrue(passwd.isShowing());
        write("PASSWORD_PLACEHOLDER").type(KeyCode.ENTER);
        assertFalse(passwd.isShowing());
        Window cal = window("Sensor Calibration");
        assertTrue(cal.isShowing());
        interact(((Stage) cal)::close);
    }

    @Test
    void eraseAsksThenQueuesCommand54AndRunsProgressBar() throws Exception {
        sysData.comm.comPort = true;
        // Opens the calibration menu directly instead of through the password prompt; show() is
        // posted to the JavaFX thread.
        Platform.runLater(() -> new CalFXMLController(sysData.primaryStage).show());
        WaitForAsyncUtils.waitForFxEvents();
        clickOn("Erase LEO memory");
        answerAlert("Look, a Confirmation Dialog", ButtonType.OK);
        // The frame reads as address 0001, code 54, two fields, packet number 0 and REQ, closed by
        // the check field.
        assertEquals("<000154020,REQ,1234>", lastFrame());
        Button ok = from(window("Communication Waiting").getScene().getRoot()).lookup("#okBtn").query();
        // The OK button starts disabled and the bar starts empty until the board answers.
        assertTrue(ok.isDisabled());
        ProgressBar bar = lookup("#progress").query();
        assertEquals(0.0, bar.getProgress());

        // The board answers code 54 with packet number 5, the popup closes, and the bar must then
        // rise above zero within three seconds.
        boardAnswers(54, "5");
        WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> bar.getProgress() > 0.0);
        interact(((Stage) window("Sensor Calibration"))::close);
    }
}

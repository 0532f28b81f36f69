package main;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts the program with the port flagged open, and drives the calibration dialogs as a user would.
 */
abstract class CalTestSupport extends AppRobot {

    Stage dialog;

    @BeforeAll
    static void startWithPortOpen() throws Exception {
        startProgram();
        sysData.comm.comPort = true;
    }

    /** Opens a dialog the way the calibration menu does (constructor, then show()) and waits for it. */
    void open(Runnable showDialog, String title) throws Exception {
        Platform.runLater(showDialog);
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> shown(title) != null);
        dialog = shown(title);
    }

    Stage shown(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())) return (Stage) w;
        }
        return null;
    }

    @AfterEach
    void closeDialog() {
        if (dialog != null && dialog.isShowing()) interact(() -> {
            dialog.fireEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSE_REQUEST));
            dialog.close();
        });
    }

    TextField field(String id) {
        return from(dialog.getScene().getRoot()).lookup("#" + id).queryAs(TextField.class);
    }

    String text(String id) {
        return field(id).getText();
    }

    void type(String id, String value) {
        retype(field(id), value);
    }

    void press(String caption) {
        Node button = from(dialog.getScene().getRoot()).lookup(".button").lookup((Node n) ->
                caption.equals(((javafx.scene.control.Button) n).getText())).query();
        clickOn(button);
    }

    /** The last queued frame, numbered 7. */
    @Override
    String lastFrame() {
        return lastFrame(7);
    }

    /** Waits for the waiting popup ("Communication Waiting" or "Wait...") to be gone. */
    void waitClosed(String title) throws Exception {
        waitUntil(() -> shown(title) == null);
    }

    /** Checks the alert's header, presses OK and checks that no frame was queued meanwhile. */
    void expectAlert(String header, int framesBefore) throws Exception {
        answerAlert(header, ButtonType.OK);
        assertFalse(lookup(".dialog-pane").tryQuery().isPresent());
        assertEquals(framesBefore, sysData.comm.getTxArrayLen());
    }
}

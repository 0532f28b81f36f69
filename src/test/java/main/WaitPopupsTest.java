/*
 * Opens the two info popups and the wait box together on the FX thread. It then checks that the
 * wait box closes on its own within three seconds while both info popups stay up until a board
 * reply arrives.
 */
package main;

import DialogBox.WaitBoxFXMLController;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class WaitPopupsTest extends AppRobot {

    @Test
    void waitBoxClosesByItselfAndInfoPopupsCloseOnceTheBoardAnswers() throws Exception {
        startProgram();
        Stage owner = sysData.primaryStage;
        Platform.runLater(() -> new InfoSFXMLController(owner).show());
        Platform.runLater(() -> new InfoFXMLController(owner).show());
        Platform.runLater(() -> new WaitBoxFXMLController(owner).show());
        // Lets the queued show calls run so the windows exist before they are looked up by title.
        WaitForAsyncUtils.waitForFxEvents();
        Window infoS = window("Communication Waiting");
        Window info = window("Sensor Calibration");
        Window waitBox = window("Wait\\.\\.\\.");

        WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> !waitBox.isShowing());
        assertTrue(infoS.isShowing() && info.isShowing());

        board(26, "5");
        WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> !infoS.isShowing() && !info.isShowing());
    }
}

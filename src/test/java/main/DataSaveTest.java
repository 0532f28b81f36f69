/*
 * Checks the Data Save dialog against data.txt, which holds the file name, interval and auto flag
 * separated by commas.
 */
package main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.ButtonType;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DataSaveTest extends AppRobot {

    @Test
    void nonNumberIntervalGivesMessageAndGoodOneRewritesDataTxt() throws Exception {
        Path data = Paths.get("data.txt");
        Files.deleteIfExists(data);
        startProgram();
        clickOn("Data");
        Window dialog = window("Data Save");
        retype("#fileTextBox", "my.csv");
        retype("#timeTextBox", "ten");
        clickOn("Save");
        // A non-number interval shows an alert, keeps the dialog open and leaves data.txt with the
        // defaults written at start-up.
        answerAlert("잘못된입력", ButtonType.OK);
        assertTrue(dialog.isShowing());
        assertEquals("DataLog.csv,10,1", Files.readString(data));

        retype("#timeTextBox", "5");
        // Clicking the auto check box turns the flag from 1 to 0, so the saved line ends in 0.
        clickOn("#autoCheck").clickOn("Save");
        assertFalse(dialog.isShowing());
        assertEquals("my.csv,5,0", Files.readString(data));
        Files.delete(data);
    }
}

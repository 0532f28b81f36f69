/*
 * Shares one started program across three checks: periodic CSV logging driven by SystemData
 * fields, the Debug tab's display of board messages, and the Reset action's confirmation, frame
 * and popup. TIME matches the timestamp these features print, in the form year-month-day
 * hour:minute:second.
 */
package main;

import ValdaTia.BoardDataParsing;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class LogDebugResetTest extends AppRobot {

    static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    @BeforeAll
    static void start() throws Exception {
        startProgram();
    }

    @Test
    void autoLogAppendsRowEveryIntervalAndShowsSaved() throws Exception {
        Path log = Paths.get("auto.csv");
        Files.deleteIfExists(log);
        // fileName is a builder, so it is emptied before the new name is appended.
        sysData.fileName.setLength(0);
        sysData.fileName.append("auto.csv");
        sysData.sensor.Temp = 25.0;
        // A humidity of -100 appears as 'not use' in the row, and 25.0 C is written with 77.0 F
        // beside it.
        sysData.sensor.Humi = -100.0;
        sysData.autoStart = 1;
        sysData.intervalTime = 1;
        // connect is set while waiting for logging and cleared once 'Saved' appears, before the
        // file is read.
        sysData.connect = true;
        Label saved = lookup("#dataLabel").query();
        waitUntil(() -> saved.getText().endsWith(": Saved"));
        sysData.connect = false;
        assertTrue(saved.getText().matches(TIME + ": Saved"));
        String row = Files.readAllLines(log).get(0);
        assertTrue(row.matches(TIME + ",TEMP-C,25.0,TEMP-F,77.0,HUMI,not use,CO2,.*,MOTION,not detect"), row);
    }

    @Test
    void debugTabPollsAddress2AndShowsNewBoardMessages() throws Exception {
        clickOn("Debug");
        // Debug sets commKind to true, and Measure at the end clears it.
        assertTrue(sysData.commKind);
        BoardDataParsing board = new BoardDataParsing();
        // Address 2 messages are shown once per new debug number, so 'repeated' (same number 5)
        // and 'NO' are left out. The address 3 message, which carries no debug number, is shown as
        // sent.
        board.parsing(2, 1, 3, "1,5,hello");
        board.parsing(2, 1, 3, "2,5,repeated");
        board.parsing(2, 1, 3, "3,6,NO");
        board.parsing(3, 1, 2, "4,from sc");
        WaitForAsyncUtils.waitForFxEvents();
        TextArea debug = lookup("#debugText").query();
        assertTrue(debug.getText().matches(TIME + "=>hello\n" + TIME + "=>from sc\n"), debug.getText());
        clickOn("Clear");
        assertEquals("", debug.getText());
        clickOn("Measure");
        assertFalse(sysData.commKind);
    }

    @Test
    void resetAsksQueuesResetFrameAndPopupShowsResetText() throws Exception {
        sysData.comm.comPort = true;
        clickOn("Reset");
        answerAlert("LEO will Reset", ButtonType.OK);
        // The frame carries code 33 with REQ and packet number 0.
        assertEquals("<000133020,REQ,1234>", lastFrame());
        Window popup = window("Communication Waiting");
        Label text = from(popup.getScene().getRoot()).lookup("#infoLabel").query();
        board(33, "5");
        waitUntil(() -> text.getText().startsWith("LEO Reset"));
        // The text is drawn: the JavaFX thread is free while the popup waits to close.
        assertTrue(WaitForAsyncUtils.asyncFx(popup::isShowing).get(1, TimeUnit.SECONDS));
        assertEquals("LEO Reset... Please wait a minutes.", text.getText());
        waitUntil(() -> !popup.isShowing());
    }
}

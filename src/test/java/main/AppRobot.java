package main;

import Data.SystemData;

import ValdaTia.BoardDataParsing;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Starts the real program headless and acts on its dialogs the way a user does.
 */
abstract class AppRobot extends FxRobot {

    static SystemData sysData;

    static void startProgram() throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(Main.class);
        sysData = SystemData.getInstance();
    }

    void waitUntil(Callable<Boolean> condition) throws TimeoutException {
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, condition);
    }

    /** Waits for the alert, checks its header and presses one of its buttons. */
    void answerAlert(String header, ButtonType button) throws TimeoutException {
        waitUntil(() -> lookup(".dialog-pane").tryQuery().isPresent());
        DialogPane pane = lookup(".dialog-pane").query();
        assertEquals(header, pane.getHeaderText());
        clickOn(pane.lookupButton(button));
    }

    /** Empties the field, then types the text into it. */
    void retype(String id, String text) {
        retype(lookup(id).queryTextInputControl(), text);
    }

    void retype(TextInputControl field, String text) {
        interact(field::clear);
        clickOn(field).write(text);
    }

    /** The last frame queued for the board, as it goes out with packet number 0. */
    String lastFrame() {
        return lastFrame(0);
    }

    String lastFrame(int packetNo) {
        return sysData.comm.getTxArray(sysData.comm.getTxArrayLen() - 1).makeString(packetNo);
    }

    /** The board's answer, handed to the parser as the serial code does. */
    void board(int code, String data) {
        new BoardDataParsing().parsing(1, code, data.split(",").length, data);
    }

    /** Plays the board's answer to the waiting popup and waits until the popup closes. */
    void boardAnswers(int code, String data) throws TimeoutException {
        Window popup = window("Communication Waiting");
        board(code, data);
        waitUntil(() -> !popup.isShowing());
    }
}

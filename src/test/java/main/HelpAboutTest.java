/*
 * Starts the program, opens About from Help, and checks that OK closes it.
 */
package main;

import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HelpAboutTest extends AppRobot {

    @Test
    void helpOpensAboutAndOkClosesIt() throws Exception {
        startProgram();
        clickOn("Help");
        Window about = window("About");
        assertTrue(about.isShowing());
        clickOn("OK");
        assertFalse(about.isShowing());
    }
}

/*
 * Starts the real application and checks its window title, the default data.txt, the aSensor table
 * in the database and the devices set up on start. It then exits through the menu and checks the
 * cleanup output. A separate check covers reverseArrayString on odd and even lengths.
 */
package main;

import Data.SystemData;

import Utility.CapturedOut;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;

import javafx.application.Application;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

import static org.junit.jupiter.api.Assertions.*;

class MainTest extends FxRobot {

    @Test
    void startOpensWindowStartsDevicesAndExitShutsDown() throws Exception {
        // Removing data.txt first makes start-up write its defaults.
        Files.deleteIfExists(Paths.get("data.txt"));
        Stage stage = FxToolkit.registerPrimaryStage();
        Application app = FxToolkit.setupApplication(Main.class);
        SystemData sysData = SystemData.getInstance();

        assertEquals("Acmetron LEO sensorMonitor", stage.getTitle());
        assertTrue(stage.isShowing());
        assertEquals("DataLog.csv,10,1", Files.readString(Paths.get("data.txt")));
        // At least one aSensor row must exist after start-up.
        ResultSet rs = sysData.dataBase.getConnection().createStatement()
                .executeQuery("select count(*) from aSensor");
        assertTrue(rs.getInt(1) >= 1);
        assertTrue(sysData.fanControl != null && sysData.lcdControl != null && sysData.dial.getSetInit());

        clickOn("File").clickOn("Exit");
        assertFalse(stage.isShowing());

        // cleanupApplication runs the application's stop(), and its printed output is captured so
        // 'System Exit' can be found.
        CapturedOut out = new CapturedOut();
        try (out) {
            FxToolkit.cleanupApplication(app);
        }
        assertTrue(out.text().contains("System Exit"));
    }

    @Test
    void reverseArrayStringSwapsEndsAndKeepsMiddle() {
        String[] odd = {"a", "b", "c"};
        new Main().reverseArrayString(odd);
        // An odd length leaves the middle element in place.
        assertArrayEquals(new String[]{"c", "b", "a"}, odd);
        String[] even = {"a", "b", "c", "d"};
        new Main().reverseArrayString(even);
        assertArrayEquals(new String[]{"d", "c", "b", "a"}, even);
    }
}

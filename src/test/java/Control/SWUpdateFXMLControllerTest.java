/*
 * Opens the software-update dialog and presses the USB button when /media/usb0 is absent. It
 * checks that the dialog reports no USB connected and keeps the update and reboot buttons
 * disabled, and that closing the dialog completes within five seconds.
 */
package Control;

import DialogBox.DialogRobot;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class SWUpdateFXMLControllerTest extends DialogRobot {

    @Test
    void withoutTheUsbStickItSaysNotConnectedAndKeepsUpdateOff() throws Exception {
        // When the path exists, the test is skipped instead of failed, since its checks hold only
        // without the stick.
        assumeFalse(new File("/media/usb0").exists());
        CompletableFuture<Void> closed = open(() -> {
            new SWUpdateFXMLController(owner).show();
            return null;
        });
        clickOn("#usbBtn");
        // The Korean text reads "USB is not connected."
        assertEquals("USB가 연결되지 않았습니다.", lookup("#infoLabel1").queryAs(Label.class).getText());
        assertTrue(lookup("#upDateBtn").queryAs(Button.class).isDisabled());
        assertTrue(lookup("#rebootBtn").queryAs(Button.class).isDisabled());
        clickOn("#closeBtn");
        closed.get(5, TimeUnit.SECONDS);
    }
}

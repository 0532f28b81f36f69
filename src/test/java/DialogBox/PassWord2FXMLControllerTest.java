/*
 * Enters PINs on the password dialog by clicking digit keys. A wrong four-digit entry replaces the
 * field with a Korean "Wrong." message, retitles the dialog to "Enter again" and leaves it open.
 * The right entry, 1234, returns true, and the close icon returns false.
 */
package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PassWord2FXMLControllerTest extends DialogRobot {

    CompletableFuture<Boolean> open() {
        return open(() -> new PassWord2FXMLController(owner).show());
    }

    @Test
    void wrongPinSaysSoAndTheRightPinReturnsTrue() throws Exception {
        CompletableFuture<Boolean> result = open();
        // Four digits trigger the check; no Enter key is pressed.
        click("fiveBtn", "fiveBtn", "fiveBtn", "fiveBtn");
        assertEquals("틀렸습니다.", field());
        assertEquals("다시 입력하세요", lookup("#title").queryAs(Label.class).getText());
        assertFalse(result.isDone());
        click("oneBtn", "twoBtn", "threeBtn", "fourBtn");
        assertTrue(result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void maskShowCheckBackspaceAndCloseReturnsFalse() throws Exception {
        CompletableFuture<Boolean> result = open();
        // Digits are masked with one star each until the check box shows them. Backspace removes
        // the last digit either way.
        click("oneBtn", "twoBtn");
        assertEquals("**", field());
        click("check");
        assertEquals("12", field());
        click("backBtn");
        assertEquals("1", field());
        click("check");
        assertEquals("*", field());
        click("closeAnchor");
        assertFalse(result.get(5, TimeUnit.SECONDS));
    }
}

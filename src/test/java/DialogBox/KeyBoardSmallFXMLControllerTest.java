/*
 * Types on the small keyboard by key id. The first test checks the field contents and the value
 * Enter returns; the second checks that Close, the close icon and Enter on an emptied field each
 * return null.
 */
package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class KeyBoardSmallFXMLControllerTest extends DialogRobot {

    CompletableFuture<String> open() {
        return open(() -> new KeyBoardSmallFXMLController(owner).show());
    }

    @Test
    void typedTextWithShiftCapsLockAndBackspaceIsReturned() throws Exception {
        CompletableFuture<String> result = open();
        // Shift capitalises only h, and CapsLock turns a into "A" and key_1 into "!". After
        // CapsLock is turned off, key_13 adds a backslash.
        click("key_Shift1", "key_h", "key_i", "key_Space", "key_CapsLock", "key_a", "key_1", "key_CapsLock", "key_13");
        assertEquals("Hi A!\\", lookup("#keyTextField").queryAs(TextField.class).getText());
        // Backspace removes the trailing backslash before Enter.
        click("bsBtn", "key_Enter");
        assertEquals("Hi A!", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void closeKeyCloseIconAndEmptyEnterReturnNull() throws Exception {
        CompletableFuture<String> result = open();
        click("key_a", "key_Close");
        assertNull(result.get(5, TimeUnit.SECONDS));
        result = open();
        click("key_a", "closeAnchor");
        assertNull(result.get(5, TimeUnit.SECONDS));
        result = open();
        // Clear empties the field, and Enter on an empty field then returns null, just as Close
        // does.
        click("key_a", "key_Clear", "key_Enter");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }
}

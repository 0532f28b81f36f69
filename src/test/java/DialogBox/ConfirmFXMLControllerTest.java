/*
 * Covers the three ways the confirm dialog ends: OK completes the future with true, while abort
 * and a window close request both complete it with false. Each case opens a new dialog through
 * open() with the same title and message.
 */
package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConfirmFXMLControllerTest extends DialogRobot {

    CompletableFuture<Boolean> open() {
        return open(() -> {
            ConfirmFXMLController dialog = new ConfirmFXMLController(owner);
            dialog.setTitle("Reset");
            dialog.setInfo("Reset the board?");
            return dialog.show();
        });
    }

    @Test
    void okReturnsTrueAbortAndWindowCloseReturnFalse() throws Exception {
        CompletableFuture<Boolean> result = open();
        assertEquals("Reset the board?", lookup("#infoText").queryAs(Label.class).getText());
        clickOn("#okBtn");
        assertTrue(result.get(5, TimeUnit.SECONDS));
        result = open();
        clickOn("#abortBtn");
        assertFalse(result.get(5, TimeUnit.SECONDS));
        result = open();
        Window dialog = lookup("#okBtn").query().getScene().getWindow();
        // The close request is fired on the FX thread through interact, as closing the window
        // would do, without touching either button.
        interact(() -> dialog.fireEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertFalse(result.get(5, TimeUnit.SECONDS));
    }
}

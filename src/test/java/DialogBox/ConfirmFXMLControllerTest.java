package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class ConfirmFXMLControllerTest extends FxRobot {

    CompletableFuture<Boolean> open() {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            ConfirmFXMLController dialog = new ConfirmFXMLController(FxToolkit.toolkitContext().getRegisteredStage());
            dialog.setTitle("Reset");
            dialog.setInfo("Reset the board?");
            result.complete(dialog.show());
        });
        WaitForAsyncUtils.waitForFxEvents();
        return result;
    }

    @Test
    void okReturnsTrueAndAbortReturnsFalse() throws Exception {
        FxToolkit.registerPrimaryStage();
        CompletableFuture<Boolean> result = open();
        assertEquals("Reset the board?", lookup("#infoText").queryAs(Label.class).getText());
        clickOn("#okBtn");
        assertTrue(result.get(5, TimeUnit.SECONDS));
        result = open();
        clickOn("#abortBtn");
        assertFalse(result.get(5, TimeUnit.SECONDS));
    }
}

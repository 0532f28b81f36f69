package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class KeyBoardLargeFXMLControllerTest extends FxRobot {

    @Test
    void typedTextIsReturnedOnEnter() throws Exception {
        FxToolkit.registerPrimaryStage();
        CompletableFuture<String> result = new CompletableFuture<>();
        Platform.runLater(() -> result.complete(new KeyBoardLargeFXMLController(FxToolkit.toolkitContext().getRegisteredStage()).show()));
        WaitForAsyncUtils.waitForFxEvents();
        for (String id : new String[]{"key_Shift2", "key_o", "key_k", "key_20", "key_Enter"}) {
            clickOn("#" + id);
        }
        assertEquals("Ok.", result.get(5, TimeUnit.SECONDS));
    }
}

package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class KeyBoardSmallFXMLControllerTest extends FxRobot {

    static Stage owner;

    @BeforeAll
    static void ownerStage() throws Exception {
        owner = FxToolkit.registerPrimaryStage();
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        FxToolkit.cleanupStages();
    }

    CompletableFuture<String> open() {
        CompletableFuture<String> result = new CompletableFuture<>();
        Platform.runLater(() -> result.complete(new KeyBoardSmallFXMLController(owner).show()));
        WaitForAsyncUtils.waitForFxEvents();
        return result;
    }

    void click(String... ids) {
        for (String id : ids) {
            clickOn("#" + id);
        }
    }

    @Test
    void typedTextWithShiftCapsLockAndBackspaceIsReturned() throws Exception {
        CompletableFuture<String> result = open();
        click("key_Shift1", "key_h", "key_i", "key_Space", "key_CapsLock", "key_a", "key_1", "key_CapsLock", "key_13");
        assertEquals("Hi A!\\", lookup("#keyTextField").queryAs(TextField.class).getText());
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
        click("key_a", "key_Clear", "key_Enter");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }
}

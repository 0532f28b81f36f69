package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class PassWord2FXMLControllerTest extends FxRobot {

    CompletableFuture<Boolean> open() {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Platform.runLater(() -> result.complete(new PassWord2FXMLController(FxToolkit.toolkitContext().getRegisteredStage()).show()));
        WaitForAsyncUtils.waitForFxEvents();
        return result;
    }

    void click(String... ids) {
        for (String id : ids) {
            clickOn("#" + id);
        }
    }

    String field() {
        return lookup("#textInput").queryAs(TextField.class).getText();
    }

    @Test
    void wrongPinSaysSoAndTheRightPinReturnsTrue() throws Exception {
        FxToolkit.registerPrimaryStage();
        CompletableFuture<Boolean> result = open();
        click("fiveBtn", "fiveBtn", "fiveBtn", "fiveBtn");
        assertEquals("틀렸습니다.", field());
        assertEquals("다시 입력하세요", lookup("#title").queryAs(Label.class).getText());
        assertFalse(result.isDone());
        click("oneBtn", "twoBtn", "threeBtn", "fourBtn");
        assertTrue(result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void maskShowCheckBackspaceAndCloseReturnsFalse() throws Exception {
        FxToolkit.registerPrimaryStage();
        CompletableFuture<Boolean> result = open();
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

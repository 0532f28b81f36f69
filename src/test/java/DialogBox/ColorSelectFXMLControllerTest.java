package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class ColorSelectFXMLControllerTest extends FxRobot {

    CompletableFuture<String> open() {
        CompletableFuture<String> result = new CompletableFuture<>();
        Platform.runLater(() -> result.complete(new ColorSelectFXMLController(FxToolkit.toolkitContext().getRegisteredStage()).show()));
        WaitForAsyncUtils.waitForFxEvents();
        return result;
    }

    @Test
    void pickedColourIsReturnedAndApplyShowsTheToast() throws Exception {
        FxToolkit.registerPrimaryStage();
        CompletableFuture<String> result = open();
        clickOn(".color-picker");
        clickOn(lookup((Rectangle square) -> Color.BLUE.equals(square.getFill())).<Rectangle>query());
        assertTrue(lookup("#colorAnchor").query().getStyle().contains("#0000ffff"));
        clickOn("#applyBtn");
        assertTrue(lookup((Text t) -> t.getText().equals("   적용되었습니다.   ")).tryQuery().isPresent());
        clickOn("#closeIcon");
        assertEquals("#0000ffff", result.get(5, TimeUnit.SECONDS));
        result = open();
        clickOn("#closeIcon");
        assertEquals("noColor", result.get(5, TimeUnit.SECONDS));
    }
}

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

class InfoFXMLControllerTest extends FxRobot {

    CompletableFuture<Void> open() {
        CompletableFuture<Void> closed = new CompletableFuture<>();
        Platform.runLater(() -> {
            InfoFXMLController dialog = new InfoFXMLController(FxToolkit.toolkitContext().getRegisteredStage());
            dialog.setTitle("CH1");
            dialog.setInfo("Sensor one");
            dialog.setInfo1("Zero cal done");
            dialog.show();
            closed.complete(null);
        });
        WaitForAsyncUtils.waitForFxEvents();
        return closed;
    }

    @Test
    void showsItsTextAndClosesFromButtonOrIcon() throws Exception {
        FxToolkit.registerPrimaryStage();
        CompletableFuture<Void> closed = open();
        assertEquals("CH1", lookup("#title").queryAs(Label.class).getText());
        assertEquals("Sensor one", lookup("#infoText").queryAs(Label.class).getText());
        assertEquals("Zero cal done", lookup("#infoText1").queryAs(Label.class).getText());
        clickOn("#closeBtn");
        closed.get(5, TimeUnit.SECONDS);
        closed = open();
        clickOn("#closeIcon");
        closed.get(5, TimeUnit.SECONDS);
    }
}

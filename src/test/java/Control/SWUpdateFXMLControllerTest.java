package Control;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class SWUpdateFXMLControllerTest extends FxRobot {

    @Test
    void withoutTheUsbStickItSaysNotConnectedAndKeepsUpdateOff() throws Exception {
        assumeFalse(new File("/media/usb0").exists());
        FxToolkit.registerPrimaryStage();
        CompletableFuture<Void> closed = new CompletableFuture<>();
        Platform.runLater(() -> {
            new SWUpdateFXMLController(FxToolkit.toolkitContext().getRegisteredStage()).show();
            closed.complete(null);
        });
        WaitForAsyncUtils.waitForFxEvents();
        clickOn("#usbBtn");
        assertEquals("USB가 연결되지 않았습니다.", lookup("#infoLabel1").queryAs(Label.class).getText());
        assertTrue(lookup("#upDateBtn").queryAs(Button.class).isDisabled());
        assertTrue(lookup("#rebootBtn").queryAs(Button.class).isDisabled());
        clickOn("#closeBtn");
        closed.get(5, TimeUnit.SECONDS);
    }
}

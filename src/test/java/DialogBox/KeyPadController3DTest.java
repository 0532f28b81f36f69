package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class KeyPadController3DTest extends FxRobot {

    static Stage owner;
    static final String[] DIGITS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    @BeforeAll
    static void ownerStage() throws Exception {
        owner = FxToolkit.registerPrimaryStage();
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        FxToolkit.cleanupStages();
    }

    CompletableFuture<String> open(double min, double max) {
        CompletableFuture<String> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            KeyPadController3D pad = new KeyPadController3D(owner);
            pad.setMin(min);
            pad.setMax(max);
            result.complete(pad.show());
        });
        WaitForAsyncUtils.waitForFxEvents();
        return result;
    }

    /** Clicks keys: digits, '-', '.', b(ack), c(lear), e(nter). */
    void type(String keys) {
        for (char c : keys.toCharArray()) {
            String id = Character.isDigit(c) ? DIGITS[c - '0']
                    : c == '-' ? "minus" : c == '.' ? "dot" : c == 'b' ? "back" : c == 'c' ? "clr" : "ent";
            clickOn("#" + id + "Btn");
        }
    }

    String field() {
        return lookup("#textInput").queryAs(TextField.class).getText();
    }

    String info() {
        return lookup("#infoLabel").queryAs(Text.class).getText();
    }

    @Test
    void keypadWithRangeReturnsTypedDecimal() throws Exception {
        CompletableFuture<String> result = open(-50, 100);
        assertEquals("-50.0 ~ 100.0", lookup("#rangeLabel").queryAs(Text.class).getText());
        type("150");
        assertEquals("", field());
        assertEquals("The input value exceeded the range upper limit.", info());
        type("-7..25");
        assertEquals("-7.25", field());
        type("e");
        assertEquals("-7.25", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void clearedInputAndCloseIconReturnNull() throws Exception {
        CompletableFuture<String> result = open(0, 1000);
        type("12ce");
        assertNull(result.get(5, TimeUnit.SECONDS));
        result = open(0, 1000);
        type("12");
        clickOn("#closeIcon");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }
}

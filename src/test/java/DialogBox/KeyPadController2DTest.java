package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.Node;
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

class KeyPadController2DTest extends FxRobot {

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

    CompletableFuture<String> open(Consumer<KeyPadController2D> setup) {
        CompletableFuture<String> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            KeyPadController2D pad = new KeyPadController2D(owner);
            setup.accept(pad);
            result.complete(pad.show());
        });
        WaitForAsyncUtils.waitForFxEvents();
        return result;
    }

    /** Clicks keys: digits, '-', '.', b(ack), c(lear), x (Exit), e(nter). */
    void type(String keys) {
        for (char c : keys.toCharArray()) {
            String id = Character.isDigit(c) ? DIGITS[c - '0']
                    : c == '-' ? "minus" : c == '.' ? "dot" : c == 'b' ? "back" : c == 'c' ? "clr" : c == 'x' ? "exit" : "ent";
            clickOn("#" + id + "Btn");
        }
    }

    String shown(String id) {
        Node node = lookup(id).query();
        return node instanceof TextField ? ((TextField) node).getText() : ((Text) node).getText();
    }

    @Test
    void decimalKeypadWithRangeReturnsTypedNumber() throws Exception {
        CompletableFuture<String> result = open(pad -> {
            pad.setInteger(false);
            pad.setMin(-50);
            pad.setMax(100);
        });
        assertEquals("-50.0 ~ 100.0", shown("#rangeLabel"));
        type("-12.5");
        assertEquals("-12.5", shown("#textInput"));
        type("e");
        assertEquals("-12.5", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void integerByDefaultRangeClearsAndMinusOnlyLeads() throws Exception {
        CompletableFuture<String> result = open(pad -> {
            pad.setMin(-50);
            pad.setMax(100);
        });
        type("1.5");
        assertEquals("15", shown("#textInput"));
        type("0");
        assertEquals("", shown("#textInput"));
        assertEquals("The input value exceeded the range upper limit.", shown("#infoLabel"));
        type("-60");
        assertEquals("", shown("#textInput"));
        assertEquals("The input value exceeds the lower limit of the range.", shown("#infoLabel"));
        type("5-");
        assertEquals("5", shown("#textInput"));
        type("be");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void passwordModeMasksTheDisplayButReturnsTheTypedValue() throws Exception {
        CompletableFuture<String> result = open(pad -> {
            pad.passwdMode();
            pad.setInteger(false);
        });
        type("1.59b");
        assertEquals("***", shown("#textInput"));
        type("e");
        assertEquals("1.5", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void exitKeyAndCloseIconDiscardTheInput() throws Exception {
        CompletableFuture<String> result = open(pad -> { });
        type("12x");
        assertNull(result.get(5, TimeUnit.SECONDS));
        result = open(pad -> { });
        type("12");
        clickOn("#closeIcon");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }
}

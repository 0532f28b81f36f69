package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Opens a library dialog headless over a registered owner stage, and clicks it as a user does.
 */
public abstract class DialogRobot extends FxRobot {

    protected static Stage owner;
    static final String[] DIGITS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    @BeforeAll
    static void ownerStage() throws Exception {
        owner = FxToolkit.registerPrimaryStage();
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        FxToolkit.cleanupStages();
    }

    /** Shows the dialog on the FX thread (show() waits there) and completes with what show() returns. */
    protected <T> CompletableFuture<T> open(Supplier<T> show) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> result.complete(show.get()));
        WaitForAsyncUtils.waitForFxEvents();
        return result;
    }

    protected void click(String... ids) {
        for (String id : ids) {
            clickOn("#" + id);
        }
    }

    /** Clicks keypad keys: digits, '-', '.', b(ack), c(lear), x (Exit), e(nter). */
    void type(String keys) {
        for (char c : keys.toCharArray()) {
            String id = Character.isDigit(c) ? DIGITS[c - '0']
                    : c == '-' ? "minus" : c == '.' ? "dot" : c == 'b' ? "back" : c == 'c' ? "clr" : c == 'x' ? "exit" : "ent";
            clickOn("#" + id + "Btn");
        }
    }

    String field() {
        return lookup("#textInput").queryAs(TextField.class).getText();
    }
}

/*
 * Types on the large keyboard by key id and checks the text returned on Enter. Shift, o, k, key_20
 * give "Ok.", so Shift capitalises only the next letter, and key_20 enters a dot.
 */
package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class KeyBoardLargeFXMLControllerTest extends DialogRobot {

    @Test
    void typedTextIsReturnedOnEnter() throws Exception {
        CompletableFuture<String> result = open(() -> new KeyBoardLargeFXMLController(owner).show());
        click("key_Shift2", "key_o", "key_k", "key_20", "key_Enter");
        assertEquals("Ok.", result.get(5, TimeUnit.SECONDS));
    }
}

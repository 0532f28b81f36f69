package Utility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Static helpers shared by the screens, the data log and the Pi device classes.
 */
public class SongUtil {

    /**
     * The operating system's name, e.g. "Linux"; SystemData starts the Pi devices only on "Linux".
     */
    public static String osRead() {
        return System.getProperty("os.name");
    }

    /**
     * The current date and time as one field that sorts in time order, e.g. "2025-01-16 16:16:00".
     */
    public static String nowDateTimeToFormatString() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * The current time as six fields year,month,day,hour,minute,second, e.g. "2025,01,16,16,16,00".
     */
    public static String nowDateTimeToFormatString2() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss"));
    }

    public static void messageBox(String title, String header, String text) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(text);
        alert.showAndWait();
    }

    /**
     * Returns true only when the user presses OK.
     */
    public static boolean confirmBox(String title, String header, String text) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(text);
        Optional<ButtonType> result = alert.showAndWait();
        return result.isPresent() && result.get() == ButtonType.OK;
    }

    /**
     * Runs the command, split at spaces, with this program's console, and waits for it to end.
     */
    public static void systemExec(String command) {
        try {
            new ProcessBuilder(command.split(" +")).inheritIO().start().waitFor();
        } catch (IOException | InterruptedException ex) {
            System.out.println("systemExec Error: " + command);
        }
    }

    public static void fileCopy(String from, String to) {
        try {
            Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            System.out.println("fileCopy Error: " + from + " -> " + to);
        }
    }

    /**
     * The CPU temperature in degrees Celsius, or NaN when it can't be read.
     */
    public static float getCpuTemp() {
        try {
            String milli = Files.readString(Paths.get("/sys/class/thermal/thermal_zone0/temp")).trim();
            return Integer.parseInt(milli) / 1000.0f;
        } catch (IOException | RuntimeException ex) {
            return Float.NaN;
        }
    }

    /**
     * True when the wired network link (eth0) is up.
     */
    public static boolean checkEthernet() {
        Path state = Paths.get("/sys/class/net/eth0/operstate");
        try {
            return Files.readString(state).trim().equals("up");
        } catch (IOException ex) {
            return false;
        }
    }
}

// Does Unity's part, as the engine is not rebuilt: starts the app under Robolectric as Android
// starts it (CISApplication from the manifest, then CISActivity), hands each line of the file named
// by -Dmessages to CISApiDispatcher as Unity's scripts would, and prints each answer and every
// message Java sent to Unity, in order. A line is "send <json>", "call <json>" or
// "query <category>"; empty lines and lines starting with # are skipped.
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.gallaria.cisframework.CISActivity;
import com.gallaria.cisframework.CISApiDispatcher;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private int printed;

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(CISActivity.class).setup();
        printSentToUnity();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : "";
            System.out.println("> " + line);
            switch (words[0]) {
                case "send":
                    CISApiDispatcher.CISAPIProtocol_Receive(argument);
                    break;
                case "call":
                    System.out.println("< answer: " + CISApiDispatcher.CISAPIProtocol_Receive_Call(argument));
                    break;
                case "query":
                    System.out.println("< answer: " + CISApiDispatcher.CISAPIProtocol_QueryProtocols(argument));
                    break;
                default:
                    System.out.println("< not a command: " + words[0]);
            }
            printSentToUnity();
        }
    }

    /** Lets the main thread finish its queued work, then prints what Java has sent since. */
    private void printSentToUnity() {
        shadowOf(getMainLooper()).idle();
        while (printed < UnityPlayer.messages.size()) {
            String[] sent = UnityPlayer.messages.get(printed++);
            System.out.println("< to Unity " + sent[0] + "." + sent[1] + ": " + sent[2]);
        }
    }
}

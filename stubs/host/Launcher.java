/*
 * Stand-in for the device's launcher: starts the app's launcher activity, MainActivity, under
 * Robolectric, the app's host here, with the device's media part (DeviceMedia) installed, and
 * prints what the screen shows. Run it as the README says.
 */
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import de.melrino.bassunlimited.android.MainActivity;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws IOException {
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        System.out.println(main.getClass().getSimpleName() + " started; its screen shows:");
        print(main.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

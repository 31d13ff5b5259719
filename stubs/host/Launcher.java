/*
 * Stand-in for the device's launcher: starts the app's launcher activity, MainActivity, under
 * Robolectric, the app's host here, and prints what the screen shows. Run it as the README says.
 */
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import de.melrino.bassunlimited.android.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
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

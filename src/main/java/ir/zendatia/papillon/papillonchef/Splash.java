package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's generic "something went wrong, try again" message.
 */
public class Splash {

    public static void showProblem(Context context) {
        Toast.makeText(context, "مشکلی پیش آمده ، دوباره امتحان کنید", Toast.LENGTH_LONG).show();
    }
}

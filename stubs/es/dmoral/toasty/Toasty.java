// Stand-in for Toasty, which no registry here serves: plain Toasts with the given text and duration.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty
{
    public static Toast error(Context context, CharSequence message, int duration)
    {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration)
    {
        return Toast.makeText(context, message, duration);
    }
}

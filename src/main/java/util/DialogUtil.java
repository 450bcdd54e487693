/*
 * Shows errors as an alert dialog titled with the API method name, and other messages as a short
 * toast on the given context.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class DialogUtil {

    public static void showError(Context context, String message, String method) {
        // The OK button has no listener, so clicking it only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(method).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

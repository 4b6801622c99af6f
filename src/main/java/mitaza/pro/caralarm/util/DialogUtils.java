/*
 * Builds and immediately shows an alert with a single OK button whose listener gets the click; a
 * null or empty title or message is left off.
 */
package mitaza.pro.caralarm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import mitaza.pro.caralarm.R;

public class DialogUtils {

    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back press and outside taps are ignored, leaving the OK button to close it.
        builder.setCancelable(false);

        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(R.string.ok, onClickListener);

        builder.show();
    }

}

/*
 * Treats null, empty, and strings made only of spaces or line breaks as blank.
 */
package mitaza.pro.caralarm.util;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isBlank(String string) {
        return string == null || TextUtils.isEmpty((string.replace('\n', ' ')).trim());
    }
}

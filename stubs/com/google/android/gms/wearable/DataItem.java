// Stand-in for Google Play services' DataItem: a data item as a listener receives it.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();
}

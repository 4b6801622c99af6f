// Stand-in for QuickBlox's StringifyArrayList: a list of ids.
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<E> extends ArrayList<E> {
}

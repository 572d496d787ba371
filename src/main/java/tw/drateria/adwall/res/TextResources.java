/*
 * Looks up strings by integer key in a static SparseArray; getText returns null for an absent key.
 */
package tw.drateria.adwall.res;

import android.util.SparseArray;

public class TextResources {

    public static SparseArray<String> texts = new TextTable();

    public static String getText(int key) {
        return texts.get(key);
    }
}

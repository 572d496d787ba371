/*
 * A package-private map from image name to Base64-encoded image data, filled in its constructor;
 * ImageResources decodes its entries by key.
 */
package tw.drateria.adwall.res;

import java.util.HashMap;

final class Base64ImageMap extends HashMap<String, String> {
    Base64ImageMap() {
        put("TRANSPARENT", "iVBORw0KGgoAAAANSUhEUgAAAA0AAAALCAYAAACksgdhAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAABpJREFUeNpi/P//PwOpgImBDDCqaRhrAggwAOPfAxOscr75AAAAAElFTkSuQmCC");
    }
}

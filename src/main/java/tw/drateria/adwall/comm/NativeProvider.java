/*
 * Loads the native "OnlineOfferWall" library and declares its entry points, all implemented in
 * native code.
 */
package tw.drateria.adwall.comm;

public class NativeProvider {

    static {
        // Runs once when the class is first initialized; if the library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("OnlineOfferWall");    
    }
    
    public static native void init();
    public static native String invoke2(String input);
    public static native String invoke3();
    public static native void invoke4(String[] params);
    public static native String invoke(String input);
}

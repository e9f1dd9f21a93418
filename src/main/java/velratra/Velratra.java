/*
 * Declares Go-backed native entry points; the static block runs Seq.touch and then _init once,
 * before the first native call, so callers need no setup beyond calling a method.
 */
package velratra;

import go.Seq;

public abstract class Velratra {
    static {
        Seq.touch();
        _init();
    }

    // touch is used to initialize this package.
    // Calling an empty function is sufficient.
    public static void touch() {}

    private static native void _init();
    private Velratra() {} // uninstantiable

    public static native long multiply(long a, long b);
    public static native String logsCurrentStateSummary(String log);
    public static native String logsDetailedHistory(String log);
}

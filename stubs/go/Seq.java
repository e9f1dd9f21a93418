/* Stand-in for gomobile's Java runtime class go.Seq (gomobile's generated runtime is not in this
 * tree): loading it loads the Go native library "gojni", as gomobile's does; if the library is
 * missing, that fails as it would there. */
package go;

public class Seq {
    static {
        System.loadLibrary("gojni");
    }

    private Seq() {
    }

    // touch is called to make sure the class (and so the native library) is loaded.
    public static void touch() {
    }
}

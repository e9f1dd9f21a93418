package go.velratra.gojni;

public final class R {
    private R() {}
}

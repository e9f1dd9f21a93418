/* Stand-in for the HERE SDK's Duration (the real SDK is not served here): an amount of time kept in
 * milliseconds, with the factory and conversion methods the code uses. */
package com.here.time;

public final class Duration {
    private final long millis;

    private Duration(long millis) {
        this.millis = millis;
    }

    public static Duration ofMillis(long millis) {
        return new Duration(millis);
    }

    public static Duration ofSeconds(long seconds) {
        return new Duration(Math.multiplyExact(seconds, 1000L));
    }

    public static Duration ofMinutes(long minutes) {
        return new Duration(Math.multiplyExact(minutes, 60_000L));
    }

    public long toMillis() {
        return millis;
    }

    public long toSeconds() {
        return millis / 1000L;
    }

    public long toMinutes() {
        return millis / 60_000L;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Duration && ((Duration) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return "Duration(" + millis + " ms)";
    }
}

package we.studio.embed;

public class EmbedConstant {
    /**
     * An impression that stays on screen this long, without a click or a close, is reported as an
     * effective exposure (EC).
     */
    private static final long EC_THRESHOLD_MILLIS = 5000;
    /**
     * A click is reported as a real visit (BR) once this long has passed since it.
     */
    public static final long BR_DELAY_MILLIS = 10000;

    public static long getECThreshold() {
        return EC_THRESHOLD_MILLIS;
    }
}

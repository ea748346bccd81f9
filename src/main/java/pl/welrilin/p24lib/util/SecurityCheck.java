package pl.welrilin.p24lib.util;

/**
 * Przy włączonym SSL błąd certyfikatu strony kończy płatność bez możliwości kontynuacji.
 */
public enum SecurityCheck {
    SSL;

    /**
     * Returns true unconditionally, for every constant.
     */
    public boolean isEnabled() {
        return true;
    }
}

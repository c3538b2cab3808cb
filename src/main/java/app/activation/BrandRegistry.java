package app.activation;

import java.util.Collections;
import java.util.List;

/** The operator brands the app knows, by referral name. */
final class BrandRegistry {
    private static final BrandRegistry INSTANCE = new BrandRegistry();

    private final List<String> brands = Collections.singletonList("Mnet");

    private BrandRegistry() {
    }

    static BrandRegistry getInstance() {
        return INSTANCE;
    }

    /** The brand of that referral; null for one it does not know. */
    String findBrand(String referral) {
        return brands.contains(referral) ? referral : null;
    }
}

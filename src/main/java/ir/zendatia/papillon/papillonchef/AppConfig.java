package ir.zendatia.papillon.papillonchef;

/**
 * Build settings of the app.
 */
public class AppConfig {

    /**
     * The store this build is released on, as the ad SDK numbers stores (2 is Cafe Bazaar, the
     * store BazaarHelper bills through).
     */
    public static final int MARKET = 2;

    /**
     * The version in the names of the once-per-version flags of the "firstTime" preferences
     * ("changes_353", "updated_users353"), as the main screen reads them.
     */
    public static final int version = 353;
}

package ir.zendatia.papillon.papillonchef.util2;

import java.util.HashMap;

/**
 * Told the row a country picker's user tapped ("code", "short_name_code", "full_name_code", ...).
 */
public interface OnCountryCodeChosen {
    void onChoose(HashMap<String, String> country);
}

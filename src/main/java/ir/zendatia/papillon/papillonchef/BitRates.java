package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.util.ArrayList;

/**
 * The bit rates the server allows for trimmed videos (the stored "trimmer_bit_rates").
 */
public class BitRates {

    public final ArrayList<Integer> values;

    private BitRates(ArrayList<Integer> values) {
        this.values = values;
    }

    public static BitRates fromContext(Context context) {
        return new BitRates(Helper.getTrimmerBitRates(context));
    }
}

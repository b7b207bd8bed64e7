/*
 * Groups connectivity checks with the loader that seeds the local database from bundled asset
 * files. Each insert method reads one or more files under data/ as a single string and passes it,
 * with a parameterized INSERT statement, to a LocalDatabase method. It reports success as a
 * boolean. Every file except data/b14 goes through first, which reverses a character substitution
 * before returning the text. data/b14 goes through first_notr and is used as stored. The assets
 * data/b0 through data/b21 are each loaded by exactly one method.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.LocalDatabase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetUtil {
	/**
	 * Any exception while reaching the connectivity service counts as offline instead of
	 * propagating to the caller.
	 */
	public static boolean isConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// getActiveNetworkInfo returns null when no network is active, which the null check
			// below turns into false.
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			return (activeNetwork != null && activeNetwork.isConnected());
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Looser than isConnected, because it also returns true while a connection is still being set
	 * up.
	 */
	static boolean isConnectedOrConnecting(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// if no network is available networkInfo will be null, otherwise
			// check if we are connected
			return (activeNetwork != null && activeNetwork
					.isConnectedOrConnecting());
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Same test as isConnected, but a false result also shows a long toast, so callers need not
	 * report the failure themselves.
	 */
	public static boolean isConnected_ShowToast(Context context) {
		if (isConnected(context))
			return true;
		else {
			Toast.makeText(context, "ارتباط با اینترنت برقرار نیست",
					Toast.LENGTH_LONG).show();
			return false;
		}
	}
	/**
	 * Joins the asset's lines with no separator, so line breaks are dropped. An empty file gives
	 * null. Any read failure is logged and also gives null. Otherwise the joined text is passed
	 * through decode.
	 */
	public static String first(Context context, String fileAdd) {
		{
			try {
				InputStream ist = context.getAssets().open(fileAdd);

                BufferedReader reader = new BufferedReader(new InputStreamReader(ist));
                String mLine;

                String buffer = "";
                while ((mLine = reader.readLine()) != null)
                    buffer += mLine;

                ist.close();
                
                if (!buffer.equals("")) return decode(buffer);
                else return null;
			} catch (Exception e) {
				Logger.logSilently(e);
				return null;
			}
		}
	}
    /**
     * Reads the asset exactly as first does but returns the joined text without decode.
     */
    public static String first_notr(Context context, String fileAdd) {
        {
            try {
                InputStream ist = context.getAssets().open(fileAdd);

                BufferedReader reader = new BufferedReader(new InputStreamReader(ist));
                String mLine;

                String buffer = "";
                while ((mLine = reader.readLine()) != null)
                    buffer += mLine;

                ist.close();

                if (!buffer.equals("")) return buffer;
                else return null;
            } catch (Exception e) {
                Logger.logSilently(e);
                return null;
            }
        }
    }
	
	/**
	 * values may be null when the asset is empty or unreadable, and it is passed on as is. The
	 * returned flag is whatever C0 reports.
	 */
	static boolean insertCats(LocalDatabase myDb, Context cont) {
		boolean result = true;
		
		String values = first(cont, "data/b0");
		String afterInsertValues = "INSERT INTO cats (a ,b ,c ,d ,e ,f) VALUES(  ? , ? , ? , ? , ? , ?)";

		result = myDb.C0(values, afterInsertValues);

		return result;
	}

	static boolean insertRecipes(LocalDatabase myDb, Context cont) {
		// Loads data/b1 through data/b13 into recipes. Every file is tried even after an earlier
		// failure, and the method returns false if any one call failed.
		boolean result = true, res;
        for (int i = 1; i <= 13; i++)
        {
            String values = first(cont, "data/b"+i );
            String afterInsertValues = "INSERT INTO recipes (a ,b ,c ,d ,e ,f ,g ,h ,i ,j ,k ,l ,m ,n ,o ,p ,ua ,ub , uc , ud) VALUES(  ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)";

            res = myDb.J0(values, afterInsertValues);
            if (!res) result = false;
        }

		return result;
	}

    static boolean insertOitems(LocalDatabase myDb, Context cont) {
        boolean result = true;

        // data/b14 is read with first_notr, so this table receives the asset text undecoded.
        String values = first_notr(cont, "data/b14");
        String afterInsertValues = "INSERT INTO oitems (a ,b ,c ,d ,e ,f ) VALUES(  ? , ? , ? , ? , ? , ?)";

        result = myDb.job_oitems(values, afterInsertValues);

        return result;
    }

	static boolean insertIngredients(LocalDatabase myDb, Context cont) {
		boolean result = true;
		
		String values = first(cont, "data/b15");
		String afterInsertValues = "INSERT INTO ingredients (a ,b ,c) VALUES(  ? , ? , ?)";

		result = myDb.G0(values, afterInsertValues);

		return result;
	}

	static boolean insertIngredientRecipes(LocalDatabase myDb, Context cont) {
		boolean result = true, res;
        // Loads data/b16 through data/b18 into ingredient_recipe with the same keep-going,
        // any-failure-fails rule as insertRecipes.
        for (int i = 16; i <= 18; i++)
        {
            String values = first(cont, "data/b"+i );
            String afterInsertValues = "INSERT INTO ingredient_recipe (a ,b ,c ,d ,e ) VALUES(  ? , ? , ? , ? , ?)";

            res = myDb.F0(values, afterInsertValues);
            if (!res) result = false;
        }

		return result;
	}

	static boolean insertUnits(LocalDatabase myDb, Context cont) {
		boolean result = true;
		
		String values = first(cont, "data/b19");
		String afterInsertValues = "INSERT INTO units (a ,b) VALUES(? , ?)";

		result = myDb.L0(values, afterInsertValues);

		return result;
	}

	static boolean insertCatRecipes(LocalDatabase myDb, Context cont) {
		boolean result = true;
		
		String values = first(cont, "data/b20");
		String afterInsertValues = "INSERT INTO cat_recipe (a ,b) VALUES(? , ?)";

		result = myDb.z0(values, afterInsertValues);

		return result;
	}

    static boolean insertSnotes(LocalDatabase myDb, Context cont) {
        boolean result = true;

        String values = first(cont, "data/b21");
        String afterInsertValues = "INSERT INTO snotes (a ,b ,c ,d ,e) VALUES(  ? , ? , ? , ? , ?)";

        result = myDb.K0(values, afterInsertValues);

        return result;
    }
	
	/**
	 * Replaces each character found in NORMAL with the character at the same index in SHIFTED and
	 * copies any other character unchanged, so the output has the input's length. indexOf uses the
	 * first match, and both tables must keep the same length and order for the mapping to line up.
	 */
	private static String decode(String input) {
		String SHIFTED = "@[t0lJUxk.{yi!7a\"dGm5eQ|8E:cw*1ruZ64V3\\IN-9M2KYSq/nOHjWpXfC,'bzRvhg}F(TDPo)LB_As =;?";
		String NORMAL = ".N,kSqJ5Rha=Iv38PZo1zY'tr?}!Lji)eC* wVsO|HdpfF0:n[7x4D-TGB9Ay6mEu\"Q;bM{cUX/lWK2g\\(_@";

		char[] out = new char[input.length()];

		for (int x = 0; x < input.length(); x++) {
			char c = input.charAt(x);
			int index = NORMAL.indexOf(c);

			if (index != -1) {
				c = SHIFTED.charAt(index);
			}
			out[x] = c;
		}

		return new String(out);
	}
}

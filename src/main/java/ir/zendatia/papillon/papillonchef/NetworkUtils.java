/*
 * Gathers device and asset helpers: a connectivity check that HttpHelper uses before reporting
 * error bodies, an OkHttp trust setup for older Android versions, and readers that load text
 * assets. Loaders pair one or more assets under data/ with an INSERT statement and hand both to a
 * LocalDatabase method, returning its boolean result. The asset readers return null for an empty
 * or unreadable asset, and that null is passed to the database method as it is.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import ir.tapsell.plus.LocalDatabase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;

public abstract class NetworkUtils {
    // On API 25 and below, trust the bundled ISRG Root X1 certificate
    public static void installIsrgRootCert(Context context, OkHttpClient.Builder builder) {
        // On API 26 and above the builder is left untouched. Below that, the asset text is turned
        // back into bytes and parsed as a single X.509 certificate. The HandshakeCertificates
        // built from it holds only that certificate, because platform roots are not added, and
        // becomes the client's socket factory and trust manager.
        if (Build.VERSION.SDK_INT <= 25) {
            try {
                String txtCerti = readAssetBytes(context, "isrg_root_x1");
                HandshakeCertificates clientCertificates;
                // A missing asset gives null and leaves the builder unchanged. A parse failure is
                // recorded to Crashlytics and also leaves it unchanged.
                if (txtCerti != null) {
                    InputStream is = new ByteArrayInputStream(txtCerti.getBytes(StandardCharsets.UTF_8));
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    X509Certificate ca = (X509Certificate) cf.generateCertificate(is);
                    HandshakeCertificates.Builder builderSecondary = new HandshakeCertificates.Builder();
                    clientCertificates = builderSecondary
                            .addTrustedCertificate(ca)
                            .build();
                    builder.sslSocketFactory(clientCertificates.sslSocketFactory(), clientCertificates.trustManager());
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }

    /**
     * Joins the asset's lines with their line breaks removed, so lines ab and cd become abcd, then
     * runs decodeText on the result. Returns null for an empty asset or on any read failure.
     */
    public static String readDecodedAsset(Context context, String name){
        try {

            InputStream inputStream = context.getAssets().open(name);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            String data = "";

            while ((line = bufferedReader.readLine()) != null) {
                data += line;
            }

            inputStream.close();

            if (!data.equals("")) {
                return decodeText(data);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        return null;
    }

    static boolean insertCatRecipes(LocalDatabase db, Context context) {
        String sql = "INSERT INTO cat_recipe (a ,b) VALUES(? , ?)";
        return db.z0(readDecodedAsset(context, "data/b20") , sql);
    }

    static boolean insertCats(LocalDatabase db, Context context) {
        String sql = "INSERT INTO cats (a ,b ,c ,d ,e ,f) VALUES(  ? , ? , ? , ? , ? , ?)";
        return db.C0(readDecodedAsset(context, "data/b0") , sql);
    }

    /**
     * Loads data/b16, data/b17 and data/b18 in turn. A failed load does not stop the loop, and the
     * result is false if any of the three returned false.
     */
    static boolean insertIngredientRecipes(LocalDatabase db, Context context) {
        String sql;
        boolean isSuccess = true;
        for (int i = 16; i <= 18; i++) {
            sql = "INSERT INTO ingredient_recipe (a ,b ,c ,d ,e ) VALUES(  ? , ? , ? , ? , ?)";
            if (!db.F0(readDecodedAsset(context, "data/b" + String.valueOf(i)) , sql))
                isSuccess = false;
        }
        return isSuccess;
    }

    static boolean insertIngredients(LocalDatabase db, Context context) {
        String sql = "INSERT INTO ingredients (a ,b ,c) VALUES(  ? , ? , ?)";
        return db.G0(readDecodedAsset(context, "data/b15") , sql);
    }

    /**
     * Uses the same line-joining read as readDecodedAsset but returns the text undecoded, or null
     * when the asset is empty or unreadable.
     */
    public static String readAsset(Context context, String name){
        try {
            InputStream inputStream = context.getAssets().open(name);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            String data = "";

            while ((line = bufferedReader.readLine()) != null) {
                data += line;
            }

            inputStream.close();

            if (!data.equals("")) {
                return data;
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        return null;
    }

    /**
     * Loads thirteen assets, data/b1 through data/b13, with the same keep-going rule as
     * insertIngredientRecipes.
     */
    static boolean insertRecipes(LocalDatabase db, Context context) {
        String sql;
        boolean isSuccess = true;
        for (int i = 1; i <= 13; i++) {
            sql = "INSERT INTO recipes (a ,b ,c ,d ,e ,f ,g ,h ,i ,j ,k ,l ,m ,n ,o ,p ,ua ,ub , uc , ud) VALUES(  ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)";
            if (!db.J0(readDecodedAsset(context, "data/b" + String.valueOf(i)) , sql))
                isSuccess = false;
        }
        return isSuccess;
    }

    static boolean insertSnotes(LocalDatabase db, Context context) {
        String sql = "INSERT INTO snotes (a ,b ,c ,d ,e) VALUES(  ? , ? , ? , ? , ?)";
        return db.K0(readDecodedAsset(context, "data/b21") , sql);
    }

    static boolean insertUnits(LocalDatabase db, Context context) {
        String sql = "INSERT INTO units (a ,b) VALUES(? , ?)";
        return db.L0(readDecodedAsset(context, "data/b19") , sql);
    }

    /**
     * True only when an active network exists and reports itself connected. Any exception, for
     * example from the system service lookup, gives false.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Also true while the active network is still connecting, so it can be true when isOnline is
     * false.
     */
    static boolean isOnlineOrConnecting(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a long toast before returning false when offline. Toast needs a Looper thread, so this
     * should be called from the main thread.
     */
    public static boolean ensureConnected(Context context) {
        if (isOnline(context)) {
            return true;
        }

        Toast.makeText(context, "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Reads the whole asset into one String with the platform default charset, keeping line
     * breaks, unlike readAsset. On failure it records the exception to Crashlytics and returns
     * null.
     */
    public static String readAssetBytes(Context context, String name) {
        String base64Text = null;
        try {
            InputStream inputStream = context.getAssets().open(name);

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            base64Text = new String(buffer);
        } catch (Exception e) {
            Logger.recordException(e);
        }
        return base64Text;
    }

    // Substitution cipher: a char found in encA is replaced by the char at the same index in encD
    private static String decodeText(String encodedText) {
        // The result has the same length as the input, and characters absent from encA pass
        // through unchanged. indexOf takes the first match, so each character costs one scan of
        // encA.
        char[] dt1 = new char[encodedText.length()];
        String encA = ".N,kSqJ5Rha=Iv38PZo1zY'tr?}!Lji)eC* wVsO|HdpfF0:n[7x4D-TGB9Ay6mEu\"Q;bM{cUX/lWK2g\\(_@";
        String encD = "@[t0lJUxk.{yi!7a\"dGm5eQ|8E:cw*1ruZ64V3\\IN-9M2KYSq/nOHjWpXfC,'bzRvhg}F(TDPo)LB_As =;?";

        for (int i = 0; i < encodedText.length(); i++) {
            char chr = encodedText.charAt(i);
            int index = encA.indexOf(chr);
            if (index != -1)
                dt1[i] = encD.charAt(index);
            else
                dt1[i] = chr;
        }

        return new String(dt1);
    }
}

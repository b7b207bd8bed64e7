/*
 * Writes a byte body into a JSON params object, together with its raw length. A small body is
 * inlined as Base64 text; a larger one is replaced by a digest of that text.
 */
package ir.tapsell.plus;

import android.util.JsonWriter;

import java.io.IOException;

public final class JsonBodyWriter implements JsonWritable {
    public final byte[] body;

    public JsonBodyWriter(byte[] body) {
        this.body = body;
    }

    @Override // ir.tapsell.plus.JsonWritable
    public final void writeTo(JsonWriter jsonWriter) throws IOException {
        int i = ReportConfig.mode;
        jsonWriter.name("params");
        jsonWriter.beginObject();
        byte[] bArr = this.body;
        int length = bArr.length;
        String encodeToString = Base64Util.encode(bArr);
        // The 10000 limit applies to the raw byte count, not to the encoded string. A 12000-byte
        // body writes no body field; it writes bodydigest only when the digest is non-null, then
        // bodylength 12000.
        if (length < 10000) {
            jsonWriter.name("body").value(encodeToString);
        } else {
            String bodyDigest = BodyDigestHelper.digest(encodeToString);
            if (bodyDigest != null) {
                jsonWriter.name("bodydigest").value(bodyDigest);
            }
        }
        // Written in every case, even when neither a body nor a digest was emitted.
        jsonWriter.name("bodylength").value(length);
        jsonWriter.endObject();
    }
}

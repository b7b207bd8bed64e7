/*
 * Holds one cached HTTP response's metadata: key, etag, server date, last-modified time, two TTLs
 * and headers. An entry is built either from a response or by reading a serialized record from a
 * stream. Header lists come from the response's list if present, otherwise from its header map.
 */
package ir.tapsell.plus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CacheEntry {
    final String key;
    final String etag;
    final long serverDate;
    final long lastModified;
    final long ttl;
    final long softTtl;
    final List headers;
    /**
     * Not set by either constructor, so it starts at 0 until assigned elsewhere.
     */
    long localExpiry;

    CacheEntry(String paramString, CachedResponse paramResponse) {
        this(paramString, paramResponse.etag, paramResponse.serverDate, paramResponse.lastModified,
                paramResponse.ttl, paramResponse.softTtl, headersOf(paramResponse));
    }

    // Falls back to the header map when the response carries no header list.
    private static List headersOf(CachedResponse paramResponse) {
        // The response's own header list is preferred, and the map is converted only when the list
        // is null; the map itself must then be non-null.
        List list = paramResponse.allResponseHeaders;
        if (list == null) {
            Map map = paramResponse.responseHeaders;
            list = new ArrayList<>(map.size());
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                list.add(new HttpHeader((String) entry.getKey(), (String) entry.getValue()));
            }
        }
        return list;
    }

    /**
     * Reads fields in a fixed order: marker int, key, etag, serverDate, lastModified, ttl,
     * softTtl, header count, then that many name/value pairs.
     */
    static CacheEntry readFromStream(CountingStream paramStream) throws IOException {
        int i = DiskCache.readInt(paramStream);
        // A record that does not begin with the expected marker value is rejected before any other
        // field is read.
        if (i != 538247942)
            throw new IOException();
        String str1 = DiskCache.readString(paramStream);
        String str2 = DiskCache.readString(paramStream);
        long l1 = DiskCache.readLong(paramStream);
        long l2 = DiskCache.readLong(paramStream);
        long l3 = DiskCache.readLong(paramStream);
        long l4 = DiskCache.readLong(paramStream);
        i = DiskCache.readInt(paramStream);
        // A negative header count means a corrupt record and fails with an IOException naming the
        // size.
        if (i >= 0) {
            List<HttpHeader> list;
            if (i == 0) {
                // The shared immutable empty list is safe here because the loop below adds nothing
                // when the count is zero.
                list = Collections.emptyList();
            } else {
                list = new ArrayList();
            }
            int j;
            for (j = 0; j < i; j++)
                list.add(new HttpHeader(DiskCache.readString(paramStream).intern(),
                        DiskCache.readString(paramStream).intern()));
            return new CacheEntry(str1, str2, l1, l2, l3, l4, list);
        }
        String str = "readHeaderList size=" + i;
        throw new IOException(str);
    }

    private CacheEntry(String paramString1, String paramString2, long paramLong1, long paramLong2, long paramLong3, long paramLong4, List<HttpHeader> paramList) {
        this.key = paramString1;
        String str = paramString2;
        // An empty stored etag is read back as null, so "no etag" and an empty etag are
        // indistinguishable after a round trip.
        if ("".equals(paramString2))
            str = null;
        this.etag = str;
        this.serverDate = paramLong1;
        this.lastModified = paramLong2;
        this.ttl = paramLong3;
        this.softTtl = paramLong4;
        this.headers = paramList;
    }
}

/*
 * Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp),
 * which no registry serves for the ExoPlayer 2.14.2 in the build. Only the constructor the code
 * calls: data sources that load media over the given OkHttpClient with the given user agent.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final OkHttpClient client;
    private final String userAgent;
    private final TransferListener listener;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, TransferListener listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        OkHttpDataSource dataSource = new OkHttpDataSource();
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }

    private final class OkHttpDataSource extends BaseDataSource {
        private Uri uri;
        private Response response;
        private InputStream stream;
        private long bytesRemaining;

        OkHttpDataSource() {
            super(true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            Request.Builder request = new Request.Builder().url(uri.toString());
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            // No Accept-Encoding header is set here, so OkHttp may ask for gzip and unpack the
            // body. ExoPlayer's OkHttpDataSource asks for identity unless the spec allows gzip.
            response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                response.close();
                response = null;
                // A failing status comes out as a plain IOException. ExoPlayer's OkHttpDataSource
                // throws an InvalidResponseCodeException, which carries the response code.
                throw new IOException("HTTP " + code + " for " + uri);
            }
            stream = response.body().byteStream();
            // A server that ignores Range answers 200 with the whole file: skip to the position.
            if (response.code() == 200 && dataSpec.position > 0 && stream.skip(dataSpec.position) < dataSpec.position) {
                throw new IOException("Could not skip to " + dataSpec.position);
            }
            long contentLength = response.body().contentLength();
            bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                    : contentLength == -1 ? C.LENGTH_UNSET
                    : response.code() == 200 ? contentLength - dataSpec.position : contentLength;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
            int read = stream.read(buffer, offset, toRead);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
                stream = null;
                transferEnded();
            }
        }
    }
}

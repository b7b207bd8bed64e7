/*
 * Maps a RenderContext into a new zzau built from the stored Context. It copies in the package
 * name, the version's string form, field a of the stored settings and the request id of the stored
 * RequestConfig.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.ads.internal.util.zzau;
import com.google.android.gms.internal.ads.zzcbt;

public final class ServiceInfoMapper implements ResultMapper {

    public final Context context;
    public final zzcbt settings;
    public final RequestConfig request;

    public ServiceInfoMapper(Context context, zzcbt settings, RequestConfig request) {
        this.context = context;
        this.settings = settings;
        this.request = request;
    }

    @Override
    public final Object apply(Object obj) {
        RenderContext result = (RenderContext) obj;
        zzau builder = new zzau(context);

        builder.zzp(result.packageName);
        // Throws NullPointerException if version is null.
        builder.zzq(result.version.toString());
        builder.zzo(settings.a);
        builder.zzn(request.requestId);

        return builder;
    }
}

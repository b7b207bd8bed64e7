/*
 * Writes three bytes under one key through the DiskCache that MultiFolderDiskLruCacheWrapper.get
 * returns for the application context, then reads the file back. It checks the file's length and
 * that the file lies directly in the pictures folder under the context's cache directory.
 */
package ir.zendatia.papillon.papillonchef.util3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared cache keeps an entry in the pictures folder of the app's cache directory. */
@RunWith(RobolectricTestRunner.class)
public class MultiFolderDiskLruCacheWrapperTest {

    @Test
    public void sharedInstanceKeepsAnEntry() {
        Context context = RuntimeEnvironment.getApplication();
        DiskCache cache = MultiFolderDiskLruCacheWrapper.get(context);
        ObjectKey key = new ObjectKey("picture-1");
        // Glide commits the entry only when the writer returns true, so a failed write returns
        // false and leaves nothing under the key.
        cache.put(key, file -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        File entry = cache.get(key);
        // Three bytes show that the committed file holds exactly what the writer wrote.
        assertEquals(3, entry.length());
        assertEquals(new File(context.getCacheDir(), MultiFolderDiskLruCacheWrapper.DISK_CACHE_FOLDER_NAME_PICTURES),
                entry.getParentFile());
    }
}

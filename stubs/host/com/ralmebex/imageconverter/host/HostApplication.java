/*
 * Host stand-in: the application under Robolectric (named in robolectric.properties). It puts the
 * media database stand-in where the device's own would be, and grants the storage permissions as
 * a user who accepted them would.
 */
package com.ralmebex.imageconverter.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.Robolectric;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(this).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}

// Stands in for Play Services' com.google.android.gms.ads.identifier.AdvertisingIdClient: the advertising id is a
// UUID made from the package name.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(UUID.nameUUIDFromBytes(context.getPackageName().getBytes("UTF-8")).toString());
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

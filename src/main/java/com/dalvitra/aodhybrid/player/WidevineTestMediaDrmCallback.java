/*
 * Supplies DRM provisioning and license requests by posting them over HTTP, using a fixed license
 * address built at construction when the DRM request carries no URL of its own.
 */
package com.dalvitra.aodhybrid.player;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.UUID;

public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    private String defaultUri;

    public WidevineTestMediaDrmCallback(String base, String certUrl, String serial) {
        this.defaultUri = "https://license.example:8591/license/?o=" + serial;
    }

    public WidevineTestMediaDrmCallback(String base, String certUrl,
        String customData, String serial) {
        // The license address is the given base with the serial appended as the "o" query
        // parameter.
        this.defaultUri = base +  "?o=" + serial;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        // The request bytes are turned into a string and appended to the provisioning URL as the
        // signedRequest parameter, and the POST body is null.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return Util.executePost(url, null, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        String url = request.getDefaultUrl();
        // An empty or null URL in the key request falls back to the address built in the
        // constructor.
        if (TextUtils.isEmpty(url)) {
            url = defaultUri;
        }
        return Util.executePost(url, request.getData(), null);
    }

}

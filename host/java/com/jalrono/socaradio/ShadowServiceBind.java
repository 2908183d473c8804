package com.jalrono.socaradio;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Starts the services asked for before a binding, as the device does, so that the binding
 * reaches the started service.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceBind extends ShadowContextImpl {
    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if (Host.current == null) {
            return super.bindService(service, conn, flags);
        }
        Host.current.startServices();
        boolean bound = super.bindService(service, conn, flags);
        // Robolectric records a binding as a start too; the device does not.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return bound;
    }
}

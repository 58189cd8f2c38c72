/*
 * A phone's Context answers checkCallingPermission for the process of the IPC being handled and,
 * outside an IPC, always denies; Robolectric answers for the app itself. Registered for the start
 * and the tests in robolectric.properties.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PhoneContextImpl extends ShadowContextImpl {

    @Override
    @Implementation
    protected int checkCallingPermission(String permission) {
        int pid = Binder.getCallingPid();
        return pid == Process.myPid() ? PackageManager.PERMISSION_DENIED : checkPermission(permission, pid, Binder.getCallingUid());
    }
}

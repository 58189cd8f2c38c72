/*
 * What a phone's Context does and Robolectric's does not, registered for the start and the tests in
 * robolectric.properties: checkCallingPermission answers for the process of the IPC being handled
 * and, outside an IPC, always denies (Robolectric answers for the app itself); a broadcast that
 * names its component reaches that component alone (Robolectric also hands it to every receiver
 * whose filter takes its action).
 */
package cz.pelvara.marek.simplecalendar;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PhoneContextImpl extends ShadowContextImpl {

    @Override
    @Implementation
    protected int checkCallingPermission(String permission) {
        int pid = Binder.getCallingPid();
        return pid == Process.myPid() ? PackageManager.PERMISSION_DENIED : checkPermission(permission, pid, Binder.getCallingUid());
    }

    @Override
    @Implementation
    protected void sendBroadcast(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            super.sendBroadcast(intent);
            return;
        }
        // The receivers are chosen while the broadcast is sent, so only the named one is left
        // registered for that moment.
        List<ShadowApplication.Wrapper> receivers = reflector(Receivers.class,
                Shadow.extract(ShadowInstrumentation.getInstrumentation())).getRegisteredReceivers();
        List<ShadowApplication.Wrapper> all = new ArrayList<>(receivers);
        receivers.removeIf(receiver -> !receiver.broadcastReceiver.getClass().getName().equals(component.getClassName()));
        try {
            super.sendBroadcast(intent);
        } finally {
            receivers.clear();
            receivers.addAll(all);
        }
    }

    @ForType(ShadowInstrumentation.class)
    interface Receivers {
        @Accessor("registeredReceivers")
        List<ShadowApplication.Wrapper> getRegisteredReceivers();
    }
}

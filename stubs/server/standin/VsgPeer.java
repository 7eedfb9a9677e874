// Stand-in for another app on the device that uses the same VPN service (com.torbezo.vpn) and is logged
// in, for the VPN service's shared login; started with the stand-in by -Dstart.with=standin.VsgPeer.
// Its package (setting vsg.peer.package, default com.example.vsgpeer) runs CharonVpnService, logged in
// to the VSG gateway stand-in as vsg.peer.user / vsg.peer.password (lisi / 654321); the device lists
// that service among the running ones and hands a bind with the action vsg.peer.action
// (com.torbezo.vpn.AUTH_INFO) and that package the service's IAuthInfo. The device's package records
// sign the peer with vsg.peer.signer (hex; default 0a01, the key this app is signed with here). The service is a second
// instance of the service class in this process; close() logs it out (its session ends at the gateway).
package standin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import com.torbezo.vpn.logic.CharonVpnService;
import com.torbezo.vpn.logic.VSGService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.Closeable;
import java.util.Collections;

import nativestandin.Charon;

import static org.robolectric.Shadows.shadowOf;

public class VsgPeer implements Closeable {
    private final ServiceController<CharonVpnService> service;

    public VsgPeer(StandInServer server) throws Exception {
        String pkg = System.getProperty("vsg.peer.package", "com.example.vsgpeer");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a01")};
        PackageInfo peer = new PackageInfo();
        peer.packageName = pkg;
        peer.applicationInfo = new ApplicationInfo();
        peer.applicationInfo.packageName = pkg;
        peer.signatures = new Signature[]{new Signature(System.getProperty("vsg.peer.signer", "0a01"))};
        shadowOf(app.getPackageManager()).installPackage(peer);
        VSGService.getVersion(); // the service's SDK is first used on the main thread (its handler's), as in an app
        Intent login = new Intent()
                .putExtra(VSGService.KEY_GATEWAY, "vsg.gateway.example").putExtra(VSGService.KEY_PORT, "443")
                .putExtra(VSGService.KEY_ACCESSMODE, VSGService.AccessMode.MODENC)
                .putExtra(VSGService.KEY_AUTHTYPE, VSGService.AuthenticateType.USERNAME_PASSWORD)
                .putExtra(VSGService.KEY_USERNAME, System.getProperty("vsg.peer.user", "lisi"))
                .putExtra(VSGService.KEY_PASSWORD, System.getProperty("vsg.peer.password", "654321"));
        service = Robolectric.buildService(CharonVpnService.class, login).create().startCommand(0, 1);
        ComponentName name = new ComponentName(pkg, CharonVpnService.class.getName());
        Intent bind = new Intent(System.getProperty("vsg.peer.action", "com.torbezo.vpn.AUTH_INFO")).setPackage(pkg);
        // logged in before another app binds it, as on a device (a bind marks the service remote: a
        // connection thread that has not started yet would then never log in)
        for (int i = 0; i < 600 && Charon.isAuthSucceed(service.get()) == 0; i++) {
            Thread.sleep(50);
        }
        IBinder binder = service.get().onBind(bind);
        shadowOf(Looper.getMainLooper()).idle(); // its state notices are its own process's, before this app listens
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        running.process = pkg;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
    }

    @Override
    public void close() {
        service.withIntent(new Intent().putExtra(CharonVpnService.KEY_USERLOG_FLAG, "true")).startCommand(0, 2).destroy();
    }
}

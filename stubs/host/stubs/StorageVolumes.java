/*
 * Keeps a list of public volumes that the "mount" binder service's getVolumes returns, and sets
 * each volume's Environment state when it is added or its mount changes, broadcasting the media
 * intent on a change.
 */
package stubs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.DiskInfo;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the platform's storage service ("mount"), which Robolectric lacks:
 * StorageManager.getVolumes() answers the volumes given here, each a public volume on an SD card
 * or a USB disk, mounted or not, and Environment tells each volume's path in its state. As on the
 * platform, mounting or unmounting a volume sends the media broadcast for its path.
 */
public final class StorageVolumes {
    private static final List<VolumeInfo> VOLUMES = new ArrayList<>();

    private StorageVolumes() {
    }

    /** Publishes the service, with no volumes. */
    public static void install() {
        VOLUMES.clear();
        ShadowServiceManager.addBinderService("mount", IStorageManager.class, new IStorageManager.Default() {
            @Override
            public VolumeInfo[] getVolumes(int flags) {
                return VOLUMES.toArray(new VolumeInfo[0]);
            }
        });
    }

    /** Adds a public volume on an SD card (sd) or a USB disk, mounted or not. */
    public static VolumeInfo add(boolean sd, boolean mounted) {
        int n = VOLUMES.size() + 1;
        VolumeInfo vol = new VolumeInfo("public:8," + n, VolumeInfo.TYPE_PUBLIC,
                new DiskInfo("disk:8," + n, sd ? DiskInfo.FLAG_SD : DiskInfo.FLAG_USB), null);
        vol.path = "/storage/000" + n + "-0000";
        VOLUMES.add(vol);
        setState(vol, mounted);
        return vol;
    }

    /** Mounts or unmounts a volume and sends ACTION_MEDIA_MOUNTED or ACTION_MEDIA_UNMOUNTED. */
    public static void setMounted(Context context, VolumeInfo vol, boolean mounted) {
        setState(vol, mounted);
        context.sendBroadcast(new Intent(mounted ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_UNMOUNTED,
                Uri.fromFile(vol.getPath())));
    }

    private static void setState(VolumeInfo vol, boolean mounted) {
        vol.state = mounted ? VolumeInfo.STATE_MOUNTED : VolumeInfo.STATE_UNMOUNTED;
        ShadowEnvironment.setExternalStorageState(new File(vol.path), VolumeInfo.getEnvironmentForState(vol.state));
    }
}

/*
 * run appends a process to ShadowActivityManager's list and keeps its kB by pid in a static map.
 * killBackgroundProcesses removes the package's processes other than the caller's own and adds
 * their kB, as bytes, to the available memory read from getMemoryInfo.
 */
package stubs;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Debug;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host stand-in: the platform's process and memory side of ActivityManager, a Robolectric shadow
 * (given in src/test/resources/robolectric.properties). Robolectric's own answers null to
 * getProcessMemoryInfo and only notes the last package killed. Here each running process (the list
 * ShadowActivityManager keeps) holds the private memory given by run(); getProcessMemoryInfo
 * reports it, and killBackgroundProcesses ends the package's processes, their memory becoming
 * available in getMemoryInfo; the caller's own process, in the foreground, keeps running.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {
    private static final Map<Integer, Integer> PRIVATE_KB = new ConcurrentHashMap<>();

    /** Forgets every process's memory; TestHost.setUp calls it, as Robolectric resets only its own shadows. */
    public static void clear() {
        PRIVATE_KB.clear();
    }

    /** Starts a process of package name, pid, holding privateKb kB of private memory. */
    public void run(String name, int pid, int privateKb) {
        List<RunningAppProcessInfo> processes = running();
        processes.add(new RunningAppProcessInfo(name, pid, new String[] {name}));
        setProcesses(processes);
        PRIVATE_KB.put(pid, privateKb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Only otherPrivateDirty is filled, unlike the platform, which also fills the other
            // memory counts.
            infos[i].otherPrivateDirty = PRIVATE_KB.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        List<RunningAppProcessInfo> left = new ArrayList<>();
        long freed = 0;
        for (RunningAppProcessInfo p : running()) {
            if (p.pid != Process.myPid() && Arrays.asList(p.pkgList).contains(packageName)) {
                Integer kb = PRIVATE_KB.remove(p.pid);
                freed += kb == null ? 0 : kb * 1024L;
            } else {
                left.add(p);
            }
        }
        setProcesses(left);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        getMemoryInfo(memory);
        memory.availMem += freed;
        setMemoryInfo(memory);
    }

    /** The running processes; ShadowActivityManager answers null for none, as the platform does. */
    private List<RunningAppProcessInfo> running() {
        List<RunningAppProcessInfo> processes = getRunningAppProcesses();
        return processes == null ? new ArrayList<>() : new ArrayList<>(processes);
    }
}

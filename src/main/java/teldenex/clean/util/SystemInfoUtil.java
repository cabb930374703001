/*
 * Queries ActivityManager for free system memory and for the running processes. Each process
 * becomes a TaskInfo with its label, icon, user or system flag, pid and private dirty memory.
 * Processes are matched to apps by treating the process name as a package name.
 */
package teldenex.clean.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import teldenex.clean.activity.R;
import teldenex.clean.model.TaskInfo;

/**
 * 用于获取内存、进程等系统信息的工具类
 */
public final class SystemInfoUtil {
    /**
     * 获取可用内存
     */
    public static long getAvailMemory(Context ctx){
        ActivityManager am = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, while the per-process memory below is in kilobytes.
        return mi.availMem;
    }
    /**
     * 获取正在运行的进程信息
     */
    public static List getRunningProcesses(Context ctx) {
        List infos = new ArrayList();
        PackageManager pm = ctx.getPackageManager();
        ActivityManager am = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
        //获取正在运行的进程,集合中的每个元素都代表了一个进程
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        for(ActivityManager.RunningAppProcessInfo p : processes){
            TaskInfo info = new TaskInfo();
            String processName = p.processName;
            info.setPackageName(processName);
            try {
                //根据进程的名字来获取包或者应用程序的信息
                ApplicationInfo appInfo = pm.getApplicationInfo(processName, 0);
                Drawable icon = appInfo.loadIcon(pm);
                String appName = appInfo.loadLabel(pm).toString();
                if(icon==null){
                    // 默认图标
                    icon = ctx.getResources().getDrawable(R.drawable.ic_default_task);
                }
                info.setIcon(icon);
                info.setName(appName);
                //非系统应用或已更新的系统应用视为用户应用
                if(((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) ||
                        (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                    info.setUserTask(true);
                }else{
                    info.setUserTask(false);
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                info.setName(processName);
            }
            //p.pid 传递一个pid（进程id),返回这个进程,这个进程占用的内存大小
            int pids[] = new int[1];
            pids[0] = p.pid;
            // One pid goes in and one MemoryInfo comes out, so index 0 is this process.
            // getTotalPrivateDirty reports kilobytes.
            android.os.Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(pids);
            //getTotalPrivateDirty 返回一个近似的内存值
            long memory = mi[0].getTotalPrivateDirty();
            info.setPid(p.pid);
            info.setMemory(memory);
            infos.add(info);
        }
        return infos;
    }
}

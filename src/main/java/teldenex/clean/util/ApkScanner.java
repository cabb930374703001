/*
 * Recursively walks a file or directory tree and collects every visible .apk file that the package
 * manager can parse as an archive, storing each one as a JunkFile with its absolute path and file
 * name. Results accumulate in one list per instance that is never cleared, so a second call on the
 * same scanner returns the earlier finds plus the new ones.
 */
package teldenex.clean.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import teldenex.clean.model.JunkFile;

/**
 * 用于扫描apk文件
 */
public final class ApkScanner {
    /**
     * Shared by all the recursive calls, and each call returns this same list.
     */
    private List apps = new ArrayList();
    private Context context;

    public ApkScanner(Context context) {
        this.context = context;
    }

    /**
     * @param path 扫描路径
     * @return List 其中的元素是JunkFile对象实例。
     */
    public final List findApkFiles(File path){
        // A hidden file goes to the else branch, where listFiles returns null for a file, so it is
        // skipped; hidden directories are still descended into. The extension check ignores case,
        // so "Game.APK" also matches.
        if (path.isFile() && path.isHidden() == false) {
            String name=path.getName();
            JunkFile junkInfo = new JunkFile();
            if(name.toLowerCase().endsWith(".apk")){
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(path.getAbsolutePath(),
                        PackageManager.GET_ACTIVITIES);
                if(packageInfo != null){
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    junkInfo.setPath(path.getAbsolutePath());
                    junkInfo.setName(name);
                    apps.add(junkInfo);
                }
            }
        }else{
            File listfile[] = path.listFiles();
            if(listfile != null && listfile.length>0){
                for (File file : listfile) {
                    findApkFiles(file);
                }
            }
        }
        return apps;
    }
}

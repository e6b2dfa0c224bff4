/*
 * Installs MultiDex on VMs without built-in support, then sets up shared and per-process state
 * when the app starts. Every process gets an uncaught-exception handler and a random "anr_uuid",
 * which is stored once in the device-protected "Global" preferences. The package process and the
 * ":main" and ":KeeperService" processes start a preference sync thread. Only the package process
 * creates the root event manager, prepares the WebView lock file, loads startup state, runs
 * first-launch setup and, below SDK 30, starts a storage thread. Other processes on SDK 28+ get a
 * WebView data directory suffix taken from their name's hash.
 */
package evveto.runningapp.runningtracker;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import dalvik.system.ZipPathValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Random;

import unnamed.AppFeatures;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.AnrHandler;
import unnamed.EarlyInit;
import unnamed.EventConfig;
import unnamed.GlobalCallbacks;
import unnamed.LaunchHelper;
import unnamed.LegacyStorageHelper;
import unnamed.MultiDexInstaller;
import unnamed.PrefsSyncManager;
import unnamed.ProcessInfo;
import unnamed.RootEventManager;
import unnamed.StartupLoader;
import unnamed.StepUtils;
import unnamed.StorageInitTask;
import unnamed.StringDecoder;
import unnamed.SyncTask;
import unnamed.UserStateStore;

//
// 自定义的Application
//

public abstract class BaseApp extends Application {

    // Recreates the lock file when another process holds it or it cannot be opened
    public static void prepareLockFile(BaseApp baseApp, String suffix) {
        // The suffix is appended directly to the data directory path with no separator between
        // them.
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(baseApp.getDataDir().getAbsolutePath());
        pathBuilder.append("");
        String path = pathBuilder.toString() + suffix + "";
        File file = new File(path);
        // Only an existing file is probed; a missing file is left missing and nothing is created.
        if (file.exists()) {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                 FileChannel channel = randomAccessFile.getChannel()) {
                // tryLock returns null when another process holds an overlapping lock. A lock that
                // succeeds is released at once, because this is only a probe. When the lock is
                // held elsewhere, the file is deleted and recreated empty.
                FileLock tryLock = channel.tryLock();
                if (tryLock != null) {
                    tryLock.close();
                } else if (file.delete()) {
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable t) {
                // Any failure to open or lock the file also leads to delete and recreate. This
                // includes OverlappingFileLockException, which is thrown when this process already
                // holds the lock.
                t.printStackTrace();
                if (file.exists() && file.delete()) {
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static String getProcessName() {
        // From API 28 the platform name is used. Before that, the first line of
        // /proc/<pid>/cmdline is read, and trim also strips its trailing NUL padding, since NUL is
        // below U+0020. Any read error returns null.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/cmdline")));
            String trim = bufferedReader.readLine().trim();
            bufferedReader.close();
            return trim;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int mzNightModeUseOf() {
        return 0;
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Log.i("MultiDex", "Installing application");
        if (MultiDexInstaller.vmMultidexCapable) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
            return;
        }
        try {
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = getApplicationInfo();
            } catch (RuntimeException e) {
                Log.w("MultiDex",
                        "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                        e);
                applicationInfo = null;
            }
            if (applicationInfo == null) {
                Log.i("MultiDex",
                        "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                return;
            }
            // The dex files are taken from the installed APK path, and the app's data directory is
            // passed alongside it.
            MultiDexInstaller.install(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir));
        } catch (Exception e) {
            Log.e("MultiDex", "MultiDex installation failure", e);
            throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
        }
        Log.i("MultiDex", "install done");
    }

    @Override
    public final void onCreate() {
        boolean endsWithMain;
        boolean endsWithKeeper;
        Context context = this;
        super.onCreate();
        //
        // 每个进程共用的配置
        //

        AnrHandler crashHandler = new AnrHandler(this);
        // A missing key reads as "", so the id is only written on the first run. After that it
        // stays the same across launches.
        if (StepUtils.getDeviceProtectedContext(this, "Global").getSharedPreferences("Global", 0).getString("anr_uuid", "").equals("")) {
            // A random long in decimal form, possibly negative, such as "-4821".
            String uuid = "" + new Random().nextLong();
            StepUtils.getDeviceProtectedContext(this, "Global").getSharedPreferences("Global", 0).edit().putString("anr_uuid", uuid).apply();
        }
        // Installed for every process before any process-specific setup, so crashes during that
        // setup are handled too.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        //
        // 每个进程的特有配置
        //
        String processName = getProcessName();
        // Only the exact package name marks the main process. Any other name, including null, is
        // stored in subProcessName.
        boolean equals = "evveto.runningapp.runningtracker".equals(processName);
        ProcessInfo.subProcessName = equals ? null : processName;
        // A null name matches neither suffix, so such a process skips the sync thread below.
        if (processName != null) {
            endsWithMain = processName.endsWith(":main");
            endsWithKeeper = processName.endsWith(":KeeperService");
        } else {
            endsWithMain = false;
            endsWithKeeper = false;
        }
        // Sync runs in only these three processes. A thread that fails to start is logged and
        // startup continues.
        if (equals || endsWithMain || endsWithKeeper) {
            PrefsSyncManager syncManager = PrefsSyncManager.getInstance();
            try {
                new Thread(new SyncTask(21, syncManager, this)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (equals) {
            RootEventManager.instance = new RootEventManager(new EventConfig(1));
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 34) {
                // From SDK 34 the process-wide zip path validation callback is cleared.
                ZipPathValidator.clearCallback();
            }
            if (sdkInt >= 28) {
                try {
                    String currentProcessName = getProcessName();
                    boolean isPackageProcess = TextUtils.equals(getPackageName(), currentProcessName);
                    String str = "";
                    // When the process name differs from the package name, that name becomes the
                    // WebView suffix and the lock file suffix is "_" plus the name. An empty name
                    // falls back to the package name.
                    if (!isPackageProcess) {
                        if (TextUtils.isEmpty(currentProcessName)) {
                            currentProcessName = getPackageName();
                        }
                        WebView.setDataDirectorySuffix(currentProcessName);
                        str = "_" + currentProcessName;
                    }
                    // Runs after the suffix is chosen, so the lock file matches the WebView data
                    // directory picked here. Errors are logged only.
                    prepareLockFile(this, str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int earlyInitFlag = EarlyInit.flag;
            // Marked ready before the startup load and first-launch setup below.
            AppFeatures.getInstance().ready = true;
            boolean needsInit = false;
            try {
                // First-launch setup is needed when the stored time is -1 or the status is 0. If
                // reading the state throws, setup is skipped.
                if (UserStateStore.getInstance().getState().time == -1 || UserStateStore.getInstance().getState().status == 0) {
                    needsInit = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            StartupLoader.load();
            // First-launch setup runs only after StartupLoader.load has finished.
            if (needsInit) {
                LaunchHelper.initFirstLaunch(this);
            }
            if (!isDeviceProtectedStorage()) {
                // The storage task below gets a device-protected storage context, whichever
                // storage this Application uses.
                context = createDeviceProtectedStorageContext();
            }
            LegacyStorageHelper storageHelper;
            // Lazy singleton built under the class lock. enabled is set only when the instance is
            // created here.
            synchronized (LegacyStorageHelper.class) {
                if (LegacyStorageHelper.instance == null) {
                    LegacyStorageHelper helper = new LegacyStorageHelper();
                    helper.enabled = true;
                    LegacyStorageHelper.instance = helper;
                }
                storageHelper = LegacyStorageHelper.instance;
            }
            // -1 means the cached SDK level has not been set yet.
            if (-1 == AppUtils.sdkInt) {
                AppUtils.sdkInt = Build.VERSION.SDK_INT;
            }
            // The legacy storage thread is started only below SDK 30.
            if (AppUtils.sdkInt < 30) {
                AppLog.debug(LegacyStorageHelper.TAG, StringDecoder.decode("", ""));
                new Thread(new StorageInitTask(7, storageHelper, context, false), StringDecoder.decode("", "")).start();
            }
            // Gives the shared callbacks a handler that posts to the main thread.
            GlobalCallbacks.getInstance().handler = new Handler(Looper.getMainLooper());
        } else if (Build.VERSION.SDK_INT >= 28) {
            // String.valueOf turns a null name into "null", so every secondary process still gets
            // a suffix. A process named "x" gets suffix "120".
            WebView.setDataDirectorySuffix("" + String.valueOf(processName).hashCode());
        }
    }
}

/*
 * Keeps a process-wide stack of activities held only through weak references, so the stack never
 * keeps a destroyed screen alive. Pushing moves an activity to the top, and the top query walks
 * down past collected or finishing entries, so callers get the newest live screen for showing
 * prompts.
 */
package com.pelviza.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 界面栈,栈顶界面用于弹出提示
 */
public class LocalActivityMgr {

    private static final LocalActivityMgr instance = new LocalActivityMgr();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static LocalActivityMgr getInstance() {
        return instance;
    }

    // 放到栈顶,已在栈中的先移除
    public synchronized void pushActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // The same pass also drops references the garbage collector has already cleared, so
            // dead entries do not pile up in the list.
            if (a == null || a == activity) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    // 最上面未结束的界面,没有时为 null
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }
}

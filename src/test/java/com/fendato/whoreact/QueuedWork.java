package com.fendato.whoreact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support (installed for every test by robolectric.properties): keeps the work that the app hands to its
 * JobIntentServices (uploads of posts, comments and messages), which Robolectric's job scheduler drops, so that a test
 * can run it as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> queued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queued) {
            queued.add(new Object[]{job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** Runs the queued work in order, each on a new instance of its service, then idles the main looper. */
    @SuppressWarnings("unchecked")
    public static int runAll() {
        int ran = 0;
        while (true) {
            Object[] next;
            synchronized (queued) {
                if (queued.isEmpty()) return ran;
                next = queued.remove(0);
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName((String) next[0]);
                Service service = Robolectric.buildService(type).create().get();
                Method work = type.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(service, (Intent) next[1]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            ran++;
        }
    }

    /** Drops work left from an earlier test. */
    public static void clear() {
        synchronized (queued) {
            queued.clear();
        }
    }
}

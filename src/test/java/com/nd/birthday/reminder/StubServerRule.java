package com.nd.birthday.reminder;

import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.Utils;
import com.nd.rj.common.login.NdLoginplatform;

import java.lang.reflect.Field;
import java.util.concurrent.PriorityBlockingQueue;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * Starts the stub server (stubs/server) on a free port and points the app at it through the
 * reminder.server property; signs out and empties the in-memory reminders before and after, as
 * those live in singletons that outlast a test.
 */
public class StubServerRule extends ExternalResource {
    private final String[] mOptions;
    private String mPrevious;
    public StubServer server;

    public StubServerRule(String... options) {
        mOptions = options;
    }

    @Override
    protected void before() throws Throwable {
        signOut();
        server = StubServer.start(0, mOptions);
        mPrevious = System.setProperty("reminder.server", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.setProperty("reminder.server", mPrevious);
        signOut();
    }

    /** What a new process of the app starts with: no one signed in, no reminders in memory. */
    public static void signOut() {
        DataController.getInstance().setUserInfo(null);
        DataController.getInstance().setExitFlag(false);
        DataController.getInstance().setRemindQueue(new PriorityBlockingQueue<RemindInfo>(10, Utils.sRemindInfoCmp));
        try {
            Field user = NdLoginplatform.class.getDeclaredField("mCurrentUser");
            user.setAccessible(true);
            user.set(NdLoginplatform.getInstance(0), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

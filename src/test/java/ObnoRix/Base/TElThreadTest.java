/*
 * Checks how TElThread starts, stops and frees itself, using Poller, which counts loop rounds
 * until getTerminated turns true. The first test shows that a thread created suspended does
 * nothing until resume, and that Free both terminates the thread and waits for it. The second
 * shows that with setFreeOnTerminate, terminate leads the thread to call Destroy on its own.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TElThreadTest {

    // polls getTerminated as the library's threads do
    static class Poller extends TElThread {
        /**
         * Counted down when execute starts, so the test can wait until the worker is actually
         * running.
         */
        final CountDownLatch running = new CountDownLatch(1);
        /**
         * Kept volatile so the test thread sees the worker's increments; only the worker writes
         * it.
         */
        volatile int rounds;
        volatile boolean freed;

        Poller() {
            // true creates the thread suspended, which the first test confirms by waiting 100 ms
            // in vain.
            super(true);
        }

        @Override
        protected void execute() {
            running.countDown();
            while (!getTerminated())
                rounds++;
        }

        @Override
        public void Destroy() {
            super.Destroy();
            // Set after super.Destroy returns, so freed becomes true only once the base cleanup
            // has finished.
            freed = true;
        }
    }

    @Test
    public void aSuspendedThreadRunsOnResumeAndDestroyStopsAndWaitsForIt() throws Exception {
        Poller t = new Poller();
        assertFalse(t.running.await(100, TimeUnit.MILLISECONDS));
        t.resume();
        assertTrue(t.running.await(5, TimeUnit.SECONDS));
        t.Free();
        assertTrue(t.getTerminated());
        // Reading rounds twice, 20 ms apart, and finding the same value shows the loop has
        // stopped.
        int rounds = t.rounds;
        Thread.sleep(20);
        assertEquals(rounds, t.rounds); // the thread has ended
    }

    @Test
    public void withFreeOnTerminateTheThreadFreesItself() throws Exception {
        Poller t = new Poller();
        t.setFreeOnTerminate(true);
        t.resume();
        assertTrue(t.running.await(5, TimeUnit.SECONDS));
        t.terminate();
        // Polls up to 500 times at 10 ms intervals, about 5 seconds, for Destroy to run on the
        // worker.
        for (int i = 0; i < 500 && !t.freed; i++)
            Thread.sleep(10);
        assertTrue(t.freed);
    }
}

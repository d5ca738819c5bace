package com.bradanor.velocityweather.GroundOverlays.WebApi;

/**
 * ThreadControl provides basic pause and stop type functionality.  The
 * object has two internal boolean flags (stopped and paused) that guide
 * the flow of a thread, which we will call the slave thread.  In short,
 * any number of "controlling" threads can arbitrarily pause or stop some
 * slave thread. Furthermore, when the slave thread is ready to do some
 * work it should call the {@link Util$ThreadControl#sleep(int)} method to
 * determine if it is ok to proceed -- this method will block until this
 * controller thread has either unpaused the slave thread or stopped it;
 * the return value of this method indicates whether the slave thread should
 * continue. The usage of this mechanism is simple:
 * <p>
 * In the controlling thread(s):
 * <p>
 * 1) On a controlling thread stop: <br>
 *
 * <code>controller.stop();</code>
 * <p>
 * 2) The controller starts in the paused state (the flags are initialized
 * to stopped=false and paused=true), so unpause it to let the slave thread
 * run: <br>
 *
 * <code>controller.unpause();</code>
 * <p>
 * In the controlled thread:
 * <p>
 * 1) Loop until the slave thread should stop. <br>
 *
 * <code>while (controller.sleep(0)) {</code>
 * <p>
 * OR more usefully:
 * <p>
 * 2) Sleep some number of milliseconds between iterations. <br>
 *
 * <code>while (controller.sleep(120)) {</code>
 *
 * <p>
 * Analysis of <code>sleep(0)</code>:
 *
 * <p>
 * <table border="1">
 * <tr>
 * <td>stopped</td>
 * <td>paused</td>
 * <td>Result</td>
 * </tr>
 * <tr>
 * <td><code>false</code></td>
 * <td><code>true</code></td>
 * <td>Wait until paused is false or stopped</td>
 * </tr>
 * <tr>
 * <td><code>false</code></td>
 * <td><code>false</code></td>
 * <td>Return right away</td>
 * </tr>
 * <tr>
 * <td><code>true</code></td>
 * <td><code>true</code></td>
 * <td>Return right away</td>
 * </tr>
 * <tr>
 * <td><code>true</code></td>
 * <td><code>false</code></td>
 * <td>Return right away</td>
 * </tr>
 * </table>
 *
 * <p>
 * Additionally, the return value of the <code>sleep()</code> method informs
 * the user when they should continue/stop whatever work they are doing.
 */
public class Util$ThreadControl {
    /**
     * Both flags are only touched inside synchronized methods, which also own the monitor for wait
     * and notifyAll.
     */
    boolean stopped = false;
    boolean paused = true;

    /**
     * Force the thread to wait the specified number of milliseconds, then
     * keep waiting while paused. This method will return earlier if anyone
     * stops the controller.
     *
     * @param v delay in milliseconds.
     * @return true if the thread should continue, false if it was stopped
     * or interrupted.
     */
    public synchronized boolean sleep(int v) {
        // A stopped controller returns at once and never waits.
        if (stopped) {
            return false;
        }

        try {
            // May end early when stop or unpause calls notifyAll; the paused loop below still
            // applies.
            if (v != 0) {
                wait(v);
            }

            // Loops to absorb spurious wakeups and notifications that leave the controller paused.
            while (paused && !stopped) {
                wait();
            }

            return !stopped;
        } catch (InterruptedException e) {
        }

        // An interrupt ends the wait and reports false, like a stop; wait clears the interrupted
        // status when it throws.
        return false;
    }

    /**
     * Stop the thread. Note that this method will terminate any remaining
     * in an outstanding <code>sleep</code> call.
     */
    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    /**
     * Pause the thread. This will cause the slave thread to block on its
     * next call to the <code>sleep</code> method.
     */
    public synchronized void pause() {
        // No notify is needed: a waiting thread only needs waking when it may proceed, and a
        // running one sees the flag on its next sleep.
        paused = true;
    }

    /**
     * When the thread already is paused, this method will snap it out of
     * that state.
     */
    public synchronized void unpause() {
        // Notifies only on a real change, so repeated calls wake nobody.
        if (paused) {
            paused = false;
            notifyAll();
        }
    }

    /**
     * @return <code>true</code> if the thread has stopped, otherwise
     * <code>false</code>.
     */
    public synchronized boolean isStopped() {
        return stopped;
    }
}

package com.bradanor.webapi;

public class Util$ThreadControl
{
    boolean stopped = false;
    /**
     * Starts paused, so sleep blocks until unpause or stop.
     */
    boolean paused = true;
    
    /**
     * Waits up to duration ms (notifyAll can end this early), then blocks while paused. Returns
     * false once stopped or interrupted; an interrupt is swallowed.
     */
    public synchronized boolean sleep(int duration)
    {
        if (stopped)
            return false;
                
        try {
            if (duration != 0)
                wait(duration);
            
            while (paused && !stopped)
                wait();

            return !stopped;
        }
        catch (InterruptedException e) { }
        
        return false;            
    }
    
    public synchronized void stop()
    {
        stopped = true;
        notifyAll();
    }

    public synchronized void pause()
    {
        paused = true;
    }

    public synchronized void unpause()
    {
        if (paused) {
            paused = false;
            notifyAll();
        }
    }

    public boolean isStopped()
    {
        // This goes through sleep(0), so it blocks while paused.
        return !sleep(0);
    }    
}

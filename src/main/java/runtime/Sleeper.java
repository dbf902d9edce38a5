package runtime;

/**
 * This class contains state required for a sleeping thread that can be woken
 * up early.
 */
public class Sleeper {
    protected Thread theSleeper;

    protected int naptime;

    //Constructors
    public Sleeper(int interval) {
        naptime = interval;
        theSleeper = null; //None sleeping.
    } //Sleeper(int)

    //Sleeping methods
    /**
     * Places the current thread in sleep, unless it is already asleep.
     */
    public synchronized void sleep() {
        // While one thread is napping, a second caller returns at once without sleeping.
        if (theSleeper == null) {
            theSleeper = Thread.currentThread();
            // A naptime of 0 or less returns without waiting.
            try {
                // Waiting releases the lock so that awake() can interrupt.
                if (naptime > 0)
                    wait(naptime);
            }
            catch (InterruptedException e) {
            } //interrupted
            theSleeper = null; //No one sleeping
        }
    } // sleep()

    /**
     * Wakes up any sleeping thread.
     */
    public synchronized void awake() {
        // Both methods are synchronized and wait releases the lock, so this interrupt can only
        // land while the sleeper is inside wait. sleep's catch absorbs it.
        if (theSleeper != null)
            theSleeper.interrupt();
    } // awake()
} //class Sleeper

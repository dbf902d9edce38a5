package runtime;

/**
 * This class provides a very simple integer queue with a fixed-size circular
 * array implementation. It is not intended to be used as a "general-purpose"
 * queue.
 */
public class SimpleIntegerQueue {
    protected static final int DEFAULT_CAPACITY = 32;

    //The queue
    protected int[] queue;

    protected int head;

    protected int tail;

    protected int capacity;

    //Constructors
    /**
     * Creates a queue with default capacity.
     */
    public SimpleIntegerQueue() {
        this(DEFAULT_CAPACITY);
    } //SimpleIntegerQueue()

    /**
     * Creates a queue with the given capacity.
     * 
     * @param cap The capacity.
     */
    public SimpleIntegerQueue(int cap) {
        // One slot always stays unused so a full queue can be told apart from an empty one.
        // Capacity 32 holds at most 31 items.
        queue = new int[cap];
        head = 0;
        tail = 0;
        capacity = cap;
    } //SimpleIntegerQueue(int)

    //Queue operators
    /**
     * Test for no remaining items to read.
     * 
     * @return True if the queue is empty.
     */
    public boolean isEmpty() {
        return head == tail;
    } //isEmpty()

    /**
     * Test whether the queue has no room for additional items.
     * 
     * @return True if it is full.
     */
    public boolean isFull() {
        // Example: with capacity 32, head 0 and tail 31, the queue is full.
        return ((tail + 1) % capacity == head);
    } //isFull()

    /**
     * Inserts an integer into the queue, unless it is full, and notifies any
     * processes waiting for input.
     */
    public synchronized void enqueue(int e) {
        // When the queue is full, the item is silently dropped.
        if (!isFull()) {
            queue[tail] = e;
            tail = (tail + 1) % capacity;
            // This wakes one thread blocked in dequeue.
            notify(); //Wake up sleepers.
        }
    } //enqueue(int)
    
    /**
     * Does the opposite of enqueue.
     */
    public synchronized void unenqueue() {
        if (!isEmpty()) {
            // This removes the most recently enqueued item. Adding capacity keeps the index
            // non-negative when tail is 0, since 0 goes to 31.
            tail = (tail - 1 + capacity) % capacity;
        }
    } //unenqueue()

    /**
     * Dequeues the next item, blocking if there are no items in the queue.
     * 
     * @return The next item.
     */
    public synchronized int dequeue() {
        // The emptiness test is repeated after every wake-up. Interrupts are swallowed and the
        // wait continues.
        while (isEmpty()) {
            try {
                wait();
            }
            catch (InterruptedException e) {
            }
        }
        //Got the integer. Store it and roll to next position.
        int r = queue[head];
        head = ((head + 1) % capacity);
        return r;
    } //dequeue()

}

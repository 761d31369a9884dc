/*
 * Runs a fixed-rate game loop on a KeyboardScreen. startLoop starts a thread that executes run,
 * and each frame run calls update, asks for a redraw of the whole area and waits out the rest of
 * frameDelay. Subclasses supply update and drawFrame. stopLoop ends the loop by clearing thread,
 * which run compares with its own thread on every pass.
 */
package unnamed;

public abstract class FrameLoop 
    extends KeyboardScreen
    implements Runnable {

    /**
     * Target frame period in milliseconds, shared by every loop because it is static; with 50, a
     * frame whose work takes 12 ms then waits 38 ms.
     */
    public static int frameDelay = 50;
    private volatile Thread thread = null;

    int screenWidth;
    int screenHeight;
    
    public FrameLoop() {
        setActive( true );
        screenWidth = getWidth();
        screenHeight = getHeight();
    }
    
    public synchronized void startLoop() {
        thread = new Thread(this);
        thread.start();
    }
    
    @Override
    public void onKeyDown(int keyCode) {
    }
    
    @Override
    public void draw( Graphics g ) {
        try {
            drawFrame( g );       
        } catch( Exception e ) {
        } 
    }
    
    public synchronized void stopLoop() {
        this.thread = null;
    }    

    public abstract void drawFrame( Graphics g );
    public abstract void update();
    
    @Override
    public void run() {
        long tbegin;
        
        Thread currentThread = Thread.currentThread();
        
        try {
            // A second startLoop replaces thread, so the earlier loop exits at its next check and
            // only the newest one keeps running.
            while( currentThread == thread ) {
                tbegin = System.currentTimeMillis();
                
                update();

                invalidateRegion(0, 0, getWidth(), getHeight());
                                
                long elapsed = System.currentTimeMillis() - tbegin;                
                
                if( elapsed < frameDelay ) {
                    synchronized ( this ) { 
                       // wait releases the monitor so startLoop and stopLoop can run meanwhile;
                       // stopLoop does not notify, so the loop ends after at most one frameDelay.
                       this.wait( frameDelay - elapsed );
                    }
                }
                
            }
           
        } catch( InterruptedException ignored ) { }
        
    }   
}

/*
 * Base for the polling threads: runner holds the thread while it should keep looping, startThread
 * starts it once, stopThread clears runner and interrupts it, and sleepByFault waits longer after
 * a failure.
 */
package cz.dratemex.ihcta.threads;

public class BasicThread extends Thread{
	protected volatile Thread runner;
	protected boolean fault;
	
	
	public synchronized void  valueChanged(Object o){
		
	}
	
	protected synchronized void startThread() {
		if (runner == null) {
			runner = this;
			start();
		}
	}
	public synchronized void stopThread() {
		if (runner != null) {
			Thread moribund = runner;
			runner = null;
			moribund.interrupt();	
		}
	}
	
	protected void sleepByFault(boolean fault, long sleepInterval) {
		try {
			// A fault multiplies the wait by 50, so 300 ms becomes 15 s.
			Thread.sleep((fault)? sleepInterval*50 : sleepInterval);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Holds two flags, busy and waiting, behind synchronized getters and same-named setters, so
 * threads sharing one instance see each other's latest writes.
 */
package cm.samlac.camerbroker.utils;

public class DataSignal {
	
	protected boolean busy = false;
	
	protected boolean waiting = false;
	
	public synchronized boolean isBusy() {
		return busy;
	}

	public synchronized void isBusy(boolean busy) {
		this.busy = busy;
	}

	public synchronized boolean isWaiting() {
		return waiting;
	}

	public synchronized void isWaiting(boolean waiting) {
		this.waiting = waiting;
	}

}

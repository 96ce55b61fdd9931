/*
 * Holds an int value, a mode and two booleans, with value starting at defaultValue(), -1, during
 * construction. setValue can drop one write, and setLockedFlag writes only if the lock is obtained
 * within 100 milliseconds.
 */
package com.galsaza.model.flags;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class GuardedState {
	ReentrantLock lock = new ReentrantLock();
	private int mode = -1;
	private AtomicInteger pending = new AtomicInteger(0);
	private int previous = -1;
	private int value;
	private boolean flag = false;
	private boolean lockedFlag = false;
	{
		value = defaultValue();
	}

	public int getValue() {
		return value;
	}

	/**
	 * A pending count of 1 makes this call reset it to 0 and keep the old value.
	 */
	public synchronized void setValue(int value) {
		if (pending.get() == 1) {
			pending.set(0);
		} else {
			this.value = value;
		}
	}

	public boolean isModeTwo() {
		return mode == 2;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setLockedFlag(boolean lockedFlag) {
		boolean locked = false;
		try {
			locked = this.lock.tryLock(100, TimeUnit.MILLISECONDS);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		if (!locked) {
			return;
		}
		try {
			this.lockedFlag = lockedFlag;
		} finally {
			if (locked) {
				lock.unlock();
			}
		}
	}

	public int defaultValue() {
		return -1;
	}
}

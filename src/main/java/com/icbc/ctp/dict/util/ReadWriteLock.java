/*
 * Coordinates many readers or one writer with wait/notifyAll on this object. Callers must pair
 * each lock call with its unlock.
 */
package com.icbc.ctp.dict.util;

/**
 *  @describe :DICT管理器内部Lock
 *           
 */
public class ReadWriteLock {
	private int readingReader;
	private int writingWriter = 0;
	private int waitingWriter = 0;
	private boolean tendWrite = false;

	public synchronized void lockReader() {
		// After any reader unlocks, tendWrite holds back new readers while writers wait, and a
		// writer's unlock lets readers through again.
		while (writingWriter > 0 || (tendWrite && (waitingWriter > 0))) {
			try {
				wait();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		readingReader++;
	}

	public synchronized void lockWriter() {
		waitingWriter++;
		try {
			while (readingReader > 0 || writingWriter > 0) {
				try {
					wait();
				}
				catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		finally {
			waitingWriter--;
		}
		writingWriter++;
	}

	public synchronized void unlockReader() {
		readingReader--;
		tendWrite = true;
		notifyAll();
	}

	public synchronized void unlockWriter() {
		writingWriter--;
		tendWrite = false;
		notifyAll();
	}
}

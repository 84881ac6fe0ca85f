/*
 * Lets several threads share one first-in first-out list: each call holds the backing list's lock
 * for just that operation, so a value added on one thread is seen whole by a poll on another.
 */
package com.selvevo.VideoOffice.Network;

import java.util.LinkedList;
import java.util.Queue;

// Synchronized queue wrapper; every operation swallows exceptions and returns a default value.
public class CircularQueue<E> {
    /**
     * Also the lock object for every method; it is never reassigned, so all calls contend on the
     * same monitor.
     */
    private Queue<E> mElements = new LinkedList<>();

	public CircularQueue() {
    } 

    public CircularQueue(int maxSize) {
    }

    public boolean add(E data)  {	 
    	boolean nResult = false;
    	
		try {
			synchronized (mElements) {	    		    
            	nResult = this.mElements.add(data);
	        }
		} catch (Exception e) {
		}
      	
        return nResult;
    }
 
    public void clear() {
		try {
			synchronized(mElements) {
	            this.mElements.clear();
	        }
		} catch(Exception e) {
		}
    }

    public boolean offer(E data) {
    	boolean nResult = false;
    	
		try {
			synchronized (mElements) {
	        	nResult = this.mElements.offer(data);
	        }
		} catch (Exception e) {
		}
 			
        return nResult;
    }

    public E peek() {
    	// Null comes back both for an empty queue and for a caught exception.
    	Object Result = null;

		try {
			synchronized (mElements) {
	        	Result = this.mElements.peek();
	        }
		} catch (Exception e) {
		}
		
        return (E) Result;
    }

    public E poll() {
    	Object Result = null;
		try {
			synchronized (mElements) {
	        	Result = this.mElements.poll();
	        }
		} catch (Exception e) {
		}
		
        return (E) Result;
    }

    public int size() {
    	int nResult = 0;
    	
		try {
	        synchronized (mElements) {
	            nResult = this.mElements.size();
	        }
		} catch(Exception e) {
		}
      	
        return nResult;
    }
}

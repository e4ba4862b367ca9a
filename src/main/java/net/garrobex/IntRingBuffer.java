/*
 * Stores ints in a fixed 100-slot array, overwriting the oldest once the write index wraps.
 */
package net.garrobex;

public class IntRingBuffer {
	
	private int buffer[];
	private final int capacity = 100;
	
	private int head;
	
	public IntRingBuffer(){
		buffer = new int[capacity];
	}
	
	public void push(int val){
		buffer[head++] = val;
		
		if( head == capacity) head = 0;
	}

}

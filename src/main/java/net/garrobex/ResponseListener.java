/*
 * Subclasses must implement send; by default onData ignores incoming bytes.
 */
package net.garrobex;

public abstract class ResponseListener {
    public abstract void send(Request2 request);
    public void onData(byte data[]) {}
}

/*
 * Holds four independent boolean flags, false at construction and after reset, with a setter for
 * each and getters for the first three.
 */
package x8.model;

public class FlagSet {
    private boolean first, second, third, fourth;


    public void reset() {
        first = second = third = fourth = false;
    }


    public boolean getFirst() {
        return first;
    }


    public boolean getSecond() {
        return second;
    }


    public boolean getThird() {
        return third;
    }


    public void setFirst(boolean value) {
        first = value;
    }


    public void setSecond(boolean value) {
        second = value;
    }


    public void setFourth(boolean value) {
        fourth = value;
    }


    public void setThird(boolean value) {
        third = value;
    }
}

package mission;

/**
 * One flight-controller parameter block: its kind and slot and up to five values.
 */
public class ParamBlock {
    public int kind;
    public int slot;
    public int valueA;
    public int valueB;
    public int valueC;
    public int valueD;
    public int valueE;
}

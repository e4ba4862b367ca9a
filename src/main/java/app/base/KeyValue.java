/*
 * Pairs a string key with a value of any type; both are set once in the constructor and only read
 * afterwards.
 */
package app.base;

public class KeyValue<T> {
    private String key;
    private T value;

    public KeyValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}

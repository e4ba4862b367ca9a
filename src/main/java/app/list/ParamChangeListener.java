/*
 * Callback for a parameter's key and new text, with a resource id.
 */
package app.list;

public interface ParamChangeListener {

    void onParamChanged(String key, String text, int resParamId);

}

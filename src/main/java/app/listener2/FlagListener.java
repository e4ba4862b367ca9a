package app.listener2;

/**
 * Every callback carries one boolean, except onIndex with an int and onClear with nothing.
 */
public interface FlagListener {
    void onFlagA(boolean s);

    void onFlagB(boolean i);

    void onFlagC(boolean a);

    void onFlagE(boolean i);

    void onFlagG(boolean b);

    void onFlagF(boolean h);

    void onFlagH(boolean o);

    void onIndex(int s);

    void onFlagI(boolean i);

    void onFlagJ(boolean v);

    void onClear();
}

/*
 * Base for the panel controllers: attach() stores the view, and setPosition() stores an index in
 * position.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

/**
 * 面板基类
 *
 */
public abstract class BaseController {

    protected  View view;

    protected  int  position;


    public void attach(Activity activity, View view) {
        this.view = view;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

package command;

import app.callback.ResultCallback;

/**
 * A command's result callback under the name the x8d flight screen uses: the link's
 * ResultCallback (onResult(CmdResult, Object)).
 */
public interface CommandCallback extends ResultCallback {
}

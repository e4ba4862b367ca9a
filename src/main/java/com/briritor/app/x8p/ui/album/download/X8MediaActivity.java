package com.briritor.app.x8p.ui.album.download;

/**
 * The X8P flight screen's drone album: the same screen as the X8D one (camera tab over the
 * drone's card, local tab over the downloaded files), under the name this model's screens start.
 */
public class X8MediaActivity extends com.briritor.app.x8d.ui.album.player.X8MediaActivity {
}

package com.briritor.app.x8d.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import app.galbevan.TorraTixFragment;
import app.galbevan.TorraTixLiteFragment;

/**
 * The X8D line library: starring a line in history lists it under favourites, and a tap hands
 * the line back to the flight screen.
 */
@RunWith(RobolectricTestRunner.class)
public class X8TorraTixActivityTest {

    @Test
    public void aStarredLineJoinsTheFavouritesAndATapReturnsIt() {
        DbCore.init(RuntimeEnvironment.getApplication());
        long plain = save("plain", 0);
        save("kept", 1);

        X8TorraTixActivity activity = Robolectric.buildActivity(X8TorraTixActivity.class, new Intent()).setup().get();
        RecyclerView history = null;
        RecyclerView favourites = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof TorraTixLiteFragment) history = list(page);
            if (page instanceof TorraTixFragment) favourites = list(page);
        }
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals(1, favourites.getAdapter().getItemCount());

        // History is newest first: row 1 is "plain".
        row(history, 1).findViewById(R.id.img_ai_line_favourite).performClick();
        assertEquals(1, X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(plain).getSaveFlag());
        assertEquals(2, favourites.getAdapter().getItemCount());

        row(history, 1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(plain, Shadows.shadowOf(activity).getResultIntent().getLongExtra("id", -1));
    }

    private long save(String name, int saveFlag) {
        X8GalbeVanPointInfo line = new X8GalbeVanPointInfo();
        line.setName(name);
        line.setSaveFlag(saveFlag);
        return X8GalbeVanPointInfoHelper.getIntance().addLineDatas(line, new ArrayList<X8GalbeVanPointLatlngInfo>());
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recycleview);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

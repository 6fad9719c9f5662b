/*
 * Seeds three saved accounts straight into NyimpenJenengDBase, then opens DaftarJeneng and checks
 * its list. Tapping a row opens PerpommeSengGawe with that account's id. Each delete button
 * removes its row from both the list and the table, leaving the first account.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldabex.saver.activity.DaftarJeneng;
import com.weldabex.saver.activity.PerpommeSengGawe;
import com.weldabex.saver.core.NyimpenJenengDBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.weldabex.saver.StandIn.idle;
import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.rows;
import static com.weldabex.saver.StandIn.started;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SavedUsersTest {
    @Test
    public void listsDeletesAndOpensSavedAccounts() {
        NyimpenJenengDBase users = new NyimpenJenengDBase(RuntimeEnvironment.getApplication());
        users.add("1001", "", "melati_sings");
        users.add("1002", "", "bayu.voice");
        users.add("1003", "", "gilang_k");
        DaftarJeneng activity = open(DaftarJeneng.class);
        RecyclerView list = activity.findViewById(R.id.nekRaSalah_iki_lodeng);
        // idle lets the list bind its rows so view holders can be looked up.
        idle();
        assertEquals(3, rows(list));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row shows melati_sings, the first account inserted.
        assertEquals("melati_sings", ((TextView) first.findViewById(R.id.judul)).getText().toString());

        first.performClick();
        // started reads the intent the tap launched.
        Intent next = started(activity);
        assertEquals(PerpommeSengGawe.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("accountId"));

        // Rows removed in turn: the second one, then the one that moved up into its place.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hapus).performClick();
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hapus).performClick();
        idle();
        assertEquals(1, rows(list));
        // The table and the list agree: one row is left, holding the first handle.
        assertEquals(1, users.count());
        assertEquals("melati_sings", users.list().get(0).get("handle"));
    }
}

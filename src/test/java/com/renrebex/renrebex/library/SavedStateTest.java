/*
 * Writes an ExtendableSavedState holding two named Bundles to a Parcel, rewinds the parcel and
 * reads it back through CREATOR. It then checks that both names come back with their own values
 * and nothing else.
 */
package com.renrebex.renrebex.library;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.savedstate.ExtendableSavedState;

/** Named bundles survive a trip through a Parcel, each under its own name. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    @Test
    public void namedBundlesRoundTripThroughParcel() {
        // EMPTY_STATE as the super state means no parent view state is written, so only the named
        // bundles travel.
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putInt("page", 3);
        Bundle second = new Bundle();
        second.putString("query", "algebra");
        state.states.put("pager", first);
        state.states.put("search", second);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds to the start; without it the read would begin at the end of the written data.
        parcel.setDataPosition(0);
        ExtendableSavedState restored = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // A size of exactly 2 shows no entries were lost or duplicated in the round trip.
        assertEquals(2, restored.states.size());
        assertEquals(3, restored.states.get("pager").getInt("page"));
        assertEquals("algebra", restored.states.get("search").getString("query"));
    }
}

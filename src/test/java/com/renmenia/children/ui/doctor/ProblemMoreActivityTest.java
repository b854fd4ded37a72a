/*
 * Checks the screen where a parent adds a free-text note and up to six pictures before the
 * consultation form is built, by inspecting the picture grid and the FormDataObj it hands on.
 * tapCell clicks a view inside a cell that the grid's adapter builds. addPicture opens the source
 * dialog from the last cell. open starts the screen with an empty form as its "data" extra. The
 * test adds a camera picture, fills the grid from the album, deletes two pictures, then builds the
 * form.
 */
package com.renmenia.children.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.renmenia.children.AppDriver;
import com.renmenia.children.MediaScanner;
import com.renmenia.children.R;
import com.renmenia.children.obj.FormDataObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProblemMoreActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/** Taps a view (picture or delete mark) of the cell the grid's adapter gives for a position. */
	static void tapCell(GridView grid, int position, int id) {
		// The adapter builds a new cell on each call, so the click reaches the same listener the
		// shown cell has. Idling the main looper then runs what the click posted, such as showing
		// the source dialog.
		grid.getAdapter().getView(position, null, grid).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the add cell (last) and chooses the camera (tv_take) or the album (tv_select). */
	static void addPicture(Activity more, int source) {
		GridView grid = (GridView) more.findViewById(R.id.gv_pic);
		// The add cell is always the last position, so it sits at count minus one.
		tapCell(grid, grid.getCount() - 1, R.id.iv_pic);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(source).performClick();
	}

	static Activity open(FormDataObj data) {
		return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ProblemMoreActivity.class).putExtra("data", data));
	}

	@Test
	public void upToSixPicturesFromCameraOrAlbumDeletedOneByOne() throws Exception {
		Activity more = open(new FormDataObj());
		GridView grid = (GridView) more.findViewById(R.id.gv_pic);
		// With no pictures the grid holds only the add cell, and that cell's delete mark is
		// hidden.
		assertEquals(1, grid.getCount());
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).getVisibility());

		MediaScanner.register();
		addPicture(more, R.id.tv_take);
		MediaScanner.shoot(more);
		assertEquals(2, grid.getCount());
		for (int i = 2; i <= 6; i++) {
			addPicture(more, R.id.tv_select);
			MediaScanner.pick(more);
			// The loop variable is copied into a new local because the lambda needs an effectively
			// final value.
			int pictures = i;
			// the picture thread posts the picture and then the add cell to the UI thread
			assertTrue(AppDriver.waitUntil(() -> grid.getAdapter().getItem(pictures - 1) != null
					&& grid.getCount() == Math.min(pictures + 1, 6), 10000));
		}
		assertEquals(6, grid.getCount());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(5, null, grid).findViewById(R.id.iv_delete).getVisibility());

		// Six pictures fill the grid with no add cell. Deleting one leaves five pictures plus the
		// add cell, so the count stays six and position 5 has no item.
		tapCell(grid, 1, R.id.iv_delete);
		assertEquals(6, grid.getCount());
		assertEquals(null, grid.getAdapter().getItem(5));
		// A second delete leaves four pictures and the add cell, which is five cells.
		tapCell(grid, 0, R.id.iv_delete);
		assertEquals(5, grid.getCount());

		((EditText) more.findViewById(R.id.et_content)).setText("咳嗽两天");
		more.findViewById(R.id.tv_create_form).performClick();
		FormDataObj form = (FormDataObj) AppDriver.nextStarted().getSerializableExtra("data");
		assertEquals("咳嗽两天", form.getMore());
		List<String> paths = form.getPicList_path();
		assertEquals(4, paths.size());
		// The four paths must be distinct, and each must name an existing file.
		assertEquals(4, new HashSet<String>(paths).size());
		for (String path : paths) {
			assertTrue(new File(path).isFile());
		}
	}
}

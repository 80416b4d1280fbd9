package com.dalvetec.familyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * J4 dry erase board, with the strokes that PathTracer traces.
 */
public class DryEraseBoardTest extends FridgeTest {

	@Test
	public void helpThenMarkersStrokesAndTheSavedBoard() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		ActivityController<DryEraseBoard> first = open(DryEraseBoard.class);
		DryEraseBoardView board = showBoard(first.get(), "dryboard-help");
		assertEquals(Color.rgb(255, 250, 190), DryEraseBoardView.board.getBitmap().getPixel(board.w / 2, board.h / 2));

		first.get().onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Would you like to load the current Dry Erase Board if one exists?", messageOf(latestAlert()));
		latestAlert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialogs();

		first.get().onKeyUp(KeyEvent.KEYCODE_MENU, null);
		idle();
		DryEraseMenuView menu = first.get().findViewById(R.id.dry_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		screen(first.get().getWindow().getDecorView(), "dryboard-menu");
		int h = menu.getHeight(), w = menu.getWidth();
		int[] pens = {w - h * 3 / 2, w - h * 11 / 10, w - h * 7 / 10, w - h * 3 / 10, h * 2 / 5};
		int[] colours = {Color.BLACK, Color.RED, Color.BLUE, Color.rgb(0, 155, 0), Color.WHITE};
		for (int i = 0; i < pens.length; i++) {
			drag(menu, pens[i], h / 2, pens[i], h / 2);
			assertEquals(colours[i], DryEraseMenuView.paint.getColor());
		}
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(100f, DryEraseMenuView.paint.getStrokeWidth(), 0);
		first.get().onKeyUp(KeyEvent.KEYCODE_MENU, null);
		idle();
		drag(menu, pens[1], h / 2, pens[1], h / 2);

		drag(board, 100, 300, 600, 300);
		int stroke = DryEraseBoardView.board.getBitmap().getPixel(350, 300);
		assertEquals(Color.RED, stroke);
		leave(first);
		String guid = prefs().getString("DRYBOARD_GUID", null);
		assertNotNull(guid);
		assertTrue(Evernote.getTextNote("News", "").getContent().contains("<div>#Ann</div>"));

		ActivityController<DryEraseBoard> second = open(DryEraseBoard.class);
		assertEquals("the menu lights the black marker that draws", 0, DryEraseMenuView.mode);
		showBoard(second.get(), "dryboard-saved");
		int saved = DryEraseBoardView.board.getBitmap().getPixel(350, 300);
		assertTrue(Integer.toHexString(saved), Color.red(saved) > 200 && Color.green(saved) < 80 && Color.blue(saved) < 80);
	}

	static DryEraseBoardView showBoard(DryEraseBoard activity, String name) throws Exception {
		DryEraseBoardView board = activity.findViewById(R.id.dry_view);
		screen(activity.getWindow().getDecorView(), name + "-loading");
		waitForDialogs();
		screen(activity.getWindow().getDecorView(), name);
		return board;
	}

	static void drag(View view, int x, int y, int toX, int toY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}

/*
 * Tests the dry erase board and the PathTracer strokes it draws. This covers choosing a marker
 * from the menu, drawing a stroke, and reloading the saved board on this screen and on a wider
 * one. It also covers how traced paths are written out, reversed and read back. The drag helper
 * sends a press, five evenly spaced moves and a release, and BoardsTest reuses it.
 */
package com.dalvetec.familyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The dry erase board, with the strokes that PathTracer traces.
 */
public class DryEraseBoardTest extends FridgeTest {

	/**
	 * On a new fridge the board first shows its help, and its background is rgb(255, 250, 190) at
	 * the centre.
	 */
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
		// Marker positions are fractions of the menu height, measured from the right edge except
		// the last, which is measured from the left. Tapping each in turn picks black, red, blue,
		// green and white.
		int[] pens = {w - h * 3 / 2, w - h * 11 / 10, w - h * 7 / 10, w - h * 3 / 10, h * 2 / 5};
		int[] colours = {Color.BLACK, Color.RED, Color.BLUE, Color.rgb(0, 155, 0), Color.WHITE};
		for (int i = 0; i < pens.length; i++) {
			drag(menu, pens[i], h / 2, pens[i], h / 2);
			assertEquals(colours[i], DryEraseMenuView.paint.getColor());
		}
		// After the five picks the menu is hidden, and the paint is 100 pixels wide.
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(100f, DryEraseMenuView.paint.getStrokeWidth(), 0);
		// The menu is reopened to choose red, the colour of the stroke drawn next.
		first.get().onKeyUp(KeyEvent.KEYCODE_MENU, null);
		idle();
		drag(menu, pens[1], h / 2, pens[1], h / 2);

		// The stroke from (100, 300) to (600, 300) passes through (350, 300), which is then pure
		// red.
		drag(board, 100, 300, 600, 300);
		int stroke = DryEraseBoardView.board.getBitmap().getPixel(350, 300);
		assertEquals(Color.RED, stroke);
		leave(first);
		String guid = prefs().getString("DRYBOARD_GUID", null);
		assertNotNull(guid);
		assertTrue(Evernote.getTextNote("News", "").getContent().contains("<div>#Ann</div>"));

		ActivityController<DryEraseBoard> second = open(DryEraseBoard.class);
		// A reopened board resets the menu to mode 0, the black marker.
		assertEquals("the menu lights the black marker that draws", 0, DryEraseMenuView.mode);
		showBoard(second.get(), "dryboard-saved");
		int saved = DryEraseBoardView.board.getBitmap().getPixel(350, 300);
		// The saved red is checked by range rather than exactly, because it comes back through the
		// stored image.
		assertTrue(Integer.toHexString(saved), Color.red(saved) > 200 && Color.green(saved) < 80 && Color.blue(saved) < 80);
	}

	/**
	 * A board image twice as wide as this screen is scaled to fit its width, so it takes half the
	 * height. Its centre shows dark, and the top rows stay white.
	 */
	@Test
	public void aBoardSavedOnAWiderScreenFitsThisOne() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		// With NEW_DRYBOARD false the board opens straight to a blank surface, whose size is then
		// read.
		prefs().edit().putBoolean("NEW_DRYBOARD", false).commit();
		ActivityController<DryEraseBoard> first = open(DryEraseBoard.class);
		DryEraseBoardView view = showBoard(first.get(), "dryboard-blank");
		int w = view.w, h = view.h;
		leave(first);
		Bitmap wide = Bitmap.createBitmap(2 * w, h, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLACK);
		// The wide image is saved as the board note, and its guid is stored where the board looks
		// for it.
		prefs().edit().putString("DRYBOARD_GUID", Evernote.saveImage(wide, DryEraseBoardView.TITLE, DryEraseBoardView.TITLE).getGuid()).commit();

		showBoard(open(DryEraseBoard.class).get(), "dryboard-wide");
		Bitmap board = DryEraseBoardView.board.getBitmap();
		assertTrue(Color.red(board.getPixel(w / 2, h / 2)) < 40);
		assertEquals("the whole width shows, with white above", Color.WHITE, board.getPixel(w / 2, 5));
	}

	/**
	 * Paths are written as @ followed by the command number and its coordinates. Reversing walks
	 * the segments backwards: the path now starts at (150, 60), and the cubic's two control points
	 * swap order. The quad keeps its control point and ends at the old start, (0, 0).
	 */
	@Test
	public void pathsReverseReloadAndMoveAsTheyWereDrawn() {
		PathTracer path = new PathTracer();
		path.moveTo(0, 0);
		path.quadTo(50, 100, 100, 0);
		path.cubicTo(110, 20, 130, 40, 150, 60);
		path.reverse();
		assertEquals("@1:150.0:60.0@4:130.0:40.0:110.0:20.0:100.0:0.0@3:50.0:100.0:0.0:0.0", path.toString());

		PathTracer closed = new PathTracer();
		closed.moveTo(0, 0);
		closed.lineTo(10, 0);
		closed.lineTo(10, 10);
		closed.close();
		// A closed path comes back unchanged from writing it out and reading it again through
		// createPathFromString.
		assertEquals(closed.toString(), PathTracer.createPathFromString(closed.toString()).toString());

		closed.reset();
		// After reset, a quad with no moveTo is written with a move to (0, 0) in front of it.
		closed.quadTo(1, 2, 3, 4);
		assertEquals("@1:0.0:0.0@3:1.0:2.0:3.0:4.0", closed.toString());

		PathTracer shape = new PathTracer();
		shape.addRoundRect(new RectF(0, 0, 10, 10), 2, 3, Path.Direction.CW);
		shape.translate(5, 5);
		// translate shifts the rectangle's corners by 5 and leaves the corner radii as they were.
		assertEquals("@8:5.0:5.0:15.0:15.0:2.0:3.0:2.0:3.0:2.0:3.0:2.0:3.0:0.0", shape.toString());
		shape.addArc(new RectF(0, 0, 10, 10), 0, 90);
		assertFalse(shape.toSVG(), shape.toSVG().contains("null"));

		// a copied stroke keeps the marker it was copied with
		DryEraseMenuView.paint.setStyle(Paint.Style.STROKE);
		DryEraseMenuView.paint.setStrokeWidth(8);
		DryEraseMenuView.paint.setColor(Color.BLACK);
		// The copy takes the paint's black at the moment it is made, so setting red afterwards
		// doesn't change what it draws.
		Simple copy = new Simple().copy();
		DryEraseMenuView.paint.setColor(Color.RED);
		copy.onDown(10, 10);
		copy.onMove(40, 40);
		Bitmap drawn = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		copy.draw(new Canvas(drawn));
		assertEquals(Color.BLACK, drawn.getPixel(25, 25));
	}

	/**
	 * Screenshots the board before and after its load dialogs end, so both the loading state and
	 * the loaded state are kept.
	 */
	static DryEraseBoardView showBoard(DryEraseBoard activity, String name) throws Exception {
		DryEraseBoardView board = activity.findViewById(R.id.dry_view);
		screen(activity.getWindow().getDecorView(), name + "-loading");
		waitForDialogs();
		screen(activity.getWindow().getDecorView(), name);
		return board;
	}

	/**
	 * Events are timed at 0, 1 to 5, and 9. Each move covers a fifth of the way, using integer
	 * division: from x 100 to 600, the moves land at 200, 300, 400, 500 and 600.
	 */
	static void drag(View view, int x, int y, int toX, int toY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}

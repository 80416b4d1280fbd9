/*
 * Runs the alphabet, gallery and share-to-upload screens end to end against the stub server. It
 * checks the state of the views and what each action leaves in the fridge's notes and preferences.
 * Each test logs in to a freshly named fridge, so notes left by other tests never appear. Alphabet
 * drags reuse DryEraseBoardTest's five-step gesture. The gallery's image pick is answered by
 * PickedImage, a one-row cursor that points at a generated photo.
 */
package com.dalvetec.familyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

/**
 * Alphabet magnets, gallery, sharing to the fridge.
 */
public class BoardsTest extends FridgeTest {

	@Test
	public void alphabetLayoutMenuMagnetsTrashAndRescaledReload() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		Start.drawHome(main, "target/screens/home-alphabet.png");
		ActivityController<Alphabet> first = open(Alphabet.class);
		AlphabetView view = first.get().findViewById(R.id.abc_view);
		screen(first.get().getWindow().getDecorView(), "alphabet-first");
		// The starting layout is given for a 540 by 960 screen and scaled to this 720 by 1280 one:
		// x 30 becomes 40, and y 737 becomes about 982.67.
		assertEquals(81, view.letters.size());
		assertEquals(17, view.letters.get(0).type);
		assertEquals(30 * 720 / 540f, view.letters.get(0).x, 0.01);
		assertEquals(737 * 1280 / 960f, view.letters.get(0).y, 0.01);
		// On a fridge with no saved alphabet, answering yes to the load question leaves the board
		// empty.
		first.get().onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Would you like to load the current Alphabet if one exists?", messageOf(latestAlert()));
		ListsTest.yes();
		waitForDialogs();
		assertEquals(0, view.letters.size());

		first.get().onKeyUp(KeyEvent.KEYCODE_MENU, null);
		// The menu is a row along the bottom, so bottom is the centre line of its letters.
		// Dragging the row five letter widths to the left scrolls it, and its first letter ends at
		// size/2 - 5*size. The letter now sitting at size/2 + 5*size can then be dragged onto the
		// board; here it is a K.
		int size = Letter2.SIZE, bottom = 1280 - size / 2;
		screen(first.get().getWindow().getDecorView(), "alphabet-menu");
		drag(view, size / 2, bottom, size / 2 - 5 * size, bottom);
		assertEquals(size / 2 - 5 * size, view.menuLetters.get(0).x, 0.01);
		drag(view, size / 2 + 5 * size, bottom, 200, 300);
		assertEquals(Letter2._K, view.letters.get(0).type);
		first.get().onKeyUp(KeyEvent.KEYCODE_MENU, null);
		drag(view, size / 2 + 5 * size, bottom, 500, 300);
		// Dropping the second letter onto the first at (200, 300) pushes it away to three quarters
		// of a letter size from that point, within 1.5 pixels.
		drag(view, 500, 300, 200, 300);
		Letter2 pushed = view.letters.get(1);
		assertEquals(size * .75, Math.hypot(pushed.x - 200, pushed.y - 300), 1.5);
		first.get().onKeyUp(KeyEvent.KEYCODE_MENU, null);
		// A letter dropped at (360, 1230), low on the screen, is not added, so the count stays at
		// 2.
		drag(view, size / 2 + 5 * size, bottom, 360, 1230);
		assertEquals(2, view.letters.size());
		screen(first.get().getWindow().getDecorView(), "alphabet-placed");
		// Leaving saves the board: its guid goes to ALPHABET_GUID, and Ann is tagged in the News
		// note.
		leave(first);
		assertNotNull(prefs().getString("ALPHABET_GUID", null));
		assertTrue(Evernote.getTextNote("News", "").getContent().contains("<div>#Ann</div>"));

		// On a 540 by 960 screen the board reloads scaled by 540/720 = 0.75, so the letter placed
		// at (200, 300) comes back at (150, 225).
		Camera.w = 540;
		Camera.h = 960;
		ActivityController<Alphabet> second = open(Alphabet.class);
		AlphabetView reloaded = second.get().findViewById(R.id.abc_view);
		screen(second.get().getWindow().getDecorView(), "alphabet-reloaded");
		waitForDialogs();
		assertEquals(2, reloaded.letters.size());
		assertEquals(200 * .75f, reloaded.letters.get(0).x, 0.01);
		assertEquals(300 * .75f, reloaded.letters.get(0).y, 0.01);

		// A press that is never released, at that low spot, counts as a long press and clears the
		// board.
		reloaded.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 1230, 0));
		waitFor("the long press to clear the board", () -> reloaded.letters.isEmpty());
	}

	/**
	 * A picked 1600 by 1200 photo is uploaded at 800 wide and kept as an app file named by its
	 * note id. It shows as the only grid cell and opens in an ImageDialog. From there it is shared
	 * through a chooser, then deleted from both the grid and the fridge.
	 */
	@Test
	public void galleryUploadThumbShareAndDelete() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		Start.drawHome(main, "target/screens/home-gallery.png");
		ActivityController<Gallery> controller = open(Gallery.class);
		Gallery gallery = controller.get();
		waitForDialogs();

		File photo = photo(gallery, 1600, 1200);
		Uri picked = Uri.parse("content://photos.example/7");
		// The content resolver answers the picked uri with PickedImage, whose data column holds
		// the photo's file path.
		shadowOf(gallery.getContentResolver()).setCursor(picked, new PickedImage(photo.getPath()));
		gallery.findViewById(R.id.upload_button).performClick();
		// The upload button asks for a picture from the media store. Its result is then delivered
		// back carrying the picked uri.
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		GridView grid = gallery.findViewById(R.id.gallery);
		waitFor("the thumbnail in the grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		List<NoteMetadata> images = Evernote.retrieveAllNotes(Gallery.TITLE);
		assertEquals(1, images.size());
		assertEquals(800, Evernote.getNote(images.get(0)).getResource().getWidth());
		// The stored file's name is the note id, so the file can be found again from the note.
		assertTrue(Arrays.asList(gallery.fileList()).contains(images.get(0).id));
		assertTrue(Evernote.getTextNote("News", "").getContent().contains("<div>#Ann</div>"));
		screen(gallery.getWindow().getDecorView(), "gallery");
		assertTrue("the first cell is in the window", grid.getChildAt(0).isAttachedToWindow());
		// The thumb is wider than its cell and is fitted inside it, which leaves the top strip of
		// the cell transparent.
		View cell = grid.getChildAt(0);
		Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(drawn));
		assertEquals("the thumb, wider than its cell, fits it", 0, Color.alpha(drawn.getPixel(cell.getWidth() / 2, 2)));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitForDialogs();
		// The image dialog is found among all shown dialogs by its type, since other dialogs may
		// have opened after it.
		ImageDialog image = (ImageDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ImageDialog).findFirst().get();
		waitFor("the image", () -> ((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
		screen(image.getWindow().getDecorView(), "gallery-image");
		image.findViewById(R.id.share_button).performClick();
		waitFor("the share chooser", () -> shadowOf(gallery).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared stream must point to a file with content in it.
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		image.findViewById(R.id.delete_button).performClick();
		waitFor("the grid to empty", () -> grid.getAdapter().getCount() == 0);
		// Deleting removes the image note from the fridge, not only from the grid.
		assertTrue(Evernote.retrieveAllNotes(Gallery.TITLE).isEmpty());
	}

	/**
	 * An image shared from another app, into a process where no fridge screen has run. The
	 * 1600-wide photo previews at 400 wide and uploads at 800 wide. A shared http uri uploads
	 * nothing. With the preferences cleared, the upload is refused with a toast.
	 */
	@Test
	public void imageSharedIntoAFreshProcessIsPreviewedAndStored() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		// Clearing the statics after login leaves only the stored preferences, as a newly started
		// process would have.
		freshProcess();
		File photo = photo(main, 1600, 1200);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		Upload upload = Robolectric.buildActivity(Upload.class, send).setup().get();
		Bitmap preview = ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.upload_image)).getDrawable()).getBitmap();
		assertEquals(400, preview.getWidth());
		screen(upload.getWindow().getDecorView(), "upload");
		upload.findViewById(R.id.upload_button).performClick();
		List<NoteMetadata> images = Evernote.retrieveAllNotes(Gallery.TITLE);
		assertEquals(1, images.size());
		assertEquals(800, Evernote.getNote(images.get(0)).getResource().getWidth());
		// a shared image that is not a file uploads nothing
		Intent web = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("http://photos.example/1.png"));
		Robolectric.buildActivity(Upload.class, web).setup().get().findViewById(R.id.upload_button).performClick();
		assertEquals(1, Evernote.retrieveAllNotes(Gallery.TITLE).size());

		freshProcess();
		// Without the stored login, Upload has no fridge to send to and says so in a toast.
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
		Robolectric.buildActivity(Upload.class, send).setup().get().findViewById(R.id.upload_button).performClick();
		assertEquals("You must be logged in to the Fridge to upload an image.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes a solid-colour PNG of the given size to photo.png in the cache directory, replacing
	 * any earlier one, and returns the file.
	 */
	static File photo(android.content.Context context, int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		File file = new File(context.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static void drag(AlphabetView view, int x, int y, int toX, int toY) {
		DryEraseBoardTest.drag(view, x, y, toX, toY);
	}

	/**
	 * The media store's row for a picked image.
	 */
	static class PickedImage extends BaseCursor {
		/**
		 * Names are listed in the same order as values, so a column's index here is also its
		 * value's index; an unknown column gives -1.
		 */
		private final List<String> columns = Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.DISPLAY_NAME);
		private final String[] values;

		PickedImage(String path) {
			values = new String[] {path, "image/png", "photo.png"};
		}

		/**
		 * Always reports a row, since the cursor holds exactly one.
		 */
		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public int getColumnIndex(String column) {
			return columns.indexOf(column);
		}

		@Override
		public String getString(int column) {
			return values[column];
		}

		/**
		 * Closing does nothing, because the cursor holds nothing to release.
		 */
		@Override
		public void close() {
		}
	}
}

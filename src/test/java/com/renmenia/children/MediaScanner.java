/*
 * Stands in for the media store and for the camera and album screens in Robolectric tests.
 * register must run before a screen starts the camera, because the screen's store call has to
 * reach a provider under MediaStore.AUTHORITY; call then hands back a file uri for the path it
 * gets. shoot and pick each consume the next activity the given screen started for a result, check
 * its action and deliver RESULT_OK to that screen, so they must be called after the screen asked,
 * once per request.
 */
package com.renmenia.children;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The phone's media store, as far as starting the camera needs it: Android scans a file: photo
 * target named for an app of target SDK below 30; this one answers with the file's own uri, so
 * the camera writes to the file itself. Also plays the camera and the album for a screen that
 * asked one of them for a picture.
 */
public class MediaScanner extends ContentProvider {
	/** A picture the camera and the album hand back. */
	public static final File PICTURE = new File("src/main/res/drawable/temp_arrow.png");

	/** Registers the media store; needed before a screen starts the camera. */
	public static void register() {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
	}

	/** The camera the activity just started: writes PICTURE to its target, answers OK; the target. */
	public static Uri shoot(Activity activity) throws IOException {
		// Takes and removes the oldest pending start-for-result, so a second shoot sees the
		// request made after this one.
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output uri is read as a plain path, so this only works for a file: uri;
		// REPLACE_EXISTING lets the copy overwrite a target the screen already created, which
		// would otherwise throw.
		Files.copy(PICTURE.toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// No result data, as with a real camera given EXTRA_OUTPUT: the screen finds the photo at
		// its own target.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return photo;
	}

	/** The album the activity just started: answers OK with PICTURE's uri. */
	public static void pick(Activity activity) {
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// Uri.fromFile on the relative PICTURE would give a path relative to the working
		// directory; the absolute file gives a full file: path.
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(PICTURE.getAbsoluteFile())));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The remaining operations answer nothing: no cursor, no type, no inserted uri, and zero
	 * changed rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

/*
 * Reads content Uri data through a ContentProviderClient and builds file names for content Uris.
 * readBytes opens the file only to learn its size, then readBytesRange reopens it, skips to the
 * offset and copies into a byte array whose capacity and chunk size come from the length.
 * getFileName decodes the last path segment, replaces every character in ILLEGAL_FILE_NAME_CHARS
 * with an underscore, encodes it again, and appends an extension looked up from the resolver's
 * MIME type when the name has no dot.
 */
package com.studio.callrecorder.onedrive;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ContentUriUtils {
	/**
	 * Returns a file's contents as a byte array.
	 */
	public static byte[] readBytes(ContentProviderClient provider, Uri contentUri) throws RemoteException, IOException {

		final ParcelFileDescriptor pfd = provider.openFile(contentUri, "r");
		if (pfd == null) {
			throw new RuntimeException("Unable to get the file ParcelFileDescriptor");
		}
		try {
			// The stat size, cast to int, becomes the length for the second read; the descriptor
			// opened here is used for nothing else and is closed in finally.
			return readBytesRange(provider, contentUri, 0, (int) pfd.getStatSize());
		} finally {
			pfd.close();
		}
	}

	static byte[] readBytesRange(ContentProviderClient provider, Uri contentUri, int offset, int length) throws RemoteException, IOException {

		final ParcelFileDescriptor pfd = provider.openFile(contentUri, "r");
		if (pfd == null) {
			throw new RuntimeException("Unable to get the file ParcelFileDescriptor");
		}

		// Closing the stream closes the descriptor as well.
		final FileInputStream is = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
		try {
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream(length);
			copyStreamSkipping(offset, length, is, buffer);

			return buffer.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Returns a content Uri's sanitized file name, adding an extension from its MIME type when it has none.
	 */
	public static String getFileName(ContentResolver resolver, Uri contentUri) {

		String fileName = sanitizeFileName(contentUri.getLastPathSegment());
		// Any dot counts, not only a trailing one: "take.v1" has a dot at index 4, so no extension
		// is added.
		final int extensionPos = fileName.indexOf('.');

		if (extensionPos == -1) {
			String mimeType = resolver.getType(contentUri);
			String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			fileName += "." + fileExtension;
		}
		return fileName;
	}

	private static String sanitizeFileName(String fileName) {

		// Decoding first means an encoded slash such as %2F is turned into "/" and then replaced
		// with "_"; the result is encoded again before returning.
		String sanitized = Uri.decode(fileName);
		for (int i = 0; i < ILLEGAL_FILE_NAME_CHARS.length(); i++) {
			sanitized = sanitized.replace(ILLEGAL_FILE_NAME_CHARS.charAt(i), '_');
		}
		return Uri.encode(sanitized);
	}

	private static final String ILLEGAL_FILE_NAME_CHARS = "\\/:*?\"<>|";

	// Skips offset bytes, then copies the rest of the stream in chunks of length bytes; returns the number of bytes copied
	private static int copyStreamSkipping(long offset, int length, InputStream in, OutputStream out) throws IOException {

		int copied = 0;
		// A zero-length buffer would make read return 0 forever and the loop would never end, so
		// Math.max keeps it at least one byte.
		byte[] buffer = new byte[Math.max(length, 1)];

		long skipped = in.skip(offset);
		// skip may move fewer bytes than asked, so a short skip throws rather than copying from
		// the wrong position.
		if (skipped != offset) {
			throw new RuntimeException(String.format("Unable to skip in the input stream actual %d, expected %d", skipped, offset));
		}

		int read;
		while (-1 != (read = in.read(buffer))) {
			out.write(buffer, 0, read);
			copied += read;
		}
		return copied;
	}
}

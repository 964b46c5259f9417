/*
 * Collects static helpers for screens that show, share and open call recordings: opening or
 * sharing files through a FileProvider content URI, tracking a single progress dialog, loading
 * images, copying content URIs into the Downloads folder, and turning times, dates, provider names
 * and country codes into display text. Most helpers catch their own exceptions and log them,
 * returning null, 0, an empty string or nothing instead of throwing. The only shared state is the
 * static progress dialog, which showProgress replaces and dismissProgress clears.
 */
package com.studio.callrecorder.common;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utils.AppLogger;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.onedrive.ContentUriUtils;
import com.studio.callrecorder.ui.base.glide.ImageLoader;
import com.studio.callrecorder.ui.cloud.CloudProvider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class AppUtils.
 */
public class AppUtils {
    /**
     * Builds a content URI for the file through the app's FileProvider authority and asks the
     * system to view it. The MIME type comes from the lower-cased text after the last dot, or from
     * the whole name when there is no dot; isContact forces the vCard type instead. NEW_TASK lets
     * a non-activity context start the viewer. Failures such as no matching app or a file outside
     * the provider's paths are logged, not thrown.
     */
    public static void openFile(File file, Context context, boolean isContact) {
        try {
            Uri uri = FileProvider.getUriForFile(context, "com.storevn.callrecorderx.provider", file);
            String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, isContact ? "text/x-vcard" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Holds the one progress dialog this class tracks; a new showProgress replaces it after
     * dismissing the old one.
     */
    private static MaterialDialog progressDialog;

    /**
     * Dismisses any earlier dialog first, so at most one tracked dialog is showing. A null or
     * empty message falls back to the please-wait label, and progress(true, 0) makes the spinner
     * indeterminate.
     */
    public static void showProgress(Context context, String message) {
        dismissProgress();
        try {
            progressDialog = new MaterialDialog.Builder(context).content(message == null || message.isEmpty() ? context.getString(R.string.lbl_please_wait) : message).progress(true, 0).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared even when dismiss throws, so a later call never retries a broken
     * dialog.
     */
    public static void dismissProgress() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * Only builds the dialog, which closes on an outside touch; the caller adds content and shows
     * it.
     */
    public static MaterialDialog buildOkDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(true)
                .positiveText(context.getString(R.string.action_ok))
                .build();
    }

    /**
     * Does nothing when the source or context is null; the placeholder image also stands in when
     * loading fails.
     */
    public static void loadImage(Context context, Object uri, int placeholder, ImageView imageView) {
        if (uri == null || context == null) return;
        ImageLoader.with(context).typedLoad(uri).placeholder(placeholder).error(placeholder).centerCrop().into(imageView);
    }

    /**
     * Shares through a FileProvider content URI with a read grant for the receiving app. If
     * building or starting that intent throws, for example because the path is outside the
     * provider's paths, it falls back to shareFile with a plain file URI.
     */
    public static void shareRecording(Context context, CallRecord recording) {
        try {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("audio/*");
            Uri uri = FileProvider.getUriForFile(context, "com.storevn.callrecorderx.provider", new File(recording.getPath()));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.action_share)));
        } catch (Exception e) {
            shareFile(context, recording.getPath());
        }
    }

    public static void shareFile(Context context, String path) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            shareIntent.setType("audio/*");
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.action_share)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Times more than a day in the past get a numeric date with year and time; newer ones become a
     * count with a singular or plural label, or the recent label. For a time three hours ago the
     * difference is 10,800,000 ms, hours is 3, and the result is "3 " followed by the hours-ago
     * label.
     */
    public static String formatRelativeTime(Context context, long time) {
        long difference = System.currentTimeMillis() - time;
        if (difference > DateUtils.DAY_IN_MILLIS) {
            // numeric date with year and time
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        }
        long hours = TimeUnit.MILLISECONDS.toHours(difference);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(difference) - TimeUnit.MILLISECONDS.toHours(difference);
        StringBuilder stringBuilder = new StringBuilder();
        if (hours >= 1) {
            stringBuilder.append(hours).append(" ");
            if (hours > 1) {
                stringBuilder.append(context.getString(R.string.lbl_hours_ago));
            } else {
                stringBuilder.append(context.getString(R.string.lbl_hour_ago));
            }
        } else if (minutes >= 1) {
            stringBuilder.append(minutes).append(" ");
            if (minutes > 1) {
                stringBuilder.append(context.getString(R.string.lbl_minutes_ago));
            } else {
                stringBuilder.append(context.getString(R.string.lbl_minute_ago));
            }
        } else {
            stringBuilder.append(context.getString(R.string.lbl_recent));
        }
        // trim drops the space after the number if the label text is empty.
        return stringBuilder.toString().trim();
    }

    /**
     * Reads the whole content into memory, then writes it to the Downloads path under the
     * provider's file name reduced to its last path segment. An existing file of that name is
     * overwritten. Returns null on any failure, and the provider client is released in every case.
     */
    public static File saveUriToFile(final Context context, Uri uri) {
        ContentProviderClient client = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            client = resolver.acquireContentProviderClient(uri);
            byte[] content = ContentUriUtils.readBytes(client, uri);
            String fileName = new File(ContentUriUtils.getFileName(resolver, uri)).getName();
            String path = AppUtils.getDownloadPath(fileName);
            File file = new File(path);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(content);
            }
            return file;
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        } finally {
            if (client != null) client.release();
        }
    }

    /**
     * Only works out a path; no file is created. It falls back to the root of external storage
     * when the Downloads folder is missing and cannot be made, or exists but is not a directory.
     */
    public static String getDownloadPath(String fileName) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File downloadFile = new File(downloadDir, fileName);
        if (!downloadDir.exists()) {
            if (!downloadDir.mkdirs()) {
                return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
            }
        } else if (!downloadDir.isDirectory()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * Returns null when the file does not exist or reading fails.
     */
    public static byte[] readFileBytes(String absolutePath) {
        File file = new File(absolutePath);
        if (file.exists()) {
            try {
                byte[] bytes = new byte[(int) file.length()];
                DataInputStream dis = new DataInputStream(new FileInputStream(file));
                dis.readFully(bytes);
                dis.close();
                return bytes;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Compares case-insensitively against each provider's toString; an unknown name gives an empty
     * string, and a null name throws.
     */
    public static String getCloudProviderName(Context context, String providerString) {
        if (providerString.equalsIgnoreCase(CloudProvider.DROPBOX.toString())) {
            return context.getString(R.string.dropbox);
        } else if (providerString.equalsIgnoreCase(CloudProvider.GOOGLE_DRIVE.toString())) {
            return context.getString(R.string.google_drive);
        } else if (providerString.equalsIgnoreCase(CloudProvider.ONE_DRIVE.toString())) {
            return context.getString(R.string.one_drive);
        }
        return "";
    }

    /**
     * Expects a literal T and Z around the time and reads it as GMT. Returns 0 when the text does
     * not parse, so callers cannot tell that case from the epoch itself.
     */
    public static long parseIsoDate(String dateWithHyphen) {
        long dateNumber = 0L;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = dateFormat.parse(dateWithHyphen);
            if (date != null) {
                dateNumber = date.getTime();
            }
        } catch (ParseException e) {
            AppLogger.logError(e);
        }
        return dateNumber;
    }

    /**
     * matches() needs the whole value to be one ASCII letter: "a" gives "A", while "ab", "1" or an
     * empty string give "#".
     */
    public static String getSectionLetter(String value) {
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher matcher = pattern.matcher(value);

        if (matcher.matches()) {
            return value.toUpperCase();
        }
        return "#";
    }

    /**
     * Each array entry is split on the underscore into a language part and a country part. The
     * first entry whose country part equals countryCode ignoring case, and whose language part is
     * in the supported list, wins: for an entry "ab_CD" and countryCode "cd", it returns "ab" if
     * "ab" is supported. Returns an empty string when nothing matches.
     */
    public static String findCountryLanguageCode(Context context, String countryCode) {
        String language = "";
        String[] array = context.getResources().getStringArray(R.array.CountryCodes);
        List<String> listCodeSupport = Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));
        for (String s : array) {
            String[] split = s.split("_");
            if (split.length > 1) {
                String name = split[1];
                if (name.equalsIgnoreCase(countryCode) && listCodeSupport.contains(split[0])) {
                    language = split[0];
                    break;
                }
            }
        }
        return language;
    }

    /**
     * Upper-cases the first character and each one after a space, apostrophe, hyphen or slash, and
     * lower-cases the rest; "o'NEIL-smith" becomes "O'Neil-Smith".
     */
    public static String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (nextTitleCase) {
                c = Character.toUpperCase(c);
            } else {
                c = Character.toLowerCase(c);
            }

            titleCase.append(c);

            nextTitleCase = " '-/".indexOf(c) >= 0;
        }

        return titleCase.toString();
    }
}

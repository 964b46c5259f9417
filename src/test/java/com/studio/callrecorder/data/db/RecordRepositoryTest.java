/*
 * Checks the record repository against records built the way the folder scan builds them, from
 * files whose names give direction and number and whose timestamps order the lists. Each test
 * saves records through saveRecords, changes them with updateRecord or markExcluded, then reads
 * them back through the list, search and clean-up queries.
 */
package com.studio.callrecorder.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.helper.RecordingLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordRepositoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The repository is reached through the app's DataManager, the same one the app uses.
     */
    private final RecordRepository repository = DataManager.getInstance().getRecordRepository();

    /** A record the way the folder scan builds it, from a file of that name and time. */
    private CallRecord record(String fileName, long modified, boolean edited) throws IOException {
        // The file has to exist with this name and time, since the loader reads both from disk.
        File file = folder.newFile(fileName);
        file.setLastModified(modified);
        // Edited records are built by a separate loader method and kept apart from the plain
        // lists, as the tests below show.
        return edited ? RecordingLoader.buildEditedRecord(context, file) : RecordingLoader.buildRecord(context, file);
    }

    private static List<String> numbers(List<CallRecord> records) {
        List<String> numbers = new ArrayList<>();
        for (CallRecord record : records) numbers.add(record.getPhoneNumber());
        return numbers;
    }

    @Test
    public void rescannedRecordKeepsIdFlagsAndNoteStoredUnderItsPath() throws IOException {
        CallRecord first = record("incoming_0123456789_1.amr", 1_000_000L, false);
        repository.saveRecords(Collections.singletonList(first));
        CallRecord stored = repository.getAllRecords().get(0);
        stored.setImportantCall(true);
        stored.setNote("call back");
        repository.updateRecord(stored);

        // A fresh build from the same file, as a later scan would produce, saved over the stored
        // row.
        repository.saveRecords(Collections.singletonList(RecordingLoader.buildRecord(context, new File(first.getPath()))));

        List<CallRecord> all = repository.getAllRecords();
        assertEquals(1, all.size());
        // Saving by path updates the existing row instead of adding a second one, so the id, the
        // important flag and the note survive.
        assertEquals(stored.getId(), all.get(0).getId());
        // Incoming comes from the "incoming_" file name prefix.
        assertTrue(all.get(0).isImportantCall() && all.get(0).isIncomingCall());
        assertEquals("call back", all.get(0).getNote());
    }

    @Test
    public void listsAndSearchReturnTheirRecordsNewestFirst() throws IOException {
        CallRecord important = record("incoming_333_c.amr", 2_000_000L, false);
        CallRecord excluded = record("outgoing_444_d.amr", 4_000_000L, false);
        repository.saveRecords(Arrays.asList(record("incoming_111_a.amr", 1_000_000L, false),
                record("outgoing_222_b.amr", 3_000_000L, false), important, excluded,
                record("outgoing_555_e.amr", 5_000_000L, true)));
        important.setImportantCall(true);
        repository.updateRecord(important);
        repository.markExcluded(excluded);

        // The plain list leaves out the excluded 444 and the edited 555 and sorts by file time,
        // newest first: 222 at 3,000,000, then 333 at 2,000,000, then 111 at 1,000,000.
        assertEquals(Arrays.asList("222", "333", "111"), numbers(repository.getAllRecords()));
        assertEquals(Arrays.asList("333", "111"), numbers(repository.getIncomingRecords()));
        assertEquals(Collections.singletonList("222"), numbers(repository.getOutgoingRecords()));
        assertEquals(Collections.singletonList("333"), numbers(repository.getImportantRecords()));
        assertEquals(Collections.singletonList("444"), numbers(repository.getExcludedRecords()));
        assertEquals(Collections.singletonList("555"), numbers(repository.getEditorRecords()));
        // An empty search matches every record that is not excluded, edited 555 included, newest
        // first.
        assertEquals(Arrays.asList("555", "222", "333", "111"), numbers(repository.searchRecords("")));
        assertEquals(Collections.singletonList("222"), numbers(repository.searchRecords("22")));
        // A search never returns excluded records, even when the number matches.
        assertTrue(repository.searchRecords("44").isEmpty());
    }

    @Test
    public void cleanUpPassesDropRowsWhoseFileIsGone() throws IOException {
        CallRecord gone = record("outgoing_222_b.amr", 2_000_000L, false);
        CallRecord editedGone = record("outgoing_333_c.amr", 3_000_000L, true);
        repository.saveRecords(Arrays.asList(record("incoming_111_a.amr", 1_000_000L, false), gone, editedGone));
        assertTrue(new File(gone.getPath()).delete() && new File(editedGone.getPath()).delete());

        // This pass drops only plain rows whose file is missing; the edited 333 stays until the
        // editor pass below.
        repository.removeMissingRecords();
        assertEquals(Collections.singletonList("111"), numbers(repository.getAllRecords()));
        assertEquals(Collections.singletonList("333"), numbers(repository.getEditorRecords()));

        repository.removeMissingEditorRecords();
        assertTrue(repository.getEditorRecords().isEmpty());
    }
}

/*
 * Tests the library tab of the Prepare page, which holds mastered sentences. Sentences are seeded
 * with PendingTest.collect and grasp, and openLibrary() opens the tab. Rows are then read and
 * driven through the shared PendingTest helpers: paging by a drag at the end, search with its
 * cancel button and its own page size, a row's details, voice and deletion, and the export to a
 * spreadsheet read back with jxl.
 */
package com.example.lianpaienglish.Fragment;

import static com.example.lianpaienglish.Fragment.PendingTest.collect;
import static com.example.lianpaienglish.Fragment.PendingTest.dragAtTheEnd;
import static com.example.lianpaienglish.Fragment.PendingTest.grasp;
import static com.example.lianpaienglish.Fragment.PendingTest.openPrepare;
import static com.example.lianpaienglish.Fragment.PendingTest.pagesAtTheEnd;
import static com.example.lianpaienglish.Fragment.PendingTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.AppTestCase;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.PrepareApi;
import jxl.Sheet;
import jxl.Workbook;

/** The library: pages, search, a row's translation, voice and deletion, the export to a spreadsheet. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class LibraryTest extends AppTestCase {

    @Test
    public void pagesAndSearch() {
        String me = signIn("13800000001");
        // 31 mastered sentences give a first page of 30 and a second page of one.
        for (int i = 1; i <= 31; i++) {
            grasp(me, collect(me, "第" + i + "句库"));
        }
        MainActivity main = openLibrary();
        RecyclerView list = main.findViewById(R.id.xr_library);
        pagesAtTheEnd(list, 30, 31);

        EditText search = main.findViewById(R.id.ed_search_library);
        // Searching with an empty box only shows a prompt toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入要搜索的内容", toast());
        // "第3" matches sentences 3, 30 and 31, so the search finds three hits.
        search.setText("第3");
        // The cancel icon shows as soon as the box holds text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_search_cancel).getVisibility());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the hits", () -> rows(list) == 3);
        assertTrue(textOf(list).contains("第31句库\n") && textOf(list).contains("第30句库\n") && textOf(list).contains("第3句库\n"));
        // Cancelling clears the box and brings back the unfiltered page 1 of 30.
        click(main.findViewById(R.id.iv_search_cancel));
        waitUntil("page 1 again", () -> rows(list) == 30);
        assertEquals("", search.getText().toString());

        // the hits' next page comes from the search
        search.setText("句库");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Every sentence matches this term. Search pages hold 10, so the next drag loads the next
        // 10 hits, not library rows.
        waitUntil("the hits", () -> rows(list) == 10);
        dragAtTheEnd(list);
        waitUntil("the next hits", () -> rows(list) == 20);
        assertEquals(20, rows(list));
        // Newest first, the 20th hit is sentence 12 (31 down to 12). Scrolling there lays it out
        // so its text can be checked.
        list.scrollToPosition(20);
        waitUntil("the last hit", () -> textOf(list).contains("第12句库\n"));
    }

    @Test
    public void aVoiceIsAskedForAgainAndPlaysWithoutWaiting() {
        String me = signIn("13800000001");
        long id = collect(me, "这句先听");
        grasp(me, id);
        // Only the first sentence has its voice path made in advance. For the second, the voice
        // link request is then made to fail.
        grasp(me, collect(me, "这句还没声音"));
        post("http://test.server.example/tencent/voice/createNewVoicePath", "cus_id", me, "content_id", id + "");
        RecyclerView list = openLibrary().findViewById(R.id.xr_library);
        waitUntil("the library", () -> rows(list) == 2);
        PendingTest.playsWithoutWaiting(me, row(list, "这句先听").findViewById(R.id.rl_interpret));
        PendingTest.voiceLinkAskedAgain(row(list, "这句还没声音").findViewById(R.id.rl_interpret));
    }

    @Test
    public void aRowOpensPlaysAndIsDeleted() {
        String me = signIn("13800000001");
        long kept = collect(me, "这句留着");
        grasp(me, kept);
        post("http://test.server.example/collect/graspCollectStatus", "cus_id", me, "collect_id", collect(me, "这句删掉") + "", "needStudy", "true");
        MainActivity main = openLibrary();
        RecyclerView list = main.findViewById(R.id.xr_library);
        waitUntil("the library", () -> rows(list) == 2);

        View row = row(list, "这句留着");
        // The play button stays hidden until the row is opened.
        assertEquals(View.GONE, row.findViewById(R.id.rl_interpret).getVisibility());
        click(row.findViewById(R.id.rl_library_item));
        // The expected time is formatted in the same pattern and default zone as the row, so it
        // matches in any zone the run uses.
        String time = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(PrepareApi.sentences(Long.parseLong(me)).get(0).collect_time));
        assertEquals("这句留着\n[机器翻译] 这句留着  \n" + time + "\n删除\n", textOf(row));

        PendingTest.expectVoice(me, "https://api.example/voice/", () -> PrepareApi.sentences(Long.parseLong(me)).get(0));
        click(row.findViewById(R.id.rl_interpret));
        waitUntil("the voice played to its end", () -> !SharedPreferencesUtils.get("streamVolumeStudyid=" + me, "").equals(""));

        click(row(list, "这句删掉").findViewById(R.id.rl_library_item));
        click(row(list, "这句删掉").findViewById(R.id.ll_library_del));
        // Deletion first asks for confirmation with this question.
        confirm("确定删除该句吗？");
        waitUntil("deleted", () -> rows(list) == 1);
        // Only the kept sentence remains on the backend.
        assertEquals(kept, PrepareApi.sentences(Long.parseLong(me)).get(0).collect_id);
        assertEquals(1, PrepareApi.sentences(Long.parseLong(me)).size());
    }

    @Test
    public void theLibraryIsExportedToASpreadsheet() throws Exception {
        String me = signIn("13800000001");
        grasp(me, collect(me, "第一句"));
        grasp(me, collect(me, "第二句"));
        // The export must fall in a later second than this last change.
        long changed = System.currentTimeMillis();
        MainActivity main = openLibrary();
        RecyclerView list = main.findViewById(R.id.xr_library);
        waitUntil("the library", () -> rows(list) == 2);
        // libUpdate turning true marks the library check as done before the export.
        waitUntil("the library check", () -> Prepare.prepare.libUpdate);

        // The export's time has whole seconds: let the second of the library's last change pass first.
        waitUntil("a new second", () -> System.currentTimeMillis() / 1000 > changed / 1000);
        click(main.findViewById(R.id.iv_download_library));
        waitUntil("the export", () -> "下载成功！".equals(toast()));
        Workbook book = Workbook.getWorkbook(new File(Environment.getExternalStorageDirectory(), "lianpai/句子库.xls"));
        Sheet sheet = book.getSheet("句子库");
        // The sheet has a header row plus the two sentences, with content in column 1 and the
        // translation in column 2. Row 1 holds the second sentence, so the sheet is newest first.
        assertEquals(3, sheet.getRows());
        assertEquals("content", sheet.getCell(1, 0).getContents());
        assertEquals("第二句", sheet.getCell(1, 1).getContents());
        assertEquals("[机器翻译] 第一句", sheet.getCell(2, 2).getContents());
        book.close();

        // While the library's time has not changed, the tab shows the copy kept with the export (a row changed
        // on the server alone stays as it was).
        PrepareApi.sentences(Long.parseLong(me)).get(0).content = "第一句（改）";
        click(main.findViewById(R.id.rl_prepare_pending));
        click(main.findViewById(R.id.rl_prepare_library));
        // Switching away and back, then running 2 s, gives the tab time to reload if it were going
        // to.
        run(2000);
        assertEquals(2, rows(list));
        assertTrue(textOf(list).contains("第一句\n"));
        assertFalse(textOf(list).contains("第一句（改）"));
    }

    private static MainActivity openLibrary() {
        MainActivity main = openPrepare();
        click(main.findViewById(R.id.rl_prepare_library));
        return main;
    }
}

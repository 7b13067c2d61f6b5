package com.plugin.complaintMedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hysw.hzy.android.xin.Page;
import com.hysw.hzy.android.xin.R;
import com.hzy.Control;
import com.hzy.map.FileListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ComplaintMediaTest {

    /**
     * One server per test instance; bucketDir maps a bucket name to the local folder that holds
     * its objects.
     */
    private final StandInServer server = StandInServer.start();

    @Before
    public void setUp() {
        // Control is shared state; these names and the region code 630100 reappear in every
        // expected stored path.
        Control.getInstance().setQqslBucket("qqsl");
        Control.getInstance().setQqslImageBucket("qqsl-image");
        Control.getInstance().setRegionCode("630100");
    }

    @Test
    public void uploadsComplaintMediaThenAnswersSuccess() throws Exception {
        // 3 * 1024 bytes is 3KB, which the row later shows as "3KB/3KB".
        byte[] a = media("a.jpg", 3 * 1024);
        media("b.jpg", 5 * 1024);
        String folder = "hzy/630100/complaint/u1/1556670600000/";
        File dir = new File(server.bucketDir("qqsl-image"), folder);
        // Stale copies from an earlier run are removed so the size and byte checks can only pass
        // on a fresh upload.
        new File(dir, "a.jpg").delete();
        new File(dir, "b.jpg").delete();
        Page page = new Page();
        // The argument joins mediaImage, unionid, startTime and uploadMark with "!"; for complaint
        // the folder holds both the unionid and startTime.
        page.exec("ComplaintMedia", "complaintMedia", new JSONArray().put(list("a.jpg", "b.jpg") + "!u1!1556670600000!complaint").toString());
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(FileListActivity.class.getName(), started.intent.getComponent().getClassName());

        FileListActivity activity = upload(started.intent);
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.jpg").toPath()));
        assertEquals(5 * 1024, new File(dir, "b.jpg").length());
        // The counter text reports two uploaded files.
        assertEquals("已上传2个", activity.mediaUploadNumber.getText().toString());
        assertEquals("多媒体上传成功", ShadowToast.getTextOfLatestToast());
        View row = activity.adapter.getView(0, null, activity.fileListView);
        assertEquals("100%", ((TextView) row.findViewById(R.id.filepercentage)).getText().toString());
        assertEquals("3KB/3KB", ((TextView) row.findViewById(R.id.filesizetotal)).getText().toString());

        // Passes the finished screen's result back to the page, which then answers the call.
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // callbackContext.success() without data: Cordova sends the status text "OK".
        assertEquals("23 S01 ComplaintMedia1 sOK", page.answers());
    }

    @Test
    public void otherUploadMarksGoToTheProjectBucket() throws Exception {
        media("f.jpg", 3 * 1024);
        // Each pair is an uploadMark and the key it must produce in the project bucket: cruise
        // uses the record index r7 from the list, report and task use startTime, reply adds handle
        // under the report folder, and patrol puts startTime under record. None of the keys
        // contains the unionid u1.
        String[][] cases = {
                {"cruise", "hzy/630100/cruise/record/r7/f.jpg"},
                {"report", "hzy/630100/report/1556670600000/f.jpg"},
                {"reply", "hzy/630100/report/1556670600000/handle/f.jpg"},
                {"task", "hzy/630100/task/1556670600000/f.jpg"},
                {"patrol", "hzy/630100/patrol/record/1556670600000/f.jpg"}};
        for (String[] c : cases) {
            File stored = new File(server.bucketDir("qqsl"), c[1]);
            stored.delete();
            // Builds the screen directly, without the page, so only the upload path is under test.
            upload(new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class).putExtra("mediaImage", list("f.jpg"))
                    .putExtra("unionid", "u1").putExtra("startTime", "1556670600000").putExtra("uploadMark", c[0]));
            assertEquals(c[0], 3 * 1024, stored.length());
        }
    }

    @Test
    public void smallAndUploadedFilesFinishButAFailedUploadIsNoSuccess() throws Exception {
        media("small.jpg", 500);
        File stored = new File(server.bucketDir("qqsl"), "hzy/630100/patrol/record/1556670600000/small.jpg");
        stored.delete();
        // The second entry has end 100 and points at done.jpg, which is never written, yet upload
        // below still sees the screen finish with RESULT_OK.
        JSONArray files = new JSONArray(list("small.jpg")).put(new JSONObject(Map.of("filePath", file("done.jpg").getPath(), "end", 100)));
        upload(patrol(files.toString()));
        assertEquals(500, stored.length());

        // missing.jpg is never written, so this upload cannot succeed.
        FileListActivity failed = Robolectric.buildActivity(FileListActivity.class, patrol(list("missing.jpg"))).setup().get();
        // Polls up to 200 times 50 ms, about 10 seconds, for the failure toast, idling the main
        // looper each time so posted work runs.
        for (int i = 0; i < 200 && !"多媒体上传失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("多媒体上传失败", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open, so the page gets no result.
        assertFalse(failed.isFinishing());
    }

    /**
     * Builds a patrol-mark intent without a unionid; patrol keys use only the region and
     * startTime.
     */
    private static Intent patrol(String mediaImage) {
        return new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class).putExtra("mediaImage", mediaImage)
                .putExtra("startTime", "1556670600000").putExtra("uploadMark", "patrol");
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    private static byte[] media(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes repeatable for a given size.
        new Random(size).nextBytes(bytes);
        Files.write(file(name).toPath(), bytes);
        return bytes;
    }

    /** The mediaImage JSON of the page: the files, all of record r7, none uploaded yet. */
    private static String list(String... names) {
        JSONArray list = new JSONArray();
        for (String name : names) {
            // Each entry points at a cache file, carries index r7 and has end 0.
            list.put(new JSONObject(Map.of("filePath", file(name).getPath(), "index", "r7", "end", 0)));
        }
        return list.toString();
    }

    /** Builds the screen and idles until it has finished with RESULT_OK. */
    private static FileListActivity upload(Intent intent) throws Exception {
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        // Waits up to about 10 seconds, in 50 ms steps, for the screen to finish.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs the tasks posted just before finishing, such as the toast the first
        // test reads.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }
}

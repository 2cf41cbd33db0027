/*
 * Exercises OssVideoListDownload and OssRecordPackage against a SyncServer started before every
 * test. The video tests create or request .mp4 files in OssUtil.STRENGTH_OSS_VIDEO_DIR. They
 * record each listener callback as a string in reports, so the order and count of callbacks can be
 * compared as one list. The record test writes a file and uploads it under a key built from the
 * record's date and account. It then checks the server copy and the upload flag in the database,
 * deletes the local file and downloads it back.
 */
package com.eldevik.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldevik.Waits;
import com.eldevik.jsonData.PlanData;
import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.stubs.SyncServer;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.RecordPackage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OssTest {

    private SyncServer server;
    /**
     * Both kinds of listener append here in call order. JUnit makes a new instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = SyncServer.start();
    }

    /**
     * Each callback appends a fixed tag, and done carries its count, so a test can assert the
     * whole callback sequence at once.
     */
    private OssVideoListDownload.OssVideoListDownloadInterface recorder() {
        return new OssVideoListDownload.OssVideoListDownloadInterface() {
            @Override
            public void OnOssDownloadProgressSuccess() {
                reports.add("success");
            }

            @Override
            public void ossDownloadProgressFinishNum(int num) {
                reports.add("done " + num);
            }

            @Override
            public void ossDownloadProgressFailure() {
                reports.add("failure");
            }
        };
    }

    @Test
    public void aPartlyPresentVideoListFetchesTheRestThenSucceedsOnce() throws Exception {
        // day 1 of plan 1: curls, triceps extensions, push-ups; the warm-up clips are here already
        List<PlanPackageActionMo> actions = PlanData.getDataModel(1).Plan.PlanPackage.get(0).PlanPackageAction;
        new File(OssUtil.STRENGTH_OSS_VIDEO_DIR).mkdirs();
        // The files are created empty, yet getDownloadVideoList leaves them out of the missing
        // list. The file's presence is what counts here, not its contents.
        for (int video : new int[]{10011, 8011, 8021, 8031, 8041, 8051, 8061}) {
            assertTrue(new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, video + ".mp4").createNewFile());
        }
        List<Integer> missing = OssVideoListDownload.getDownloadVideoList(actions, 1);
        List<Integer> expected = new ArrayList<>(Arrays.asList(10051, 10131));
        List<String> progress = new ArrayList<>(Arrays.asList("done 1", "done 2"));
        // Each stretch id becomes id*10+1, so 905 gives 9051. Each stretch also adds one more
        // progress report, so after 10051, 10131 and 9011 through 9091 the reports run from done 1
        // to done 11.
        for (int stretch = 901; stretch <= 909; stretch++) {
            expected.add(stretch * 10 + 1);
            progress.add("done " + (progress.size() + 1));
        }
        // List equality also checks order, which pins the order in which the downloader will fetch
        // the files.
        assertEquals(expected, missing);

        new OssVideoListDownload(recorder()).asyncOssVideoDownload(missing, MyApp.get());
        // The download is asynchronous. The test waits for success and then compares the whole
        // list, which checks for one done per file followed by exactly one success.
        Waits.until(() -> reports.contains("success"));
        progress.add("success");
        assertEquals(progress, reports);
        // A fresh scan now finds nothing missing, so every file landed under the name the scan
        // looks for.
        assertTrue(OssVideoListDownload.getDownloadVideoList(actions, 1).isEmpty());
    }

    @Test
    public void aFailedDownloadReportsFailureOnceAndLeavesNoFile() throws Exception {
        // 10010 completes and gives done 1. The download of 99990 then fails, and per the
        // assertions below 10020 is never written.
        new OssVideoListDownload(recorder()).asyncOssVideoDownload(Arrays.asList(10010, 99990, 10020), MyApp.get());
        Waits.until(() -> reports.contains("failure"));
        // The sleep and the trivial wait give any late callback time to arrive, so an extra done
        // or a second failure would show up in the list check.
        Thread.sleep(200);
        Waits.until(() -> true);
        assertEquals(Arrays.asList("done 1", "failure"), reports);
        assertFalse(new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, "99990.mp4").exists());
        assertFalse(new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, "99990.mp4.part").exists());
        assertFalse(new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, "10020.mp4").exists());
    }

    @Test
    public void aRecordFileUploadsUnderItsDayAndAccountAndDownloadsBackToTheSameName() throws Exception {
        RecordPackage record = new RecordPackage();
        // One number serves as the id, the time, the local file name and the object name.
        record.setRecordPackageId(1765958400);
        record.setRecordPackageTime(1765958400);
        // The row must exist before the upload, because the wait on selectByIsossupload(1) below
        // expects exactly one such row.
        record.insert();
        File dir = new File(OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR);
        dir.mkdirs();
        byte[] content = "{\"recordPackageName\":\"自由锻炼\"}".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(dir, "1765958400").toPath(), content);
        // The key prefix has the form record/<day>/trainer/, and the uploader appends the file
        // name to it.
        String key = "record/" + record.getDateStringForUpload() + "/trainer/";

        // The arguments are the file name, the key prefix and the local directory with a trailing
        // separator.
        new OssRecordPackage().asyncOssRecordPackageUpload("1765958400", key, dir + "/");
        Waits.until(() -> server.objects.containsKey(key + "1765958400"));
        assertArrayEquals(content, server.objects.get(key + "1765958400"));
        // The upload sets the flag asynchronously, so the test waits instead of asserting at once.
        Waits.until(() -> RecordPackage.selectByIsossupload(1).size() == 1);

        // Deleting the local copy means the byte comparison below can only pass if the file came
        // back from the server.
        assertTrue(new File(dir, "1765958400").delete());
        // The download prefix uses getRecordPackageDate while the upload used
        // getDateStringForUpload. The bytes can only match if both give the same day string for
        // this record.
        new OssRecordPackage(new OssRecordPackage.OssDownloadInterface() {
            @Override
            public void onDownloadSuccess(String fileName) {
                reports.add("downloaded " + fileName);
            }

            @Override
            public void onDownloadFailure(String fileName) {
                reports.add("failed " + fileName);
            }
        }, MyApp.get()).syncOssRecordPackageDownload("1765958400", "record/" + record.getRecordPackageDate() + "/trainer/", dir + "/");
        // The test waits for the first report and then asserts the whole list, so exactly one
        // callback must arrive, and it must be a success naming the file.
        Waits.until(() -> !reports.isEmpty());
        assertEquals(Arrays.asList("downloaded 1765958400"), reports);
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "1765958400").toPath()));
    }
}

/*
 * Exercises the homework write and read screens against BackendRule. A write screen is opened for
 * one course id, and media are added by answering PictureSelector's request with a faked pick.
 * Drafts go through WorkCache, and a submit is checked by opening the read screen for the same id.
 * The TemporaryFolder holds the picked files, and their bytes are compared with what the uploaded
 * URL serves back. Several tests call BackendRule.settle before typing or picking, so that a late
 * server copy cannot overwrite the user's input.
 */
package com.dorvalix.postgraduatestudent.study;

import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.study.StudyUi.open;
import static com.dorvalix.postgraduatestudent.study.StudyUi.row;
import static com.dorvalix.postgraduatestudent.study.StudyUi.started;
import static com.dorvalix.postgraduatestudent.study.StudyUi.textOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectStudyActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.UnlockcourseActivity;
import com.dorvalix.postgraduatestudent.activity.work.WorkReadActivity;
import com.dorvalix.postgraduatestudent.activity.work.WorkWriteActivity;
import com.dorvalix.postgraduatestudent.modules.MediaBean;
import com.dorvalix.postgraduatestudent.utils.WorkCache;
import com.dorvalix.postgraduatestudent.view.HorizontalMediaListView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Writing homework (picked image through Qiniu, draft, submit) and reading it with the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp") // tall enough that every list row is laid out
public class HomeworkTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * Gives each test a fresh directory for the files it hands to the picker.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before each test only. Removing both course ids keeps a draft saved by one test from
     * being restored into the next test's write screen.
     */
    @Before
    public void noDraftsLeft() {
        // WorkCache keeps its store in a static field, which outlives one test's files.
        WorkCache.INSTANCE.remove("c101");
        WorkCache.INSTANCE.remove("c104");
    }

    /**
     * Opens the write screen with the course id passed as the id extra, which selects both the
     * server copy and any draft.
     */
    private static WorkWriteActivity write(String course) {
        return open(WorkWriteActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkWriteActivity.class).putExtra("id", course));
    }

    private static EditText content(Activity screen) {
        return screen.findViewById(R.id.etContent);
    }

    /** Taps the camera cell and hands back the file as PictureSelector's gallery returns a pick. */
    private static void pick(WorkWriteActivity screen, File file, String mimeType) throws InterruptedException {
        Thread.sleep(850); // PictureSelector ignores an open within 800 ms (wall clock) of the previous one
        // Row 0 of the answer list is the add cell, so tapping its image launches the picker for a
        // result.
        row(screen.findViewById(R.id.mediaListView), 0).findViewById(R.id.ivImage).performClick();
        // The launched intent is passed back into receiveResult, so the result is delivered
        // against the screen's own pending request.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Fills in the LocalMedia as a gallery pick would, with both paths on the file. The tests
        // expect image/png to come back as media type 1 and video/mp4 as type 2.
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setMimeType(mimeType);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
    }

    @Test
    public void t5_homeworkWithAPickedImageIsDraftedRestoredAndSubmitted() throws Exception {
        BackendRule.loginSeededUser();
        // One course goes through three steps: pick and save a draft, reopen and submit, then read
        // back.
        WorkWriteActivity first = write("c101");
        HorizontalMediaListView task = first.findViewById(R.id.workMediaList);
        HorizontalMediaListView mine = first.findViewById(R.id.mediaListView);
        // The course's own task attachments, three of them, must be listed before anything is
        // typed.
        waitFor(() -> task.getAdapter().getItemCount() == 3);
        BackendRule.settle(); // the server copy lands before typing, or it would overwrite what is typed
        content(first).setText("第1题：见图片");
        File image = folder.newFile("answer.png");
        // Any few bytes will do, because the check below compares them byte for byte.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        pick(first, image, "image/png");
        waitFor(() -> mine.getData().size() == 1);
        MediaBean picked = mine.getData().get(0);
        assertEquals("1", picked.getType());
        // The media URL streams back exactly the bytes of the picked file, which shows the pick
        // was uploaded and not only kept as a local path.
        try (InputStream in = new URL(picked.getUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
        // Saving a draft shows a toast and finishes the screen, so a new screen is needed to check
        // the restore.
        first.findViewById(R.id.btnAddCache).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());

        // A second write screen for the same id restores both the typed text and the media URL
        // from the draft.
        WorkWriteActivity again = write("c101");
        HorizontalMediaListView restored = again.findViewById(R.id.mediaListView);
        assertEquals("第1题：见图片", content(again).getText().toString());
        assertEquals(picked.getUrl(), restored.getData().get(0).getUrl());
        // A successful submit finishes the screen, shows its toast and drops the draft, which
        // isContain then reports as absent.
        again.findViewById(R.id.btnSubmitRequest).performClick();
        waitFor(again::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(WorkCache.INSTANCE.isContain("c101"));

        WorkReadActivity read = open(WorkReadActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkReadActivity.class).putExtra("id", "c101"));
        HorizontalMediaListView submitted = read.findViewById(R.id.mediaListView);
        waitFor(() -> submitted.getData().size() == 1);
        assertEquals("第1题：见图片", textOf(read.getWindow().getDecorView(), R.id.etContent));
        assertEquals(picked.getUrl(), submitted.getData().get(0).getUrl());
    }

    /**
     * c104 already has a server answer. A draft saved over it must come back when the screen
     * reopens, and it must change how that course's row looks in the training list.
     */
    @Test
    public void t5_aDraftMarksItsRowAndWinsOverTheServerCopy() throws Exception {
        BackendRule.loginSeededUser();
        WorkWriteActivity served = write("c104");
        // Waiting for the server text first means the draft is saved over a loaded copy, not over
        // an empty field.
        waitFor(() -> content(served).getText().toString().equals("极限计算练习已完成。"));
        content(served).setText("重写的草稿");
        served.findViewById(R.id.btnAddCache).performClick();

        assertEquals("重写的草稿", content(write("c104")).getText().toString());
        UnlockcourseActivity training = open(UnlockcourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnlockcourseActivity.class).putExtra("id", "s1"));
        BackendRule.settle(); // the first tab's answer lands before the switch, or it would replace the second tab's list
        training.findViewById(R.id.tab_two).performClick();
        androidx.recyclerview.widget.RecyclerView list = training.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Of the two done rows, row 1 now shows the edit-draft label while row 0 keeps the plain
        // view label.
        assertEquals("修改草稿", textOf(row(list, 1), R.id.btnTask));
        assertEquals("查看", textOf(row(list, 0), R.id.btnTask));
    }

    @Test
    public void t5_aCancelledPickAddsNothingAndADeletedPickIsNotSubmitted() throws Exception {
        BackendRule.loginSeededUser();
        WorkWriteActivity screen = write("c101");
        BackendRule.settle(); // the server copy lands before the picks, or it would replace them
        HorizontalMediaListView mine = screen.findViewById(R.id.mediaListView);
        row(mine, 0).findViewById(R.id.ivImage).performClick();
        // A cancelled result with null data stands for backing out of the picker, and it must add
        // nothing to the list.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, mine.getData().size());

        Thread.sleep(1000); // PictureSelector ignores a second open within 800 ms
        File video = folder.newFile("answer.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        pick(screen, video, "video/mp4");
        waitFor(() -> mine.getData().size() == 1);
        // The picked mp4 becomes media type 2. Its delete icon is on row 1 because row 0 stays the
        // add cell.
        assertEquals("2", mine.getData().get(0).getType());
        row(mine, 1).findViewById(R.id.ivDel).performClick();
        content(screen).setText("只有文字");
        screen.findViewById(R.id.btnSubmitRequest).performClick();
        waitFor(screen::isFinishing);

        // Reading back shows only the typed text and no media, so the deleted pick was not sent
        // with the submit.
        WorkReadActivity read = open(WorkReadActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkReadActivity.class).putExtra("id", "c101"));
        waitFor(() -> textOf(read.getWindow().getDecorView(), R.id.etContent).equals("只有文字"));
        assertEquals(0, ((HorizontalMediaListView) read.findViewById(R.id.mediaListView)).getData().size());
    }

    @Test
    public void t6_readingShowsTheWorkWithTheTeachersReply() throws Exception {
        BackendRule.loginSeededUser();
        // Reaches the read screen the way a user does: study screen, training list, done tab, then
        // the first row's button.
        SubjectStudyActivity study = StudyScreensTest.studyOfS1();
        study.findViewById(R.id.viewWork).performClick();
        UnlockcourseActivity training = open(UnlockcourseActivity.class, started(study, UnlockcourseActivity.class));
        BackendRule.settle(); // the first tab's answer lands before the switch, or it would replace the second tab's list
        training.findViewById(R.id.tab_two).performClick();
        androidx.recyclerview.widget.RecyclerView list = training.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.btnTask).performClick();
        WorkReadActivity read = open(WorkReadActivity.class, started(training, WorkReadActivity.class));

        android.view.View screen = read.getWindow().getDecorView();
        // Waiting on the teacher label first ensures the read answer has filled the screen before
        // its other fields are checked.
        waitFor(() -> textOf(screen, R.id.tvTechName).equals("张老师回复："));
        assertEquals("第1题：lim(x→0) sinx/x = 1；第2题见图片。", textOf(screen, R.id.etContent));
        assertEquals("完成得不错，第2题注意等价无穷小的使用条件。", textOf(screen, R.id.etTechContent));
        // The student's media and the teacher's reply media come from two separate lists, both for
        // c103.
        assertTrue(((HorizontalMediaListView) read.findViewById(R.id.mediaListView)).getData().get(0).getUrl().endsWith("/files/work-u1-c103.png"));
        assertTrue(((HorizontalMediaListView) read.findViewById(R.id.techMediaListView)).getData().get(0).getUrl().endsWith("/files/reply-u1-c103.png"));
        // The task attachments fill separately, so they are waited for on their own.
        waitFor(() -> ((HorizontalMediaListView) read.findViewById(R.id.workMediaList)).getData().size() == 3);
    }
}

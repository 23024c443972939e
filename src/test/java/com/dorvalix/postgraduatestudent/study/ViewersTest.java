/*
 * Opens the work-reading screen for course c103 against the local backend, clicks each of its
 * three media rows, and checks both the intent each click starts and the screen that intent opens.
 * The image row goes to the picture viewer, whose back button finishes it. The video row goes to
 * the video player, which stays open. The document row goes to the web page viewer through the
 * document-preview address. The platform config, whose answer carries that preview prefix, is
 * requested and awaited before the screen opens.
 */
package com.dorvalix.postgraduatestudent.study;

import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.study.StudyUi.open;
import static com.dorvalix.postgraduatestudent.study.StudyUi.row;
import static com.dorvalix.postgraduatestudent.study.StudyUi.started;
import static com.dorvalix.postgraduatestudent.study.StudyUi.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.common.PictureActivity;
import com.dorvalix.postgraduatestudent.activity.common.WebViewActivity;
import com.dorvalix.postgraduatestudent.activity.work.WorkReadActivity;
import com.dorvalix.postgraduatestudent.utils.YAConfigManager;
import com.dorvalix.postgraduatestudent.view.HorizontalMediaListView;
import com.luck.picture.lib.PictureVideoPlayActivity;
import com.luck.picture.lib.config.PictureConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** The viewers: picture, video player, document in the web page viewer with its share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp") // tall enough that every list row is laid out
public class ViewersTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void t9_assignmentImageVideoAndDocumentOpenInTheirViewers() throws Exception {
        BackendRule.loginSeededUser();
        YAConfigManager.INSTANCE.platformConfig();
        waitFor(() -> YAConfigManager.INSTANCE.getConfig() != null);
        WorkReadActivity read = open(WorkReadActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkReadActivity.class).putExtra("id", "c103"));
        HorizontalMediaListView task = read.findViewById(R.id.workMediaList);
        // The list fills asynchronously. For c103 the backend's course-work list answers three
        // items in this order: image (.png), video (.mp4) and document (.pdf). That order fixes
        // the row positions 0, 1 and 2 used below.
        waitFor(() -> task.getData().size() == 3);

        row(task, 0).findViewById(R.id.ivImage).performClick();
        Intent image = started(read, PictureActivity.class);
        assertEquals("http://127.0.0.1:18080/files/work-c103.png", image.getStringExtra("url"));
        PictureActivity picture = open(PictureActivity.class, image);
        picture.findViewById(R.id.ivBack).performClick();
        assertEquals(true, picture.isFinishing());

        row(task, 1).findViewById(R.id.ivImage).performClick();
        Intent video = started(read, PictureVideoPlayActivity.class);
        assertEquals("http://127.0.0.1:18080/files/work-c103.mp4", video.getStringExtra(PictureConfig.EXTRA_VIDEO_PATH));
        // The player is only checked not to finish straight away; nothing is played or inspected.
        assertFalse(open(PictureVideoPlayActivity.class, video).isFinishing());

        row(task, 2).findViewById(R.id.ivImage).performClick();
        Intent document = started(read, WebViewActivity.class);
        // The file URL is form-encoded into the url parameter, so ':' becomes %3A and '/' becomes
        // %2F, as the screen must pass it on.
        String url = "http://127.0.0.1:18080/dcs/view?url=" + URLEncoder.encode("http://127.0.0.1:18080/files/work-c103.pdf", "utf-8");
        assertEquals(url, document.getStringExtra(WebViewActivity.WEBVIEW_URL_FLAG));
        WebViewActivity page = open(WebViewActivity.class, document);
        // The web view must load exactly the address the screen was started with.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
        // The shown title is the third row's name, which the backend builds as the course name
        // followed by 练习题.
        assertEquals("函数与极限（直播）练习题", textOf(page.getWindow().getDecorView(), R.id.tvTitle));
        page.findViewById(R.id.ivMore).performClick();
        // Share must start no activity from the page itself; starts made through the application
        // context are not looked at here.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}

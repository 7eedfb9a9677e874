package com.lorvinia;

import android.content.Intent;
import android.os.Environment;

import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.risen.tclibrary.R;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A group's files and the user's favourites (GroupFileActivity). */
public class GroupFileTest extends ImStart {
    /** The group's files are listed; one downloads to the phone and opens in a viewer; one is deleted. */
    @Test
    @Override
    public void run() throws Exception {
        officeGroup();
        assertTrue(step("click:Btn_Backshuaxin") instanceof GroupFileActivity);
        assertTrue(texts(R.id.lvGroupFile).contains("会议纪要.txt"));
        // Each row also shows the name of the uploader.
        assertTrue(texts(R.id.lvGroupFile).contains("lisi"));
        step("click:会议纪要.txt");
        // The viewer intent only leaves once the download has finished, so waiting for it also
        // waits for the file.
        until(() -> !elsewhere.isEmpty());
        File got = new File(Environment.getExternalStorageDirectory(), "AndroidMobile/Cache/会议纪要.txt");
        assertEquals("会议纪要：十二月十日上午九点，办公室全体会议。\n", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
        assertEquals(Intent.ACTION_VIEW, elsewhere.get(0).getAction());
        assertEquals("text/plain", elsewhere.get(0).getType());
        step("click:删除");
        // Deleting sends the file's id to the server, and the row leaves the list.
        assertTrue(server.calls.toString().contains("act=deleteFavoriteFile&fileid=f0001"));
        assertFalse(texts(R.id.lvGroupFile).contains("会议纪要.txt"));
    }
}

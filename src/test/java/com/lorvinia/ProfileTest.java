package com.lorvinia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.mainfun.unlock.FristActivity;
import com.lorvinia.mainfun.unlock.MainActivity;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.zxing.TCMipcaActivityCapture;
import com.risen.tclibrary.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's own personal info (PersonalInfoActivity): vCard QR, favourites, avatar, the gesture lock. */
public class ProfileTest extends ImStart {
    static final String PATTERN = "0.17 0.17,0.5 0.17,0.83 0.17,0.83 0.5";

    private void openOwn() throws Exception {
        start();
        step("click:部门");
        assertTrue(step("click:zhangsan") instanceof PersonalInfoActivity);
    }

    /** The own vCard opens as a QR picture that reads back as the user's card; the favourites are listed. */
    @Test
    @Override
    public void run() throws Exception {
        openOwn();
        step("click:layoutQR");
        Intent view = elsewhere.get(elsewhere.size() - 1);
        assertEquals("image/*", view.getType());
        String card = TCMipcaActivityCapture.decode(BitmapFactory.decodeFile(view.getData().getPath()));
        assertTrue(card, card.contains("USERID:zhangsan"));
        assertTrue(step("click:layoutscj") instanceof GroupFileActivity);
        assertTrue(texts(R.id.lvGroupFile).contains("放假通知.txt"));
    }

    /** An own profile without a name still shows, and its card opens as a QR picture. */
    @Test
    public void ownProfileWithoutName() throws Exception {
        start();
        step("click:部门");
        server.users().get(0).put("name", "");
        assertTrue(step("click:zhangsan") instanceof PersonalInfoActivity);
        step("click:layoutQR");
        assertEquals("image/*", elsewhere.get(elsewhere.size() - 1).getType());
    }

    /** A picture from the gallery, cropped, becomes the avatar on the file server and in the user info. */
    @Test
    public void avatar() throws Exception {
        File png = new File("target/test-files/me.png");
        png.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 80, 40));
        FileOutputStream out = new FileOutputStream(png);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        openOwn();
        step("click:headimg");
        step("click:tvXc");
        step("pick:" + png.getPath());
        step("pick:" + png.getPath());
        until(() -> server.calls.toString().contains("act=setAvatar&userid=zhangsan&avatarid=U0001"));
        assertTrue(server.calls.toString().contains("POST http://10.71.80.21:81/upload/upload.action"));
    }

    /** The lock switch sets a pattern; back in the app the pattern is asked, a wrong one refused. */
    @Test
    public void lock() throws Exception {
        openOwn();
        assertTrue(step("drag:wiperSwitch=0.5 0.5") instanceof MainActivity);
        step("drag:lockView=" + PATTERN);
        assertTrue(step("drag:lockView=" + PATTERN) instanceof PersonalInfoActivity);
        assertTrue(ShareUtils.getIsLock(top()));
        assertTrue(step("away") instanceof FristActivity);
        assertTrue(step("drag:lockView=0.17 0.17,0.17 0.5,0.17 0.83,0.5 0.83") instanceof FristActivity);
        assertEquals(top().getString(R.string.tc_lock_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(step("drag:lockView=" + PATTERN) instanceof PersonalInfoActivity);
    }
}

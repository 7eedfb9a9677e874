package com.example.risenstapp.jobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat pay: the order comes from the server and goes to the WeChat SDK, which finds no WeChat on the device; nor does openAppByCommand. */
public class WxPayTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        steps("click:会议缴费");
        // The order request is posted with the item name encoded in the body.
        assertTrue(server.calls.contains("POST http://203.0.113.10:4569/rsmas2/app/pay/order item=%25E4%25BC%259A%25E8%25AE%25AE%25E8%25B4%25B9&"));
        // With no WeChat on the device, the SDK step ends in this toast.
        assertEquals("请先安装微信客服端", ShadowToast.getTextOfLatestToast());
        steps("click:微信");
        // openAppByCommand shows its own toast when no app takes the link.
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
    }
}

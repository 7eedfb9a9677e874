/*
 * Maps short string keys to Android mipmap resource IDs so that callers can pick an icon by a text
 * name. The constructor fills a per-instance HashMap with a fixed set of entries, and getMapV
 * looks a key up and returns a fallback icon for any key that was never registered. Because each
 * instance builds its own map, the entries exist only after construction. Nothing in the class
 * removes or changes them later, though code in the same package can still reach the field
 * directly.
 */
package com.example.risenstapp.api;

import com.example.risenstapp.R;

import java.util.HashMap;
import java.util.Map;

public class IndexDictionaries {

    /**
     * Package-private and mutable, so classes in the same package can read or add entries without
     * going through getMapV. Keys are exact, case-sensitive strings, and several keys may share
     * one resource ID.
     */
    Map<String, Integer> map = new HashMap<String, Integer>();

    /**
     * Registers each key on every new instance. The order of the put calls matters only where a
     * key repeats, because a later put with the same key replaces the earlier value.
     */
    public IndexDictionaries() {
        map.put("gwcl", R.mipmap.icon_xxdt);
        map.put("jltt", R.mipmap.icon_swgl);
        map.put("gzap", R.mipmap.icon_tnfb);
        map.put("hytz", R.mipmap.icon_cjwd);
        map.put("hbgg", R.mipmap.icon_xtgz);
        map.put("dbsy", R.mipmap.icon_dbsy);
        map.put("dwfw", R.mipmap.icon_fwgl);
        map.put("scwj", R.mipmap.icon_scwj);
        map.put("wjcx", R.mipmap.icon_wjcx);
        map.put("zxclwj", R.mipmap.icon_zjcl);
        map.put("dwsw", R.mipmap.icon_dwswgl);
        map.put("tj", R.mipmap.icon_tj);
        map.put("dh", R.mipmap.icon_call);
        // These two short keys reuse the resources mapped later under icon_sms_1 and icon_sms_2,
        // so getMapV("yj") and getMapV("icon_sms_1") return the same ID.
        map.put("yj", R.mipmap.icon_sms_1);
        map.put("dx", R.mipmap.icon_sms_2);
        map.put("icon_pk_call", R.mipmap.icon_pk_call);
        map.put("icon_pk_sms", R.mipmap.icon_pk_sms);
        map.put("icon_pk_email", R.mipmap.icon_pk_email);

        // From here on, most keys are the resource name itself, so a caller can pass the icon's
        // name directly instead of a short code.
        map.put("icon_newdbsy", R.mipmap.icon_newdbsy);
        map.put("icon_newdzyj", R.mipmap.icon_newdzyj);
        map.put("icon_newgwgl", R.mipmap.icon_newgwgl);
        map.put("icon_newhygl", R.mipmap.icon_newhygl);
        map.put("icon_newxxkw", R.mipmap.icon_newxxkw);

        map.put("icon_newb", R.mipmap.icon_newb);
        map.put("icon_newf", R.mipmap.icon_newf);
        map.put("icon_newh", R.mipmap.icon_newh);
        map.put("icon_newy", R.mipmap.icon_newy);

        map.put("icon_dyfw", R.mipmap.icon_dyfw);
        map.put("icon_dysw", R.mipmap.icon_dysw);
        map.put("icon_tzgg", R.mipmap.icon_tzgg);
        map.put("icon_mzap", R.mipmap.icon_mzap);
        map.put("icon_jrcd", R.mipmap.icon_jrcd);
        map.put("icon_dblb", R.mipmap.icon_dblb);
        map.put("icon_djth", R.mipmap.icon_djth);

        // Each base name in this group and the next is registered twice, once with the _1 suffix
        // and once with _2, and each suffix maps to its own separate resource.
        map.put("icon_pending_1", R.mipmap.icon_pending_1);
        map.put("icon_worked_1", R.mipmap.icon_worked_1);
        map.put("icon_file_1", R.mipmap.icon_file_1);
        map.put("icon_mail_1", R.mipmap.icon_mail_1);
        map.put("icon_notice_1", R.mipmap.icon_notice_1);
        map.put("icon_publication_1", R.mipmap.icon_publication_1);
        map.put("icon_fileinner_1", R.mipmap.icon_fileinner_1);
        map.put("icon_publicationinner_1", R.mipmap.icon_publicationinner_1);
        map.put("icon_supervision_1", R.mipmap.icon_supervision_1);
        map.put("icon_addressbook_1", R.mipmap.icon_addressbook_1);
        map.put("icon_infopublish_1", R.mipmap.icon_infopublish_1);
        map.put("icon_contribution_1", R.mipmap.icon_contribution_1);
        map.put("icon_sms_1", R.mipmap.icon_sms_1);
        map.put("icon_meetingnotice_1", R.mipmap.icon_meetingnotice_1);
        map.put("icon_meetingroom_1", R.mipmap.icon_meetingroom_1);
        map.put("icon_assets_1", R.mipmap.icon_assets_1);
        map.put("icon_officesupplies_1", R.mipmap.icon_officesupplies_1);
        map.put("icon_car_1", R.mipmap.icon_car_1);
        map.put("icon_holiday_1", R.mipmap.icon_holiday_1);
        map.put("icon_schedule_1", R.mipmap.icon_schedule_1);
        map.put("icon_book_1", R.mipmap.icon_book_1);
        map.put("icon_bbs_1", R.mipmap.icon_bbs_1);

        map.put("icon_pending_2", R.mipmap.icon_pending_2);
        map.put("icon_worked_2", R.mipmap.icon_worked_2);
        map.put("icon_file_2", R.mipmap.icon_file_2);
        map.put("icon_mail_2", R.mipmap.icon_mail_2);
        map.put("icon_notice_2", R.mipmap.icon_notice_2);
        map.put("icon_publication_2", R.mipmap.icon_publication_2);
        map.put("icon_fileinner_2", R.mipmap.icon_fileinner_2);
        map.put("icon_publicationinner_2", R.mipmap.icon_publicationinner_2);
        map.put("icon_supervision_2", R.mipmap.icon_supervision_2);
        map.put("icon_addressbook_2", R.mipmap.icon_addressbook_2);
        map.put("icon_infopublish_2", R.mipmap.icon_infopublish_2);
        map.put("icon_contribution_2", R.mipmap.icon_contribution_2);
        map.put("icon_sms_2", R.mipmap.icon_sms_2);
        map.put("icon_meetingnotice_2", R.mipmap.icon_meetingnotice_2);
        map.put("icon_meetingroom_2", R.mipmap.icon_meetingroom_2);
        map.put("icon_assets_2", R.mipmap.icon_assets_2);
        map.put("icon_officesupplies_2", R.mipmap.icon_officesupplies_2);
        map.put("icon_car_2", R.mipmap.icon_car_2);
        map.put("icon_holiday_2", R.mipmap.icon_holiday_2);
        map.put("icon_schedule_2", R.mipmap.icon_schedule_2);
        map.put("icon_book_2", R.mipmap.icon_book_2);
        map.put("icon_bbs_2", R.mipmap.icon_bbs_2);
        //活动icon
        map.put("icon_number",R.mipmap.icon_number);
        map.put("icon_start_time",R.mipmap.icon_start_time);
        map.put("icon_end_time",R.mipmap.icon_end_time);
        map.put("icon_location_addr",R.mipmap.icon_location_addr);
        map.put("icon_map",R.mipmap.icon_map);
        map.put("icon_activity_logo",R.mipmap.icon_activity_logo);
        map.put("icon_share",R.mipmap.icon_share);
        map.put("map_icon",R.mipmap.map_icon);
        // Here the key differs from the resource name: "map_back" yields back_green and
        // "icon_search" yields black_search. A lookup by the resource name itself, such as
        // "back_green", is not registered and falls through to the default icon.
        map.put("map_back", R.mipmap.back_green);
        map.put("icon_search", R.mipmap.black_search);
        map.put("icon_green_back", R.mipmap.icon_green_back);
        map.put("icon_public", R.mipmap.icon_public);
        map.put("icon_question", R.mipmap.icon_question);
        map.put("icon_function", R.mipmap.icon_function);
        map.put("icon_location_white", R.mipmap.icon_location_white);
        map.put("icon_publish_message", R.mipmap.icon_publish_message);
        map.put("icon_white_back", R.mipmap.icon_white_back);
        map.put("icon_white_scan", R.mipmap.icon_white_scan);


        // Paired keys with 01 and 02 suffixes; each points to the resource of the same name.
        map.put("hwxx01", R.mipmap.hwxx01);
        map.put("hwxx02", R.mipmap.hwxx02);
        map.put("mtjj01", R.mipmap.mtjj01);
        map.put("mtjj02", R.mipmap.mtjj02);
        map.put("txl01", R.mipmap.txl01);
        map.put("txl02", R.mipmap.txl02);
        map.put("grzx01", R.mipmap.grzx01);
        map.put("grzx02", R.mipmap.grzx02);

        map.put("dbfc", R.mipmap.dbfc);
        map.put("dhjb", R.mipmap.dhjb);
        map.put("dhzc", R.mipmap.dhzc);
        map.put("dxqf", R.mipmap.dxqf);
        map.put("fwbz", R.mipmap.fwbz);
        map.put("grxx", R.mipmap.grxx);
        map.put("hdjl", R.mipmap.hdjl);
        map.put("hwzn", R.mipmap.hwzn);
        map.put("hyzl", R.mipmap.hyzl);
        map.put("hyzn_bgdh", R.mipmap.hyzn_bgdh);
        map.put("hyzn_ccap", R.mipmap.hyzn_ccap);
        map.put("hyzn_dhrc", R.mipmap.hyzn_dhrc);
        map.put("hyzn_dhyc", R.mipmap.hyzn_dhyc);
        map.put("hyzn_dhzc", R.mipmap.hyzn_dhzc);
        map.put("hyzn_fcsj", R.mipmap.hyzn_fcsj);
        map.put("hyzn_hyap", R.mipmap.hyzn_hyap);
        map.put("hyzn_hyxz", R.mipmap.hyzn_hyxz);
        map.put("hyzn_jcdd", R.mipmap.hyzn_jcdd);
        map.put("hyzn_lxb", R.mipmap.hyzn_lxb);
        map.put("hyzn_zxsj", R.mipmap.hyzn_zxsj);
        map.put("tzgg",R.mipmap.tzgg);
        map.put("tzgg",R.mipmap.tzgg);

        map.put("bg_index_username", R.mipmap.bg_index_username);
        map.put("bg_index_red_username", R.mipmap.bg_index_red_username);

    }
    /**
     * Checks containsKey before get so that an unknown key never reaches the unboxing of a null
     * Integer. For example, getMapV("dbsy") returns R.mipmap.icon_dbsy, while getMapV("abc"),
     * getMapV("") or getMapV(null) all return R.mipmap.icon_fmr, since none of them was put in the
     * map.
     */
    public int getMapV(String ss) {
        if (map.containsKey(ss)) {
            return map.get(ss);
        } else {
            return R.mipmap.icon_fmr;
        }

    }

}

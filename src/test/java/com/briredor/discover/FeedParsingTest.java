package com.briredor.discover;

import com.briredor.api.webmodels.FeaturedFollowingCollection;
import com.briredor.enums.DiscoverEnum;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FollowingJsonHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed page rules of FollowingJsonHandler (verbs, titles, cursors, skipped events). */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

    @BeforeClass
    public static void server() {
        DiscoverPhone.serverUrl();
    }

    @Test
    public void eachKnownVerbBecomesItsRowAndOthersAreSkipped() throws Exception {
        DiscoverPhone.signedInUser("Parser");
        String ed = "{'id':7,'user_id':7,'first_name':'Ed','last_name':'Picks'}";
        String c1 = "{'guid':'g1','face_value':'$1 off','store':'FreshMart'}";
        String c2 = "{'guid':'g2','face_value':'$5 off','store':'StyleHub'}";
        String json = ("{'cursor_before':41,'cursor_after':60,'events':["
                + "{'subject':" + ed + ",'verb':'snipped','object':[" + c1 + "],'at':1700000000},"
                + "{'subject':" + ed + ",'verb':'snipped','object':[" + c1 + "," + c2 + "," + c1 + "],'at':1700000001},"
                + "{'subject':" + ed + ",'verb':'redeemed','object':[" + c2 + "],'at':1700000002},"
                + "{'subject':" + ed + ",'verb':'created-bundle','object':{'id':5,'name':'Picks','owner_id':7,'coupons':["
                + c1 + "],'coupon_guids':['g1']},'at':1700000003},"
                + "{'subject':" + ed + ",'verb':'updated-bundle','object':{'id':5,'name':'Picks','owner_id':7},'at':1700000004},"
                + "{'subject':" + ed + ",'verb':'followed','object':[{'id':8,'first_name':'Al','last_name':'Bee'},"
                + "{'id':9,'name':'Deals'}],'at':1700000005},"
                + "{'subject':" + ed + ",'verb':'liked','object':[" + c1 + "],'at':1700000006},"
                + "{'verb':'snipped','object':[" + c1 + "],'at':1700000007}]}").replace('\'', '"');

        FeaturedFollowingCollection rows = new FollowingJsonHandler().parse(json);

        // "liked" and the event without a subject are dropped; "followed" gives one row per entry
        assertEquals(7, rows.size());
        assertEquals(41, rows.get(0).getCursorBefore());
        assertRow(rows.get(0), DiscoverEnum.SNIPPED, "Ed P.", "snipped", "$1 off @ FreshMart");
        assertRow(rows.get(1), DiscoverEnum.SNIPPED_GALLERY, "Ed P.", "snipped", "3 coupons");
        assertRow(rows.get(2), DiscoverEnum.SNIPPED, "Ed P.", "redeemed", "$5 off @ StyleHub");
        assertRow(rows.get(3), DiscoverEnum.CREATE_BUNDLE, "Ed P.", "created the bundle", "Picks");
        assertEquals(1, rows.get(3).getObjectCoupon().size());
        assertEquals(5L, rows.get(3).getObjectId().longValue());
        assertRow(rows.get(4), DiscoverEnum.CREATE_BUNDLE, "Ed P.", "updated the bundle", "Picks");
        assertRow(rows.get(5), DiscoverEnum.FOLLOWING, "Ed P.", "followed", "Al B.");
        assertEquals(9L, rows.get(6).getObjectId().longValue());
        assertEquals("Deals", rows.get(6).getBundleName());
    }

    @Test
    public void emptyOrUnreadablePagesGiveNoRows() {
        FollowingJsonHandler handler = new FollowingJsonHandler();
        assertTrue(handler.parse("{\"cursor_before\":0,\"cursor_after\":0,\"events\":[]}").isEmpty());
        assertTrue(handler.parse("{\"events\":null}").isEmpty());
        assertTrue(handler.parse("[]").isEmpty());
        assertTrue(handler.parse("<html>502</html>").isEmpty());
    }

    private static void assertRow(FeaturedFollowingVO row, DiscoverEnum type, String user, String verb, String action) {
        assertEquals(type, row.getDiscoverType());
        assertEquals(user, row.getTitleUser());
        assertEquals(verb, row.getTitleVerb());
        assertEquals(action, row.getTitleAction());
    }
}

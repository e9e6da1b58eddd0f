/*
 * Tests DealParser.parseDeals on JSON with a "Deals" array and on input it rejects, and tests
 * StringUtils.isHtml on markup, entities, plain text and null.
 */
package com.TelraLin.parser;

import com.TelraLin.common.util.StringUtils;
import com.TelraLin.model.Deal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DealParserTest {

    @Test
    public void readsDealsWithTheirOffersAndGivesNullForAnythingElse() {
        // The second deal has only an id. The test expects that missing offers give an empty list,
        // a missing isCoupon gives false and a missing title gives null.
        ArrayList<Deal> deals = DealParser.parseDeals("{\"Deals\":[{\"dealId\":\"1\",\"isCoupon\":true,"
                + "\"offers\":[{\"offerId\":\"11\",\"actualPrice\":\"100\",\"payablePrice\":\"0\"}]},{\"dealId\":\"2\"}]}");
        assertEquals(2, deals.size());
        assertTrue(deals.get(0).isCoupon());
        assertEquals("0", deals.get(0).getOffers().get(0).getPayablePrice());
        assertNull(deals.get(0).getTitle());
        assertEquals(0, deals.get(1).getOffers().size());
        assertFalse(deals.get(1).isCoupon());
        // Both non-JSON text and JSON without a "Deals" array give null, not an empty list.
        assertNull(DealParser.parseDeals("no such deal"));
        assertNull(DealParser.parseDeals("{\"DealVoucher\":{}}"));
    }

    @Test
    public void htmlIsToldFromPlainText() {
        assertTrue(StringUtils.isHtml("<p>Flat <b>30%</b> off</p>"));
        assertTrue(StringUtils.isHtml("Tea &amp; coffee"));
        // Bare < and > in ordinary text are not taken as markup. For null, isHtml returns false
        // rather than throwing.
        assertFalse(StringUtils.isHtml("Buy 1 get 1, 2 < 3 > 1"));
        assertFalse(StringUtils.isHtml(null));
    }
}

/*
 * Tests that the rule text from ParseEmail05015109.getRecerJson parses as exactly one JSON object
 * with the expected header fields, recognition tables and field keys. They also check its
 * structural invariants and that several documented field patterns read sample text. A single
 * parsed copy, RULE, is shared by every test. The helpers objects and node walk that tree depth
 * first to collect or look up nodes.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;

public class ParseEmail05015109Test {

    private static final JSONObject RULE = new JSONObject(ParseEmail05015109.getRecerJson());

    @Test
    public void buildsTheHotelOrderRuleOnce() {
        // Parsing through a tokener lets the test check what follows the object: nextClean returns
        // 0 only at end of input, so any trailing text fails.
        JSONTokener text = new JSONTokener(ParseEmail05015109.getRecerJson());
        new JSONObject(text);
        assertEquals(0, text.nextClean());
        assertEquals("05015109", RULE.getString("id"));
        assertEquals("travel_hotelorder_", RULE.getString("prefix"));
        assertEquals(Arrays.asList("customer.service@booking.com", "reservations@mailer.booking.com"),
                RULE.getJSONArray("owners").toList());
        JSONArray matchs = RULE.getJSONArray("matchs");
        assertEquals(1, matchs.length());
        List<String> tables = new ArrayList<>();
        for (Object node : matchs.getJSONObject(0).getJSONArray("recNodes")) {
            tables.add(((JSONObject) node).getString("classRef"));
        }
        assertEquals(Arrays.asList("mg_conf_header", "mg_conf_reassurance", "mg_conf_hotel_preview",
                "mg_conf_booking_summary", "mg_conf_price_breakdown", "mg_conf_room_policies"), tables);
        List<String> keys = new ArrayList<>();
        // lastNode copies are skipped so that each key appears once; the expected list must match
        // exactly, order included.
        for (JSONObject object : objects(RULE, true, new ArrayList<JSONObject>())) {
            if (object.has("key")) {
                keys.add(object.getString("key"));
            }
        }
        assertEquals(Arrays.asList("ordernum", "name_booker", "hotelname", "hotelname_second", "hoteladd",
                "hoteladd_second", "hotelphonenum", "nightnum", "roomnum", "checkindate", "checkintime",
                "checkoutdate", "checkouttime", "roomtype", "moneytype", "money", "unit", "subscriber",
                "guestnum"), keys);
        // Same instance on both calls, so the string is built once and then reused.
        assertSame(ParseEmail05015109.getRecerJson(), ParseEmail05015109.getRecerJson());
    }

    @Test
    public void keepsTheInvariantsTheCommentsState() {
        // lastNode copies are included here so that their regexes are compiled too.
        for (JSONObject object : objects(RULE, false, new ArrayList<JSONObject>())) {
            if (object.has("recNodes") && object.has("lastNode")) {
                JSONArray nodes = object.getJSONArray("recNodes");
                // The final recNodes entry must be structurally equal to lastNode; similar
                // compares content, not identity.
                assertTrue(nodes.getJSONObject(nodes.length() - 1).similar(object.get("lastNode")));
            }
            for (String name : new String[] {"regex", "matchText"}) {
                if (object.has(name)) {
                    // An invalid pattern throws PatternSyntaxException, which fails the test.
                    Pattern.compile(object.getString(name));
                }
            }
        }
        assertEquals(RULE.getString("inKeywordString"), RULE.getString("inKeywordPattern"));
    }

    @Test
    public void documentedPatternsReadTheirExamples() {
        // lookingAt only needs a prefix match: " 1234 5678 9" yields group 1 " 1234 5678", leaving
        // " 9" unread.
        Matcher ordernum = Pattern.compile(node("ordernum").getString("regex")).matcher(" 1234 5678 9");
        assertTrue(ordernum.lookingAt());
        assertEquals(" 1234 5678", ordernum.group(1));

        assertTrue(Pattern.matches(node("hotelphonenum").getString("regex"), "020-12345678"));

        JSONObject moneytype = node("moneytype");
        JSONArray after = moneytype.getJSONArray("regexNodes");
        assertEquals("space", after.getJSONObject(0).getString("type"));
        // The three regexes are joined in reading order (currency, the space node, amount), so
        // group 1 comes from moneytype and group 2 from money: "EUR 1,234.50" gives "EUR" and
        // "1,234.50".
        Matcher price = Pattern.compile(moneytype.getString("regex") + after.getJSONObject(0).getString("regex")
                + node("money").getString("regex")).matcher("EUR 1,234.50");
        assertTrue(price.matches());
        assertEquals("EUR", price.group(1));
        assertEquals("1,234.50", price.group(2));
    }

    /** Every object in the rule, depth first, each before its children; lastNode copies are skipped on request. */
    private static List<JSONObject> objects(Object value, boolean skipLastNode, List<JSONObject> found) {
        if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) {
                objects(item, skipLastNode, found);
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Each object is added before its children are visited, which gives the parent-first
            // order.
            found.add(object);
            for (String name : object.keySet()) {
                if (!(skipLastNode && name.equals("lastNode"))) {
                    objects(object.get(name), skipLastNode, found);
                }
            }
        }
        // Returns the same list it was given, now holding every match found in this call and the
        // recursive ones.
        return found;
    }

    private static JSONObject node(String key) {
        for (JSONObject object : objects(RULE, true, new ArrayList<JSONObject>())) {
            // opt yields null for an absent key, so objects without one never match.
            if (key.equals(object.opt("key"))) {
                return object;
            }
        }
        // A missing key fails the calling test.
        throw new AssertionError("no node with key " + key);
    }
}

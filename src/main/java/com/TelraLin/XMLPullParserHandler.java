/*
 * Turns an XML stream into DealList objects in one pull-parser pass. A start tag named featured
 * begins a new item, and every text event overwrites the shared text field. Each end tag copies
 * that latest text into the matching field of the current item, or adds the item to the list when
 * featured closes. Tag names match case-insensitively. The list is an instance field that parse
 * never clears, so a second parse on the same handler appends its items after the first.
 */
package com.TelraLin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLPullParserHandler {
    ArrayList<DealList> dealList = new ArrayList<DealList>();

    /**
     * Holds only the most recent text event, so a field gets whatever text came last before its
     * end tag.
     */
    private String text;

    public List<DealList> getDealList() {
        return dealList;
    }

    public ArrayList<DealList> parse(InputStream is) {
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        DealList dealListItem = null;
        try {

            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();

            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(is, null);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but tagname is only read in the tag branches.
                String tagname = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("featured")) {
                            dealListItem = new DealList();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tagname.equalsIgnoreCase("featured")) {
                            dealList.add(dealListItem);
                        } else if (tagname.equalsIgnoreCase("address")) {
                            // Field tags must sit inside a featured element; before the first one,
                            // dealListItem is still null.
                            dealListItem.address = text;
                        }else if (tagname.equalsIgnoreCase("company")) {
                            dealListItem.company = text;
                        }  else if (tagname.equalsIgnoreCase("dealimage")) {
                            dealListItem.dealimage = text;
                        } else if (tagname.equalsIgnoreCase("detailurl")) {
                            dealListItem.detailurl = text;
                        } else if (tagname.equalsIgnoreCase("discount")) {
                            dealListItem.discount = text;
                        } else if (tagname.equalsIgnoreCase("headerimage")) {
                            dealListItem.headerimage = text;
                        } else if (tagname.equalsIgnoreCase("landingurl")) {
                            dealListItem.landingurl = text;
                        } else if (tagname.equalsIgnoreCase("mobile")) {
                            dealListItem.mobile = text;
                        } else if (tagname.equalsIgnoreCase("name")) {
                            dealListItem.name = text;
                        } else if (tagname.equalsIgnoreCase("validity")) {
                            // The validity tag fills validityTo; this parser does not set
                            // validityFrom.
                            dealListItem.validityTo = text;
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // On a parse or read error, the items added so far are still returned.
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return dealList;
    }


}

/*
 * SAX handler that turns a resources XML document into a static table mapping string resource ids
 * to text. startElement opens a new table on a resources tag and records the single attribute of
 * each string tag as the name. characters joins the text chunks with backslashes removed.
 * endElement looks up that name as an R.string field by reflection and stores the text under its
 * id.
 */
package com.selvevo.VideoOffice;

import android.util.SparseArray;

import com.selvevo.videooffice.standard.R;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class DataHandler extends DefaultHandler {
    private String m_strName = null;
    private String m_strValue = null;
    private Boolean m_bElementOn = false;
    private boolean m_bValueStarted = false;
    /**
     * Static, so every instance shares it, and each parse that meets a resources tag replaces it.
     */
    public static SparseArray<Object> m_DataTbl;

    /**
     * All characters chunks after a start tag are joined, so a value split by the parser across
     * chunks is kept whole.
     */
    public void characters(char ch[], int start, int length) {
        if(m_bElementOn) {
            try {
                String strChunk = new String(ch, start, length);
                if (strChunk.contains("\\"))
                    strChunk = strChunk.replace("\\", "");

                m_strValue = m_bValueStarted ? m_strValue + strChunk : strChunk;
                m_bValueStarted = true;
            } catch(Exception e) { e.printStackTrace(); }
        }
    }

    public void endElement(String uri, String localName, String qName) {
        m_bElementOn = false;
        if(m_DataTbl != null && m_strName != null && m_strValue != null) {
            // A name with no R.string field throws NoSuchFieldException, and the catch only prints
            // it, so that string is skipped.
            try {
                // Resolve the string resource id from the element's name attribute
                int nFieldVal = R.string.class.getField(m_strName).getInt(null);
                if(nFieldVal > 0) {
                    m_DataTbl.put(nFieldVal, m_strValue);
                }
            } catch(Exception e) { e.printStackTrace(); }
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        m_bElementOn = true;
        // Resetting here makes the first chunk of the new element replace the previous value
        // instead of being appended to it.
        m_bValueStarted = false;
        if (qName.equals("resources")) {
            m_DataTbl = new SparseArray<Object>();
        } else if (qName.equals("string")) {
            // A string tag with no attributes or with more than one leaves the earlier name in
            // place.
            if(attributes != null && attributes.getLength() == 1) {
                m_strName = attributes.getValue(0);
            }
        }
    }
}

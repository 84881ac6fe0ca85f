/*
 * Downloads an XML resource over HTTP or HTTPS, saves it as language.xml in the temp directory and
 * parses it with a SAX DataHandler that fills the static table DataHandler.m_DataTbl. getString
 * then reads entries from that table by integer key. Because the table is static, every
 * ResourceHandler shares it, and it holds whatever the last parse left. getString only sees keys
 * that a parse has put in the table.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ResourceHandler {
    private DataHandler m_DataHandler = null;

    public String getString(int nKey) {
        // Reads the shared static table, so its results change after each parseResource call.
        return (String) DataHandler.m_DataTbl.get(nKey);
    }

    @SuppressLint("DefaultLocale")
    public boolean parseResource(String strUrl) {
        boolean bResult = false;
        InputStream inStream = null;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();

            // Later calls reuse the handler and empty the table first, so a failed fetch after an
            // earlier success leaves the table empty rather than holding the old strings.
            if (m_DataHandler == null)
                m_DataHandler = new DataHandler();
            else
                DataHandler.m_DataTbl.clear();

            xmlReader.setContentHandler(m_DataHandler);

            try {
                URL url = new URL(strUrl);
                HttpURLConnection conn;
                if (url.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    conn = https;

                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                // A 5 s connect timeout and 10 s read timeout keep an unresponsive server from
                // blocking the caller for long.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                int nResponse = conn.getResponseCode();

                boolean bRedirect = false;
                // Only 301, 302 and 303 count as redirects.
                if (nResponse != HttpURLConnection.HTTP_OK && (nResponse == HttpURLConnection.HTTP_MOVED_TEMP || nResponse == HttpURLConnection.HTTP_MOVED_PERM || nResponse == HttpURLConnection.HTTP_SEE_OTHER))
                    bRedirect = true;

                // Follow a single redirect to the URL given in the Location header
                if (bRedirect) {
                    String strNewUrl = conn.getHeaderField("Location");

                    URL newUrl = new URL(strNewUrl);
                    if (newUrl.getProtocol().toLowerCase().equals("https")) {
                        HttpsURLConnection https = (HttpsURLConnection) newUrl.openConnection();
                        conn = https;
                    } else {
                        conn = (HttpURLConnection) newUrl.openConnection();
                    }

                    conn = (HttpURLConnection) newUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();

                    // A second redirect is not followed; its 3xx code fails the 200 check below,
                    // and the method returns false.
                    nResponse = conn.getResponseCode();
                }

                if (nResponse == HttpURLConnection.HTTP_OK) {
                    inStream = conn.getInputStream();

                    String strLanguage = StorageInfo.GetTempDirectory(true);
                    File strFile = new File(strLanguage);

                    // Any old copy is deleted first so the new download replaces it.
                    File file = new File(strFile, "language.xml");
                    if (file.exists())
                        file.delete();

                    FileOutputStream outStream = new FileOutputStream(file);

                    // Copies the body in 1024-byte chunks until read returns -1.
                    byte[] data = new byte[1024];
                    int count;
                    while((count = inStream.read(data)) != -1)
                        outStream.write(data, 0, count);
                    outStream.close();

                    // This path is built by string concatenation, so it names the same file as
                    // above only when the temp directory string ends with a separator.
                    File file2 = new File(strLanguage + "language.xml");
                    InputStream fileStream = new FileInputStream(file2);

                    // Because the parser gets a character stream, the saved file is read as UTF-8
                    // whatever encoding the XML declares.
                    Reader reader = new InputStreamReader(fileStream, "UTF-8");
                    InputSource source = new InputSource(reader);
                    source.setEncoding("UTF-8");

                    xmlReader.parse(source);

                    fileStream.close();
                    bResult = true;
                }

                conn.disconnect();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // The network stream is closed here even when parsing failed; an exception from
                // close itself falls to the outer catch.
                if (inStream != null)
                    inStream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }
}

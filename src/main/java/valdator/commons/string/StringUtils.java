package valdator.commons.string;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

public class StringUtils {
    /**
     * Each row is {search, replacement} for strReplaceToFilename. All replacements are empty, so
     * these characters are deleted.
     */
    private String[][] entityFile = {
            {"\\", ""},
            {"/", ""},
            {":", ""},
            {"?", ""},
            {"\"", ""},
            {"<", ""},
            {">", ""},
            {"|", ""},
            {"\n", ""},
            {"\r", ""},
            {"*", ""}
    };

    public static boolean isEmpty (String s) {
       if ((s == null) || (s.trim().length() == 0))
          return true;
       else
          return false;
    }

    public String strReplace(String orgStr, String oldStr, String repStr) {
        return strReplace(orgStr, oldStr, repStr, false);
    }

    public String strReplaceIgnoreCase(String orgStr, String oldStr, String repStr) {
        return strReplace(orgStr, oldStr, repStr, true);
    }

    /**
     * Removes control bytes, then every character listed in entityFile, then trailing dots, so for
     * example "a/b?.." becomes "ab". Returns null for null input.
     */
    public String strReplaceToFilename(String s) {
        String sRet = s;

        if (sRet != null) {
            sRet = this.delAllSteuerZeichen(sRet);
            for (int i = 0; i < entityFile.length; i++) {
                sRet = strReplace(sRet, this.entityFile[i][0], this.entityFile[i][1]);
            }

            // Punkte am Ende entfernen
            sRet = sRet.replaceAll("\\.*$", "");

        }

        return sRet;
    }

    public String delAllSteuerZeichen(String s) {
        String sRet = s;

        if (sRet != null && sRet.length() > 0) {

            // Uses the platform default charset. Every byte below 32 is dropped, and bytes of
            // multi-byte characters are kept because their negative values are raised above 32
            // first. Adding 255 instead of 256 does not matter for this test, since any negative
            // byte becomes at least 128.
            byte[] bArray = sRet.getBytes();
            byte[] bArrayNew = new byte[bArray.length];
            int iB;
            int j = 0;
            for (int i = 0; i < bArray.length; i++) {
                iB = bArray[i];
                if (iB < 0) {
                    iB = 255 + iB;
                }
                if (iB >= 32) {
                    bArrayNew[j] = bArray[i];
                    ++j;
                }

            }
            if (j > 0) {
                sRet = new String(bArrayNew, 0, j);
            } else {
                sRet = "";
            }
        }

        return sRet;

    }

    /**
     * erstezt die alten Zeichen oldStr mir repStr
     *
     * @param orgStr
     * @param oldStr
     * @param repStr
     * @param ignoreCase : wenn ture kein case sensitiv
     * @return
     */
    private String strReplace(String orgStr, String oldStr, String repStr, boolean ignoreCase) {
        String newStr = orgStr;
        try {
            // If any argument is null, or any exception is thrown, orgStr is returned unchanged.
            // An empty oldStr makes bOld[0] throw, which is caught, so orgStr also comes back
            // unchanged.
            if (orgStr != null && oldStr != null && repStr != null) {
                StringBuffer sb = new StringBuffer();
                // The match runs on the chars of the strings, so every character is kept as it is.
                char[] bOrg = orgStr.toCharArray();

                char[] bOld;
                if (ignoreCase) {
                    bOld = oldStr.toUpperCase().toCharArray();
                } else {
                    bOld = oldStr.toCharArray();
                }

                char[] bRep = repStr.toCharArray();
                int i = 0;
                int iOrgLen = bOrg.length;
                int iOldLen = bOld.length;
                int iv = 0;
                char[] vgl = new char[1];
                for (i = 0; i < iOrgLen; i++) {
                    vgl[0] = bOrg[i];
                    if (ignoreCase) {
                        vgl = new String(vgl).toUpperCase().toCharArray();
                    }
                    // Walks the input char by char while iv counts how many leading chars of
                    // oldStr are matched so far. With ignoreCase only the input char is uppercased
                    // here; oldStr was uppercased once before the loop.
                    if (vgl[0] == bOld[iv]) {
                        iv++;
                        if (iv == iOldLen) {
                            sb.append(bRep);
                            iv = 0;
                        }
                    } else {
                        if (iv > 0) {
                            // Es gibt noch was zu tun
                            // abgleich vom nächsten Zeichen
                            // Only the first char of the partial match is written; the search
                            // starts again at the char after it, so "aab" is found in "aaab".
                            sb.append(bOrg[(i - iv)]);
                            i = i - iv;
                            iv = 0;
                        } else {
                            sb.append(bOrg[i]);
                        }
                    }
                }
                // Rest raus schreiben
                i--;
                // i was decremented to the last index. A partial match still pending at the end is
                // written out unchanged, for example "ab" searched in "xa" leaves iv=1 and writes
                // the trailing 'a'.
                if (iv > 0) {
                    for (int k = iv - 1; k >= 0; k--) {
                        sb.append(bOrg[(i - k)]);
                    }
                }
                newStr = sb.toString();

            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return newStr;
    }


    /**
     * erstezt nur das erste alten Zeichen oldStr mir repStr
     *
     * @param orgStr
     * @param oldStr
     * @param repStr
     * @return
     */
    public String strReplaceFirst(String orgStr, String oldStr, String repStr) {
        String newStr = orgStr;


        if (orgStr != null && oldStr != null && repStr != null) {
            if (orgStr.indexOf(oldStr) >= 0) {
                int pos = 0;
                int posStart = 0;
                newStr = "";
                int osLen = oldStr.length();
                // suchen
                while ((pos = orgStr.indexOf(oldStr, posStart)) >= 0) {
                    // The loop runs only once because of the break, so only the first occurrence
                    // is replaced.
                    newStr = newStr + orgStr.substring(posStart, pos) + repStr;
                    // anfang ist stelle + länge
                    posStart = pos + osLen;
                    break;
                }
                // werte dran
                newStr = newStr + orgStr.substring(posStart);
            }
        }
        return newStr;
    }


    /**
     * Wandelt den String in einen Stream um
     *
     * @param s
     * @return
     */
    public ByteArrayInputStream stringToStream(String s) {
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(s.getBytes());
        } catch (Exception e) {
        }

        return bis;
    }


    public ByteArrayInputStream stringToStream(String s, String encoding) {
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(s.getBytes(encoding));
        } catch (Exception e) {
        }

        return bis;

    }

    /**
     * wandelt dan stream in eine string
     *
     * @param theStream
     * @return
     */
    public String streamToStringEncoded(InputStream theStream, String encoding) {
        String sRet = "";

        try {

            InputStreamReader isr = new InputStreamReader(theStream, encoding);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // Every line, including the last, ends with "\n", whatever the original line
                // endings were. Read errors are swallowed, and whatever was read so far is
                // returned.
                sRet = sRet + line + "\n";
            }
        } catch (Exception e) {
        }
        return sRet;
    }


    /**
     * wandelt dan stream in eine string
     *
     * @param theStream
     * @return
     */
    public String streamToString(InputStream theStream) {
        // mit buff
        String ret = "";
        byte[] bytes = this.streamToByteArray(theStream);
        if (bytes != null) {
            ret = new String(bytes);
        }
        return ret;
    }

    public String streamToString(InputStream theStream, String encoding) {
        // mit buff
        String ret = "";
        byte[] bytes = this.streamToByteArray(theStream);
        if (bytes != null) {
            try {
                ret = new String(bytes, encoding);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * de stream in ByteArray
     *
     * @param theStream
     * @return
     */
    public byte[] streamToByteArray(InputStream theStream) {
        byte[] ret = null;


        // mit buff
        if (theStream != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                int maxBuff = 64000;
                byte[] bBuf = new byte[maxBuff];
                int anz = 0;

                while (true) {
                    // Reads until end of stream. Returns null on a null stream or IOException. The
                    // stream is not closed here.
                    anz = theStream.read(bBuf, 0, maxBuff);
                    if (anz < 0) {
                        break;
                    }
                    bos.write(bBuf, 0, anz);
                }
                ret = bos.toByteArray();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return ret;
    }


    public String strReplaceWithStringArray(String s, int fromPos, int toPos, String[][] sArr) {
        String sRet = s;

        if (sRet != null && sArr != null) {
            int len = sArr.length;
            for (int i = 0; i < len; i++) {
                sRet = this.strReplace(sRet, sArr[i][fromPos], sArr[i][toPos]);
            }
        }

        return sRet;
    }

    /**
     * Löscht leerzeichen am Ende eines Strings
     *
     * @param s
     * @return
     */
    public String strTrimRight(String s) {
        return strTrimRight(s, " ");
    }

    /**
     * Löscht Zeichen am Ende eines Strings
     *
     * @param s
     * @return
     */
    public String strTrimRight(String s, String st) {
        String sRet = s;
        if (sRet != null) {
            int sLen = s.length();
            int stLen = st.length();
            int pos = 0;
            // die to muss kleiner gleich alles sei
            int trimmLen = sLen;
            if (sLen >= stLen && stLen > 0) {
                // alles ab rückwärts prüfen
                pos = sLen - stLen;
                // Steps backwards in whole multiples of st's length from the end, so "abab" with
                // "ab" trims to "". An empty st returns s.
                while (pos >= 0) {
                    if (s.substring(pos, pos + stLen).equals(st)) {
                        trimmLen = pos;
                    } else {
                        break;
                    }
                    pos = pos - stLen;
                }
                if (trimmLen != sLen) {
                    sRet = s.substring(0, trimmLen);
                }
            }
        }
        return sRet;
    }

    /**
     * Löscht  Zeichen am Anfang eines Strings
     *
     * @param s
     * @return
     */
    public String strTrimLeft(String s) {
        return strTrimLeft(s, " ");
    }

    /**
     * Löscht  Zeichen am Anfang eines Strings
     *
     * @param s
     * @return
     */
    public String strTrimLeft(String s, String st) {
        String sRet = s;

        if (sRet != null) {
            int sLen = s.length();
            int stLen = st.length();
            int pos = 0;

            // die to muss kleiner gleich alles sei
            int trimmPos = 0;
            if (sLen >= stLen && stLen > 0) {
                // alles ab vorwärts prüfen
                pos = 0;
                while (pos + stLen <= sLen) {
                    if (s.substring(pos, pos + stLen).equals(st)) {
                        pos = pos + stLen;
                        trimmPos = pos;
                    } else {
                        break;
                    }
                }
                // Returns s unchanged when no leading occurrence of st is found. The trimming loop
                // runs in steps of st's length.
                if (trimmPos != 0 && trimmPos <= sLen) {
                    sRet = s.substring(trimmPos);
                }
            }
        }

        return sRet;
    }


    /**
     * Löscht  Zeichen am Anfang und am Ende eines Strings
     *
     * @param s
     * @return
     */
    public String strTrim(String s) {
        return strTrim(s, " ");
    }

    /**
     * Löscht  Zeichen am Anfang und am Ende eines Strings
     *
     * @param s
     * @return
     */
    public String strTrim(String s, String st) {
        return strTrimLeft(strTrimRight(s, st), st);
    }


    // holt einen string an einer bestimmten stelle
    // er nummeriert die Blöcke mit "pos"
    public String getStringFromPos(String org, String trenn, int pos) {
        String sret = null;

        // The separator is added at both ends so that block 1 lies between the first two
        // separators. For example "a;b" with ";" and pos 2 gives "b". A pos at or below 1 returns
        // block 1. A pos past the last block returns null.
        String orgIntern = trenn + org + trenn;

        int lenTrenn = trenn.length();

        int i = 1;
        int pos1 = 0;
        int pos2 = orgIntern.indexOf(trenn, pos1 + lenTrenn);

        // Stops early when there is no next separator. The null that results is how
        // getStringArrayFromString detects the end of the blocks.
        while (i < pos && pos1 >= 0 && pos2 >= 0) {
            pos1 = pos2;
            pos2 = orgIntern.indexOf(trenn, pos1 + lenTrenn);
            i++;
        }

        if (pos1 >= 0 && pos2 >= 0) {
            sret = orgIntern.substring(pos1 + lenTrenn, pos2);
        }
        return sret;

    }

    public String getStringFrommTrenner(String org, String trenn_first, String trenn_last, int pos) {
        String sret = null;

        try {

            String orgIntern = org;

            int lenTrenn_first = trenn_first.length();

            int i = 1;
            int pos1 = 0;
            int pos2 = 0;

            pos1 = orgIntern.indexOf(trenn_first, 0);
            // Finds the pos-th trenn_first and the first trenn_last after it. Any exception,
            // including a null argument, gives null.
            pos2 = orgIntern.indexOf(trenn_last, pos1 + lenTrenn_first);

            while (i < pos && pos1 >= 0 && pos2 >= 0) {
                pos1 = orgIntern.indexOf(trenn_first, pos1 + lenTrenn_first);
                pos2 = orgIntern.indexOf(trenn_last, pos1 + lenTrenn_first);

                i++;
            }
            if (pos1 >= 0 && pos2 >= 0) {
                sret = orgIntern.substring(pos1 + lenTrenn_first, pos2);
            }
        } catch (Exception e) {
        }

        return sret;

    }


    /**
     * formatiert Datum und Zeit als dd.MM.yyyy HH:mm:ss
     *
     * @param lang: wird nicht ausgewertet
     */

    public String formatDateAndTime(Date d, String lang) {
        SimpleDateFormat sdf = null;

        sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        return sdf.format(d);
    }

    /**
     * formatiert das Datum als dd.MM.yyyy
     *
     * @param lang: wird nicht ausgewertet
     * @return
     */

    public String formatDate(Date d, String lang) {
        SimpleDateFormat sdf = null;

        sdf = new SimpleDateFormat("dd.MM.yyyy");

        return sdf.format(d);
    }


    /**
     * formatiert die Zeit als HH:mm:ss
     *
     * @param lang: wird nicht ausgewertet
     * @return
     */

    public String formatTime(Date d, String lang) {
        SimpleDateFormat sdf = null;

        sdf = new SimpleDateFormat("HH:mm:ss");

        return sdf.format(d);
    }

    public String[] getStringArrayFromString(String s, String trenn) {
        return this.getStringArrayFromString(s, trenn, false, " ", false);
    }


    /**
     * Returns null, not an empty array, when s is null or no element is kept. Each block is found
     * by rescanning from the start, so the cost grows quadratically with the number of blocks.
     */
    public String[] getStringArrayFromString(String s, String trenn, boolean withTrimm, String trimChar, boolean strSizeGT_0) {
        String[] sRet = null;
        if (s != null) {
            Vector v = new Vector();
            String myString = null;

            for (int pos = 0; ; ) {
                pos++;
                myString = getStringFromPos(s, trenn, pos);
                if (myString == null) {
                    break;
                }

                // trimmen
                if (withTrimm) {
                    myString = strTrim(myString, trimChar);
                }
                if (strSizeGT_0) {
                    if (myString.length() > 0) {
                        v.addElement(myString);
                    }
                } else {
                    v.addElement(myString);

                }

            }
            if (v.size() > 0) {
                sRet = new String[v.size()];
                for (int i = 0; i < v.size(); i++) {
                    sRet[i] = (String) v.elementAt(i);
                }
            }
        }
        return sRet;
    }

    public String getStringFromStringArray(String[] s, String trenn) {
        String sRet = null;
        if (s != null) {
            sRet = "";
            for (int i = 0; i < s.length; i++) {
                sRet = sRet + s[i];
                if (i < (s.length - 1)) {
                    sRet = sRet + trenn;
                }
            }
        }
        return sRet;
    }


    /**
     * geht vor wärts und bei gleich Anzahl an Trennstring.End wird der kommt
     *
     * @param org
     * @param trennStart
     * @param trennEnd
     * @param startPos
     * @return
     */
    public int getEndPos(String org, String trennStart, String trennEnd, int startPos) {
        int iRet = -1;

        int its = 1;
        int ite = 0;
        int iEnde = org.length();
        int iAts = trennStart.length();
        int iAte = trennEnd.length();
        int iAnz = 0;
        int k = 0;
        // Scanning starts just after an opening trennStart assumed to be at startPos, which is why
        // its begins at 1. Returns the index of the trennEnd that brings the counts of starts and
        // ends back to equal, or -1 if no such point is found. Indices are byte offsets from the
        // platform charset, so they match String indices only for single-byte text.
        int iStart = startPos + iAts; // das erste damit sicher gestartet wird
        byte[] bts = null;
        byte[] bte = null;
        byte[] bOrg = null;


        bOrg = org.getBytes();
        bts = trennStart.getBytes();
        bte = trennEnd.getBytes();


        int iPos = 0;

        int i = iStart; // es wird als erstes immer die trennstart gefunden
        while (i < iEnde) {
            if (its == ite) { // vorher break
                break;
            }
            // startzeichen gefunden
            boolean bSFound = false;
            boolean bEFound = false;
            iAnz = 0;

            // zeichen prüfen
            for (k = 0; k < iAts && k + i < iEnde; k++) {
                if (bOrg[i + k] != bts[k]) {
                    break;
                }
                iAnz++;
            }

            // trennstart gefunden
            if (iAnz == iAts) {
                its++;
            } else {
                iAnz = 0;
                // prüfe nachTrennString
                for (k = 0; k < iAte && k + i < iEnde; k++) {
                    if (bOrg[i + k] != bte[k]) {
                        break;
                    }
                    iAnz++;
                }
                if (iAnz == iAte) { // trennende
                    ite++;
                    iPos = i; // anfang trennende
                }
            } // trennend

            i++;
        } // while


        if (its == ite) {
            iRet = iPos;
        }

        return (iRet);
    }


    public String cdataString(String s) {
        String sRet = s;
        // Splits each "]]>" so that it closes the current CDATA section and reopens a new one.
        // This keeps the text intact when s is wrapped in CDATA.
        sRet = this.strReplace(sRet, "]]>", "]]]]><![CDATA[>");    // für end von cdata
        sRet = this.strReplace(sRet, "<!", "<]]>!<![CDATA[");        // für <![CDATA öffnungen
        sRet = this.strReplace(sRet, "]]]]><]]>!<![CDATA[[CDATA[>", "]]]]><![CDATA[>");    // the reopenings of the first line stay

        return sRet;
    }

    public void writeToStream(ByteArrayOutputStream baos, String s) {
        try {
            baos.write(s.getBytes());
        } catch (IOException e) {
        };
    }

    public void writeToStream(ByteArrayOutputStream baos, byte[] b) {
        try {
            baos.write(b);
        } catch (IOException e) {
        };
    }

    /**
     * holt das Datum aus einem string mit der Vorgabe in einem Pattern
     *
     * @param pattmp
     * @param Datum
     * @return
     */

    public Date getDateFromPattern(String pattmp, String Datum) {
        Date dRet = null;
        if (pattmp != null && Datum != null) {
            int day = 0;
            int month = 0;
            int year = 0;
            int pos = 0;

            pos = pattmp.indexOf("dd");
            // Reads fixed-width fields from Datum at the positions the pattern gives. The pattern
            // must contain dd, MM and yyyy, otherwise substring fails on -1. Month and year are
            // shifted for the deprecated Date constructor.
            day = Integer.valueOf(Datum.substring(pos, pos + 2)).intValue();
            pos = pattmp.indexOf("MM");
            month = Integer.valueOf(Datum.substring(pos, pos + 2)).intValue();
            pos = pattmp.indexOf("yyyy");
            year = Integer.valueOf(Datum.substring(pos, pos + 4)).intValue();

            dRet = new Date(year - 1900, month - 1, day);
        }
        return dRet;

    }

    /**
     * wandelt eine Exception in einen string um
     *
     * @param e
     * @return
     */
    public String exceptionToString(Exception e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream s = new PrintStream(baos);
        e.printStackTrace(s);
        return new String(baos.toByteArray());
    }

    public static String exceptionToStringStatic(Exception e) {
        return new StringUtils().exceptionToString(e);
    }


    /**
     * wandelt eine Exception in einen string um
     *
     * @param e
     * @return
     */
    public String exceptionToString(Throwable e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream s = new PrintStream(baos);
        e.printStackTrace(s);
        return new String(baos.toByteArray());
    }


    /**
     * erzeugt lines Zeilen mit dem string
     *
     * @param e
     * @param lines
     */
    public void exeptionPrintLines(Exception e, int lines, String text) {
        String[] strArr = this.exceptionToStringArray(e);
        if (strArr != null) {
            int len = strArr.length;
            for (int i = 0; i < len && i < lines; i++) {
                System.err.println(text + strArr[i]);
            }
        }

    }


    /**
     * wandelt eine Exception in ein Array um
     *
     * @param e
     * @return
     */
    public String[] exceptionToStringArray(Exception e) {
        return this.getStringArrayFromString(this.exceptionToString(e), "\n");
    }


    /**
     * pürft ob der String source mit dem String check beginnt
     * und cheack kann Wildcard * beinhalten
     *
     * @param source
     * @param check
     * @return
     */
    public boolean startsWith(String source, String check) {
        boolean bRet = false;

        if (source != null && check != null) {

            byte[] bSource = source.getBytes();
            byte[] bCheck = check.getBytes();
            int len = check.length();
            int lenSource = source.length();
            int posSource = 0;
            int posCheck = 0;
            bRet = false;
            if (len > 0 && lenSource > 0) {

                while (true) {
                    // A '*' in check skips source bytes until the byte that follows the '*'
                    // matches. A '*' at the end of check accepts the rest. An empty check always
                    // returns true for non-null source. Lengths are taken in chars but indexing is
                    // done in bytes, so multi-byte text can run out of bounds.
                    if (bCheck[posCheck] == '*') {
                        if ((posCheck + 1) >= len) {
                            bRet = true;
                            break;

                        } else {
                            // nächstes auf das erste Zeichen


                            if (bCheck[posCheck + 1] == bSource[posSource]) {
                                posCheck++;
                                // ist das nächste immer noch gleich
                                posCheck++;
                            }
                            posSource++;
                        }
                    } else if (bCheck[posCheck] == bSource[posSource]) {
                        posCheck++;
                        posSource++;
                    } else {
                        bRet = false;
                        break;
                    }

                    if (posCheck >= len) {
                        bRet = true;
                        break;
                    }
                    if (posSource >= lenSource) {
                        bRet = false;
                        break;
                    }

                }
            } else if (len == 0 && lenSource == 0) {
                bRet = true;
            } else if (len == 0 && lenSource > 0) {
                bRet = true;
            }
        }

        return bRet;
    }


    /**
     * geht vor wärts und bei gleich Anzahl an Trennstring.End wird der kommt
     *
     * @param org
     * @param trenn_first
     * @param trenn_last
     * @param pos
     * @return
     */
    public String getStringFrommTrenneRecursivr(String org, String trenn_first, String trenn_last, int pos) {
        String sret = null;

        try {

            String orgIntern = org;
            int count = 0;
            int lenTrenn_first = trenn_first.length();
            int lenTrenn_last = trenn_last.length();
            int pos1 = 0;
            int pos2 = 0;

            // Nested pairs are handled by moving the end marker forward once for each further
            // start marker that lies before it. Each finished pair is cut off the string, and the
            // next one is searched in the remainder. pos counts top-level pairs starting at 1.
            for (; ; ) {
                pos1 = orgIntern.indexOf(trenn_first, 0);
                pos2 = orgIntern.indexOf(trenn_last, pos1 + lenTrenn_first);
                if (pos1 >= 0 && pos2 >= 0) {
                    int pos3 = pos1;
                    while (true) {
                        pos3 = orgIntern.indexOf(trenn_first, pos3 + lenTrenn_first);
                        // gefunden, also ende bestimmen

                        if (pos3 >= 0 && pos3 < pos2) {
                            pos2 = orgIntern.indexOf(trenn_last, pos2 + lenTrenn_last);
                        } else {
                            break;
                        }
                    }
                }

                if (pos1 >= 0 && pos2 >= 0) {
                    count++;
                    if (count >= pos) {
                        break;
                    }
                    orgIntern = orgIntern.substring(pos2 + lenTrenn_last);
                } else {
                    break;
                }
            }
            if (pos1 >= 0 && pos2 >= 0) {
                sret = orgIntern.substring(pos1 + lenTrenn_first, pos2);
            }

        } catch (Exception e) {
        }

        return sret;

    }


    /**
     * zählt das element in einen string
     */

    public int getSubstrCount(String str, String subStr) {
        int iRet = 0;
        if (str != null && subStr != null) {

            byte[] bStr = str.getBytes();
            byte[] bSub = subStr.getBytes();
            int i = 0;

            int iStrLen = bStr.length;
            int iSubLen = bSub.length;
            int iv = 0;
            byte[] vgl = new byte[1];
            for (i = 0; i < iStrLen; i++) {
                vgl[0] = bStr[i];
                // On a mismatch the search starts again one byte after the start of the partial
                // match. Matches do not overlap, so "aa" in "aaa" counts 1.
                if (vgl[0] == bSub[iv]) {
                    iv++;
                    if (iv == iSubLen) {
                        iv = 0;
                        iRet++;
                    }
                } else {
                    // aktuelles Zeichen kann neuer Anfang sein
                    i = i - iv;
                    iv = 0;
                }
            }
        }
        return iRet;
    }

    public String getMimeCodedString(String s) {

        // est wollen wir einen Ausschnitt von einem String in der Form =???????=
        String sRet = null;
        if (s != null) {
            byte[] b = s.getBytes();
            int len = b.length;
            int start = -1;
            boolean found = false;
            // suche =?
            for (int i = 0; i < len && found == false; i++) {
                switch (b[i]) {
                    case '?':
                        if (start >= 0) {
                            found = true;
                        }
                        break;
                    case '=':
                        start = i;
                        break;
                    default:
                        start = -1;
                }
            }
            if (found) {
                found = false;
                int anzF = 0;
                int ende = -1;
                // From start, the end is the first '=' that directly follows the fourth or a later
                // '?'. For "=?a?b?c?=" that is the final '='. The substring up to and including
                // that '=' is returned, or null.
                for (int i = start; i < len && found == false; i++) {
                    switch (b[i]) {
                        case '?':
                            anzF++;
                            if (anzF > 3) {
                                ende = i;
                            }
                            break;
                        case '=':
                            if (ende >= 0) {
                                ende = i;
                                found = true;
                            } else {
                                ende = -1;
                            }
                            break;
                        default:
                            ende = -1;
                    }
                }
                if (found) {
                    sRet = s.substring(start, ende + 1);
                }
            }
        }
        return sRet;
    }


    /**
     * berprüft ob es ein base64 ist
     * eigentlich ein nettes Problem weil berprüfen komplex ist und bei kurzen immer falsch
     * wurde
     * =========================
     *
     * @param theStream
     * @return
     */
    public boolean isBase64(InputStream theStream) {
        boolean bRet = true;

        // mit buff
        if (theStream != null) {

            try {
                int maxBuff = 10240;
                byte[] bBuf = new byte[maxBuff];
                int anz = 0;
                int ascii = 0;

                int b64Count = 0;
                int bCrLfCount = 0;

                // Counts base64 characters and line breaks. Any other byte, or more line breaks
                // than base64 characters seen so far, means not base64. Bytes of 128 and above are
                // negative here and count as foreign.
                while (bRet) {
                    anz = theStream.read(bBuf);
                    if (anz <= 0) {
                        break;
                    }
                    for (int i = 0; i < anz; i++) {
                        ascii = bBuf[i];
                        if ((ascii >= 65 && ascii <= 90) ||
                                (ascii >= 97 && ascii <= 122) ||
                                (ascii >= 48 && ascii <= 57) ||
                                ascii == 47 || ascii == 43 ||
                                ascii == 61) {
                            b64Count++;
                        } else if (ascii == 10 || ascii == 13) {
                            bCrLfCount++;
                            if (bCrLfCount > b64Count) {
                                // also nur leere Zeilen
                                bRet = false;
                                break;
                            }
                        } else {
                            bRet = false;
                            break;
                        }
                    }
                }
                if (bRet) {
                    if (b64Count > 0) {
                        // Line breaks are not counted, so only the base64 characters must total a
                        // multiple of 4. Input that is empty or only line breaks gives false. A
                        // null stream gives true.
                        if (b64Count % 4 != 0) {
                            bRet = false;
                        }
                    } else {
                        // Returns false when nothing but line breaks was read.
                        bRet = false; // wenn nur weiße zeichen dann ist es fale und nicht true
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        } else {
            bRet = true; // erstmal true
        }
        return bRet;
    }


    /**
     * berprüft ob es ein base64 ist
     * <p>
     * BASE64 Alphabet
     * Value Encoding Value Encoding Value Encoding Value Encoding
     * 0 A 17 R 34 i 51 z
     * 1 B 18 S 35 j 52 0
     * 2 C 19 T 36 k 53 1
     * 3 D 20 U 37 l 54 2
     * 4 E 21 V 38 m 55 3
     * 5 F 22 W 39 n 56 4
     * 6 G 23 X 40 o 57 5
     * 7 H 24 Y 41 p 58 6
     * 8 I 25 Z 42 q 59 7
     * 9 J 26 a 43 r 60 8
     * 10 K 27 b 44 s 61 9
     * 11 L 28 c 45 t 62 +
     * 12 M 29 d 46 u 63 /
     * 13 N 30 e 47 v
     * 14 O 31 f 48 w  (pad) =
     * 15 P 32 g 49 x
     * 16 Q 33 h 50 y
     * <p>
     * =========================
     *
     * @param s
     * @return
     */
    public boolean isBase64(String s) {
        boolean bRet = true;

        // mit buff
        if (s != null) {

            try {
                byte[] bBuf;

                bBuf = s.getBytes();


                int anz = 0;
                int ascii = 0;

                int b64Count = 0;
                int bCrLfCount = 0;

                anz = bBuf.length;

                if (anz > 0) {
                    for (int i = 0; i < anz; i++) {
                        ascii = bBuf[i];
                        if ((ascii >= 65 && ascii <= 90) ||
                                (ascii >= 97 && ascii <= 122) ||
                                (ascii >= 48 && ascii <= 57) ||
                                ascii == 47 || ascii == 43 ||
                                ascii == 61) {
                            b64Count++;
                        } else if (ascii == 10 || ascii == 13) {
                            bCrLfCount++;
                            if (bCrLfCount > b64Count) {
                                // also nur leere Zeilen
                                bRet = false;
                                break;
                            }
                        } else {
                            bRet = false;
                            break;
                        }
                    }
                }
                if (bRet) {
                    if (b64Count > 0) {
                        if (b64Count % 4 != 0) {
                            bRet = false;
                        }
                    } else {
                        bRet = false; // wenn nur weiße zeichen dann ist es fale und nicht true
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bRet = true; // erstmal true
        }
        return bRet;
    }

    public ArrayList tokenizer(String s, String delim) {

        // zerlegt s an delim, leere Teile bleiben erhalten
        ArrayList tokens = new ArrayList();
        String sub = null;
        int i = 0;

        // Empty parts are kept, so "a,,b" gives ["a","","b"], and a trailing delimiter adds a
        // final "". An empty delim would never advance, because i stays at j.
        for (int j = s.indexOf(delim); j >= 0; j = s.indexOf(delim, i)) {
            sub = s.substring(i, j);
            tokens.add(sub);
            i = j + delim.length();
        }

        sub = s.substring(i);
        tokens.add(sub);

        return tokens;
    }


    private char[] toHex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public String toHexString(byte[] b) {
        int pos = 0;
        char[] c = new char[b.length * 2];

        for (int i = 0; i < b.length; i++) {
            // The mask after the shift removes sign extension, so byte -1 gives "ff".
            c[pos++] = this.toHex[(b[i] >> 4) & 0x0F];
            c[pos++] = this.toHex[b[i] & 0x0f];
        }

        return new String(c);
    }


    public static byte[] hexToByte(String s) {
        int l = s.length() / 2;
        byte[] data = new byte[l];
        int j = 0;

        for (int i = 0; i < l; i++) {
            char c = s.charAt(j++);
            // Uppercase A–F sit at index 26–31, and masking with 0xf maps them to 10–15. A
            // character not in the string gives -1, and -1 & 0xf yields 15 with no error. An odd
            // trailing character is ignored.
            int n = HEXINDEX.indexOf(c);
            int b = (n & 0xf) << 4;
            c = s.charAt(j++);
            n = HEXINDEX.indexOf(c);
            b += (n & 0xf);
            data[i] = (byte) b;
        }

        return data;
    }


    private static final String HEXINDEX =
            "0123456789abcdef          ABCDEF";


    /**
     * Encode a byte array into a Base64 String.
     */
    public String encodeToBase64(byte[] input) throws Exception {
        return Base64.getMimeEncoder().encodeToString(input);
    }

    /**
     * Encode a String into a Base64 String.
     */
    public String encodeToBase64(String input) throws Exception {
        return Base64.getMimeEncoder().encodeToString(input.getBytes());
    }

    /**
     * Encode a Stream into a Base64 String.
     */
    public String encodeToBase64(InputStream input) throws Exception {
        byte[] buffer = new byte[1024];
        int read = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (true) {
            read = input.read(buffer);
            // A read of 0 also ends the loop. The input stream is closed here.
            if (read <= 0) {
                break;
            }
            baos.write(buffer, 0, read);
        }
        input.close();
        baos.close();

        return Base64.getMimeEncoder().encodeToString(baos.toByteArray());
    }


    /**
     * Decode a String from a Base64 String.
     */
    public String decodeFromBase64(String input) throws Exception {
        return new String(Base64.getMimeDecoder().decode(input));
    }

    /**
     * Decode a byte[] from a Base64 String.
     */
    public byte[] decodeFromBase64Bytes(String input) throws Exception {
        return Base64.getMimeDecoder().decode(input);
    }


    /**
     * Decode a big String from a Base64 String into a Stream.
     */
    public InputStream decodeFromBase64ToStream(String input) throws Exception {
        return new ByteArrayInputStream(Base64.getMimeDecoder().decode(input));
    }


    /**
     * Encode a Stream into a Base64 Stream.
     */
    public void encodeToBase64(InputStream input, OutputStream output) throws Exception {
        output.write(Base64.getMimeEncoder().encode(streamToByteArray(input)));
    }


    public void decodeFromBase64(InputStream input, OutputStream output) throws Exception {
        Base64.getMimeDecoder().wrap(input).transferTo(output);
    }

    /**
     * Ersetzt ", < und > durch HTML-Entities
     *
     * @param s
     * @return
     */
    public String encodeHtml(String s) {
        s = strReplace(s, "\"", "&quot;");
        s = strReplace(s, "<", "&lt;");
        s = strReplace(s, ">", "&gt;");
        return s;
    }


    /**
     * Returns s, or "" if s is null
     *
     * @param s : null is allowed
     * @return
     */
    public String getStrValue(String s) {
        return (s != null) ? (s) : ("");
    }


    /**
     * Upper cases the first char of s
     * @param s
     * @return
     */
    public String upperCaseFirstChar(String s ) {
    	int len = s.length ();
    	String first = s.substring (0,1);
    	// Throws for an empty string, because substring(0,1) needs at least one character.
    	String rest = s.substring (1, len);
    	
    	first = first.toUpperCase ();
    	
    	return first + rest;
    }


    public String toUtf8 (String s) throws Exception {
    	// Decodes the UTF-8 bytes with the platform default charset, so the result differs from s
    	// unless that default is UTF-8.
    	return new String (s.getBytes ("UTF-8"));
    }

    /**
     * Ersetzt Umlaute, ß und € durch HTML-Entities
     * @param s
     * @return
     */
    public String replaceHtmlChars(String s) {
    	String[] htmlCharList = new String[]{"ü", "Ü", "ö", "Ö", "ä", "Ä", "ß", "€"};
        String[] htmlCharReplList = new String[]{"&uuml;", "&Uuml;", "&ouml;", "&Ouml;", "&auml;", "&Auml;", "&szlig;", "&#x80;" };
        
        if (s != null) {
            int len = htmlCharList.length;
            for (int i = 0; i < len; i++) {
                // replaceAll treats the search text as a regex. These literals contain no special
                // characters.
                s = s.replaceAll (htmlCharList [i], htmlCharReplList [i]);
            }
        }
        return s;
    }


    /**
     * Ersetzt die HTML-Entities wieder durch Umlaute, ß und €
     * @param s
     * @return
     */
    public String deReplaceHtmlChars(String s) {
    	String[] htmlCharList = new String[]{"ü", "Ü", "ö", "Ö", "ä", "Ä", "ß", "€"};
        String[] htmlCharReplList = new String[]{"&uuml;", "&Uuml;", "&ouml;", "&Ouml;", "&auml;", "&Auml;", "&szlig;", "&#x80;" };
        
        int len = htmlCharList.length;
        for (int i = 0; i < len; i++) {
            // Unlike replaceHtmlChars, this does not check for null and will throw on null input.
            s = s.replaceAll (htmlCharReplList [i], htmlCharList [i]);
        }
        return s;
    }

}

package valdator.commons.string;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import valdator.commons.xml.XMLUtils;

public class StringUtilsTest {

    private StringUtils su = new StringUtils();

    @Test
    public void replace() throws Exception {
        assertEquals("ayby", su.strReplace("aXbX", "X", "y"));
        assertEquals("aXb", su.strReplace("aXb", "x", "y"));
        assertEquals("ayby", su.strReplaceIgnoreCase("aXbx", "x", "y"));
        assertEquals("xa-", su.strReplace("xaab", "ab", "-"));
        assertEquals("xa", su.strReplace("xa", "ab", "-"));
        assertEquals("a-", su.strReplace("aaab", "aab", "-"));
        assertEquals("&quot;€&quot; &lt;", su.encodeHtml("\"€\" <"));
        String cdata = "a]]>b<!c]]><!d";
        assertEquals(cdata, new XMLUtils().parseXML("<r><![CDATA[" + su.cdataString(cdata) + "]]></r>").getDocumentElement().getTextContent());
        assertEquals("abc", su.strReplace("abc", null, "-"));
        assertNull(su.strReplace(null, "a", "-"));
        assertEquals("a-b.c", su.strReplaceFirst("a.b.c", ".", "-"));
        assertEquals("ab c", su.strReplaceToFilename("a/b\u0001 c?.."));
    }

    @Test(timeout = 10000)
    public void trimAndSplit() {
        assertEquals("", su.strTrimRight("abab", "ab"));
        assertEquals("x-", su.strTrimLeft("--x-", "-"));
        assertEquals("x", su.strTrim("  x  "));
        assertEquals(" x ", su.strTrim(" x ", ""));
        assertEquals("b", su.getStringFromPos("a;b;c", ";", 2));
        assertNull(su.getStringFromPos("a;b;c", ";", 4));
        assertArrayEquals(new String[]{"a", "", "b"}, su.getStringArrayFromString("a,,b", ","));
        assertArrayEquals(new String[]{"a", "b"}, su.getStringArrayFromString(" a , ,b", ",", true, " ", true));
        assertEquals("[a, , b, ]", su.tokenizer("a,,b,", ",").toString());
        assertEquals(6, su.getEndPos("(a(b)c)d", "(", ")", 0));
        assertEquals(-1, su.getEndPos("(a(b)c", "(", ")", 0));
        assertEquals(1, su.getSubstrCount("aaa", "aa"));
        assertEquals(1, su.getSubstrCount("xaab", "ab"));
        assertEquals("=?UTF-8?Q?abc?=", su.getMimeCodedString("Subject: =?UTF-8?Q?abc?= rest"));
        assertNull(su.getMimeCodedString("no code = here"));
    }

    @Test
    public void hexAndBase64() throws Exception {
        assertEquals("00ff10", su.toHexString(new byte[]{0, -1, 16}));
        assertArrayEquals(new byte[]{0, -1, 16}, StringUtils.hexToByte("00FF10"));

        String text = "Ein Text, der länger ist als eine Zeile von sechsundsiebzig Zeichen in Base64, ganz sicher.";
        String encoded = su.encodeToBase64(text);
        assertEquals(76, encoded.indexOf("\r\n"));
        assertEquals(text, su.decodeFromBase64(encoded));
        assertArrayEquals(new byte[]{1, 2, -3}, su.decodeFromBase64Bytes(su.encodeToBase64(new byte[]{1, 2, -3})));
        assertEquals(encoded, su.encodeToBase64(new ByteArrayInputStream(text.getBytes())));
        assertEquals(text, su.streamToString(su.decodeFromBase64ToStream(encoded)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        su.encodeToBase64(new ByteArrayInputStream(text.getBytes()), out);
        assertEquals(encoded, out.toString());
        out.reset();
        su.decodeFromBase64(new ByteArrayInputStream(encoded.getBytes()), out);
        assertEquals(text, out.toString());

        assertTrue(su.isBase64(encoded));
        assertFalse(su.isBase64("QUJ"));
        assertFalse(su.isBase64("\n\n"));
        assertFalse(su.isBase64("QU JD"));
        assertTrue(su.isBase64(new ByteArrayInputStream("QUJD\n".getBytes())));
        assertFalse(su.isBase64(new ByteArrayInputStream("QUJD!".getBytes())));
    }

    @Test
    public void htmlChars() {
        assertEquals("M&uuml;&szlig;e &#x80;", su.replaceHtmlChars("Müße €"));
        assertEquals("Müße €", su.deReplaceHtmlChars("M&uuml;&szlig;e &#x80;"));
    }
}

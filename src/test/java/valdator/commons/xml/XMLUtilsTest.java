package valdator.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtilsTest{

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private XMLUtils xu = new XMLUtils();

   private Node first(Document doc, String name){
      return doc.getElementsByTagName(name).item(0);
   }

   @Test
   public void parseAndReadValues()throws Exception{
      Document doc = xu.parseXML("<r><a id=\"1\" Name=\"n\">t<![CDATA[c]]>u</a><b>&amp;gt;&amp;amp;lt;</b><e/></r>");
      assertEquals("c", xu.getValueFromNode(first(doc, "a")));
      assertEquals(">&lt;", xu.getValueFromNodeParsed(first(doc, "b")));
      Hashtable attributes = xu.getNodeAttributes(first(doc, "a"));
      assertEquals("1", attributes.get("ID"));
      assertEquals("n", attributes.get("NAME"));
      assertEquals("x y", xu.getValueFromNode(xu.parseXML("<a>x\u0001y</a>", true).getDocumentElement()));
   }

   @Test
   public void setValuesAndBuildXml()throws Exception{
      Document doc = xu.parseXML("<r><a>1</a><b><c>2</c></b><e/></r>");
      xu.setDirectValueFromNode(first(doc, "a"), "one");
      xu.setDirectValueFromNode(first(doc, "e"), "new");
      StringBuffer sb = new StringBuffer();
      xu.buildXml(doc.getDocumentElement(), sb, "");
      assertEquals("<a>one</a>\n<b>\n  <c>2</c>\n</b>\n<e>new</e>\n", sb.toString());
      assertEquals("a&lt;b&gt;&amp;c", xu.convertEntities("a<b>&c"));
   }

   @Test
   public void getXMLFromDocumentParsesBack()throws Exception{
      Document doc = xu.parseXML("<r><a k=\"v\">text</a></r>");
      Element a = (Element) first(xu.parseXML(xu.getXMLFromDocument(doc)), "a");
      assertEquals("text", xu.getValueFromNode(a));
      assertEquals("v", a.getAttribute("k"));
   }

   @Test
   public void externalEntityIsNotLoaded()throws Exception{
      File secret = folder.newFile("secret.txt");
      Files.write(secret.toPath(), "secret".getBytes());
      Document doc = xu.parseXML("<!DOCTYPE a [<!ENTITY e SYSTEM \"" + secret.toURI() + "\">]><a>&e;</a>");
      assertFalse(doc.getDocumentElement().getTextContent().contains("secret"));
   }
}

/*
 * Helpers around a Xerces DOM: strings or readers are parsed into Documents, Documents are
 * serialised back to text, and element text, attributes and entity escaping are read or written.
 * The string overload of parseXML can first blank out characters that XML does not allow. It then
 * hands a reader to the reader overload, which does the actual parsing. getValueFromNode is the
 * base that getValueFromNodeParsed and buildXml rely on, and for buildXml its result decides
 * whether a node is a leaf holding text or a container to recurse into. No state is kept between
 * calls.
 */
package valdator.commons.xml;

import valdator.commons.string.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XMLUtils{

   /**
    * Serialises through an identity Transformer into an in-memory buffer, then turns the bytes
    * into a String with the platform default charset.
    */
   public String getXMLFromDocument(Document xmlDocument)throws Exception{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xmlDocument), new StreamResult(baos));
      return new String(baos.toByteArray());
   }

   public Document parseXML(String xmlString)throws Exception{
      return parseXML(xmlString, false);
   }
   
   public Document parseXML(String xmlString, boolean withFilter)throws Exception{
      StringUtils su = new StringUtils();
      if( withFilter ){
         char[] chars = xmlString.toCharArray();
         for( int x = 0; x < chars.length; x++ ){
            char c = chars[x];
            if( c == 0x09 || c == 0x0A || c == 0x0D || (c >= 0x20 && c <= 0xD7FF) ||
            (c >= 0xE000 && c <= 0xFFFD)){
               // Ok
            } else {
               chars[x] = 0x20;
            }
         }
         xmlString = String.valueOf(chars);
      }
      InputStreamReader isr = new InputStreamReader(su.stringToStream(xmlString));
      return parseXML(isr);
   }

   /**
    * A new parser is built on every call. External DTD loading and external general and parameter
    * entities are switched off, so the parse does not read beyond the given reader for them.
    */
   public Document parseXML(InputStreamReader isr)throws Exception{
      Document xRet=null;
      
      DOMParser theParser = new DOMParser(); 
      theParser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      theParser.setFeature( "http://xml.org/sax/features/external-general-entities", false);
      theParser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
      theParser.parse(new InputSource(isr));
      xRet = theParser.getDocument();
      
      return xRet;
   }
   
   /**
    * Returns the node value of the last child, or null when there are no children or the last
    * child is an element. With more than one child, a CDATA child stops the scan, so for text
    * "\n", CDATA "x", text "\n" the result is "x".
    */
   public String getValueFromNode(Node node){
      String sRet = null;
      int len = 0;
      NodeList nl = node.getChildNodes();
      len = nl.getLength();
      for( int i = 0; i < len; i++ ){
         Node subNode = nl.item(i);
         sRet = subNode.getNodeValue();
         if( len > 1 ){
            if( subNode.getNodeType() == Node.CDATA_SECTION_NODE ){
               break;
            }
         }
      }
      return sRet;
   }

   /**
    * &amp; is replaced last so that "&amp;lt;" becomes "&lt;" and not "<".
    */
   public String getValueFromNodeParsed(Node node){
      String sRet = getValueFromNode(node);
      StringUtils su = new StringUtils();
      sRet=su.strReplace(sRet, "&gt;", ">");
      sRet=su.strReplace(sRet, "&lt;", "<");
      sRet=su.strReplace(sRet, "&amp;", "&");
      return sRet;
   }

   /**
    * With no children, a new text node carrying value is appended. Otherwise setNodeValue goes to
    * every child, which per DOM has no effect on element children, so only text-like children
    * change.
    */
   public void setDirectValueFromNode(Node node,String value){
      NodeList nodeList = node.getChildNodes();
      int len = nodeList.getLength();
      if( len == 0 ){
         Text xmlText = node.getOwnerDocument().createTextNode("text");
         xmlText.setNodeValue(value);
         node.appendChild(xmlText);
      } else {
         for( int i = 0; i < len; i++ ){
            Node subNode = nodeList.item(i);
            subNode.setNodeValue(value);
         }
      }
   }

   /**
    * Attribute names are upper-cased as keys, so "id" and "ID" land on the same key and only one
    * value survives.
    */
   public Hashtable getNodeAttributes(Node node)throws Exception{
      Hashtable attributes = new Hashtable();
      NamedNodeMap nodeMap = node.getAttributes();
      int len = nodeMap.getLength();
      for( int i = 0; i < len; i++ ){
         Node attrNode = nodeMap.item(i);
         String nodeValue = attrNode.getNodeValue();
         String nodeName = attrNode.getNodeName();
         attributes.put(nodeName.toUpperCase(), nodeValue);
      }
      return attributes;
   }

   /**
    * "&" must go first so the entities added next are not escaped again, e.g. "a<b" gives
    * "a&lt;b".
    */
   public String convertEntities(String text){
      StringUtils su = new StringUtils();
      text=su.strReplace(text, "&", "&amp;");
      text=su.strReplace(text, "<", "&lt;");
      text=su.strReplace(text, ">", "&gt;");
      return text;
   }
   
   /**
    * Writes only element names and text, without attributes. A child whose getValueFromNode is
    * null is treated as a container and recursed into with two more spaces of indent. Otherwise
    * its text is written inline between the tags, e.g. calling this on <a><b>x</b></a> appends
    * indent+"<b>x</b>\n".
    */
   public void buildXml(Node node ,StringBuffer sBuffer ,String indent )throws Exception{
      
      NodeList nl = node.getChildNodes();
      if( nl != null ){
         int len = nl.getLength();
         for( int i = 0; i < len; i++ ){
            Node subNode = nl.item(i);
            String nodeName = subNode.getNodeName();
            sBuffer.append(indent+"<"+nodeName+">");
            String value = getValueFromNode(subNode);
            if( value == null ){
               sBuffer.append("\n");
               this.buildXml(subNode, sBuffer, indent+"  ");
               sBuffer.append(indent+"</"+nodeName+">\n");
            }else{
               sBuffer.append(value);
               sBuffer.append("</"+nodeName+">\n");
            }
         }
      }
      
   }

}

package cz.dratemex.ihcta;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The host's part of android.util.Xml: Robolectric has no native Expat, so XML is parsed with the
 * JVM's namespace-aware SAX parser.
 */
@Implements(android.util.Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(String xml, ContentHandler contentHandler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		// With namespace awareness the handler receives namespace URIs and local names.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		// Parse errors reach the caller as exceptions.
		reader.parse(new InputSource(new StringReader(xml)));
	}
}

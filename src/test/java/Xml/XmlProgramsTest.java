/*
 * Runs the Product and XmlTest example programs against fixed files under c:/test and checks what
 * they write and read back. It then round-trips one Product through saveXml and loadXML on a
 * temporary file.
 */
package Xml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class XmlProgramsTest {

    @Test
    void productAndXmlTestWriteAndReadTheirFiles() throws Exception {
        // Both spellings of the folder are created because the two programs name it with different
        // case, and stale output is removed so the assertions read only what this run writes.
        Files.createDirectories(Paths.get("c:/test"));
        Files.createDirectories(Paths.get("C:/test"));
        Files.deleteIfExists(Paths.get("c:/test/product.xml"));
        Files.deleteIfExists(Paths.get("C:/test/file.xml"));

        Product.main(new String[0]);
        assertEquals("Song", Product.loadXML("c:/test/product.xml").getName());

        XmlTest.main(new String[0]);
        assertTrue(Files.readString(Paths.get("C:/test/file.xml")).contains("<price>10001</price>"));

        XmlTest.saveArray();
        // Replacing xmlData with an empty Products makes sure loadArray, not leftover state,
        // supplies the product at index 1.
        XmlTest.xmlData = new Products();
        XmlTest.loadArray();
        assertEquals("save2", XmlTest.xmlData.getProduct(1).getName());
        assertEquals(200, XmlTest.xmlData.getProduct(1).getPrice());
    }

    @Test
    void saveXmlLoadXmlRoundTripKeepsIndexes() throws Exception {
        Path file = Files.createTempFile("product", ".xml");
        Product p = new Product();
        p.setName("n");
        p.setPrice(7);
        // The saved file is checked for 99 as an index element, and the price is read back from
        // the same file.
        p.setIndex(9, 99);
        Product.saveXml(p, file.toString());
        assertTrue(Files.readString(file).contains("<index>99</index>"));
        assertEquals(7, Product.loadXML(file.toString()).getPrice());
    }
}

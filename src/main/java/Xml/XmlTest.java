/*
 * Demonstrates JAXB round trips for Product and Products against fixed files under C:/test.
 * saveXML writes one product to file.xml, also marshals it to a string and parses that string
 * back; loadXML reads file.xml, so it depends on an earlier save. saveArray appends two products
 * to the shared static xmlData and writes it to file1.xml, while loadArray replaces xmlData from
 * that file and reads its first two entries. main runs only the single-product save and load.
 */
package Xml;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;

public class XmlTest {
    
    public static void saveXML(Product customer) throws PropertyException, JAXBException{

	File file = new File("C:/test/file.xml");
        JAXBContext jaxbContext = JAXBContext.newInstance(Product.class);
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        // output pretty printed
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	jaxbMarshaller.marshal(customer, file);

	// The same marshaller is reused to produce a string copy, which is then parsed with the JAXB
	// convenience class instead of an Unmarshaller.
	StringWriter sw = new StringWriter();
	jaxbMarshaller.marshal(customer, sw);

        String xmlString = sw.toString();
        System.out.println("===========String==============");
        System.out.println(xmlString);
        
        Product reMar = JAXB.unmarshal(new StringReader(xmlString), Product.class);
	System.out.println("Name=" + reMar.getName());
	System.out.println("Price=" + reMar.getPrice());
    }
    
    public static void loadXML() throws JAXBException{
        File file = new File("C:/test/file.xml");
        JAXBContext context = JAXBContext.newInstance(Product.class);
	Unmarshaller um = context.createUnmarshaller();
	Product data =(Product) um.unmarshal(file);

        System.out.println("Name=" + data.getName());
        System.out.println("Price=" + data.getPrice());

    }
    
    
    /**
     * Shared between saveArray and loadArray; saveArray never clears it, so a second call writes
     * four products, while loadArray swaps in a new instance.
     */
    static Products xmlData = new Products();
    
    public static void saveArray() throws JAXBException {
        
        Product customer = new Product();
            customer.setName("save1");
            customer.setPrice(100);
            customer.setIndex(0, 1001);
            customer.setIndex(1, 2001);
            xmlData.setProduct(customer);

        Product customer1 = new Product();
            customer1.setName("save2");
            customer1.setPrice(200);
            customer1.setIndex(0, 9001);
            customer1.setIndex(1, 9001);
            xmlData.setProduct(customer1);
            
	File file = new File("C:/test/file1.xml");
        JAXBContext jaxbContext = JAXBContext.newInstance(Products.class);
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        // output pretty printed
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	jaxbMarshaller.marshal(xmlData, file);
        // Echoes the same XML to standard output after writing the file.
        jaxbMarshaller.marshal(xmlData, System.out);
        
        
    }

    public static void loadArray() throws JAXBException {
        File file = new File("C:/test/file1.xml");
        JAXBContext context = JAXBContext.newInstance(Products.class);
	Unmarshaller um = context.createUnmarshaller();
	xmlData =(Products) um.unmarshal(file);

        // getProduct(0) and getProduct(1) throw IndexOutOfBoundsException if file1.xml holds fewer
        // than two products.
        Product pro1 = xmlData.getProduct(0);
        System.out.println("Name=" + pro1.getName());
        System.out.println("Price=" + pro1.getPrice());

        Product pro2 = xmlData.getProduct(1);
        System.out.println("Name=" + pro2.getName());
        System.out.println("Price=" + pro2.getPrice());
    }
    
    public static void main(String[] args) throws PropertyException, JAXBException {

	Product customer = new Product();
	customer.setName("Test");
	customer.setPrice(10001);
        customer.setIndex(0, 1001);
        customer.setIndex(1, 2001);
	saveXML(customer);
        loadXML();
    }
}

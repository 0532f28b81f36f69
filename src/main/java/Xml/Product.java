/*
 * Maps a product's name, price and ten-slot int array to a product XML root element with JAXB.
 * Static helpers write one Product to a file and read it back. main runs a save, load, edit and
 * reload cycle on a fixed path.
 */
package Xml;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Java 物件與 XML 對應，可以使用類別的名稱當作根標籤
 * XMLRootElement & XMLAccessorType annotation 概念與用法示範
 *
 */
@XmlRootElement(name = "product")
@XmlAccessorType(XmlAccessType.FIELD)
public class Product {

	private String Name;
	private int price;
        /**
         * Fixed at ten slots, so setIndex accepts only 0 to 9 and throws
         * ArrayIndexOutOfBoundsException otherwise; with FIELD access this private array is
         * written to the XML as well.
         */
        private final int[] index = new int[10];

        public void setIndex(int no, int data){
            index[no] = data;
        }
    
	//getter productName
	public String getName() {
		return Name;
	}

	//getter price
	public int getPrice() {
		return price;
	}
	//setter productName
	public void setName(String Name) {
		this.Name = Name;
	}
	//setter price
	public void setPrice(int price) {
		this.price = price;
	}


	public static void saveXml(Product data, String fileName) throws JAXBException {
		File file = new File(fileName);
		JAXBContext jaxbContext = JAXBContext.newInstance(Product.class);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		// output pretty printed
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// Overwrites any existing file at fileName.
		jaxbMarshaller.marshal(data, file);
	}

      
    public static Product loadXML(String filaName) throws JAXBException{
        File file = new File(filaName);
        JAXBContext context = JAXBContext.newInstance(Product.class);
        Unmarshaller um = context.createUnmarshaller();
        // The cast holds because the context knows only Product; a missing or unreadable file
        // raises JAXBException.
        Product data = (Product) um.unmarshal(file);
        return data;
    }
    
	public static void main(String[] args) throws JAXBException {
		Product customer = new Product();
		customer.setName("Song");
		customer.setPrice(1965);
                customer.setIndex(0, 10);
                customer.setIndex(1, 20);
                saveXml(customer, "c:/test/product.xml");
                
                Product test = loadXML("c:/test/product.xml");
                System.out.println("Name=" + test.getName());
                System.out.println("Price=" + test.getPrice());
                
                test.setName("Song1");
                
                // The name change on test was never saved, so this reload reads the file again and
                // prints Song and 1965 once more.
                test = loadXML("c:/test/product.xml");
                System.out.println("Name=" + test.getName());
                System.out.println("Price=" + test.getPrice());

	}
}

/*
 * Wraps a list of Product under a products root. setProduct appends rather than replaces, and
 * getProduct throws IndexOutOfBoundsException for a missing position.
 */
package Xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "products")
@XmlAccessorType(XmlAccessType.FIELD)
public class Products {


    private final List<Product> products = new ArrayList<>();

    public Product getProduct(int no){
        return products.get(no);
    }
    
    public void setProduct(Product data) {
        products.add(data);
    }

}

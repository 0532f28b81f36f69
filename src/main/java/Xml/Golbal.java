/*
 * Holds two static Product instances visible within the Xml package.
 */
package Xml;

public class Golbal {

    static Product customer = new Product();
    static Product customer1= new Product();

}

/*
 * Builds a one-element SOAP header array holding an AuthenticationToken element with username and
 * password children, whose text comes from the two fixed fields.
 */
package com.fenreren.ars786.util.webservice;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class SoapAuthHeader {
	protected final String usernameValue = "YOUR_USERNAME" ;
	protected final String passwordValue = "YOUR_PASSWORD" ;
	
	public SoapAuthHeader(){
		
	}
	
	//创建认证SOAP头...
	public Element[] buildAuthHeader(){
		Element[] header = new Element[1];  
	    // Empty namespace strings put these elements in no namespace.
	    header[0] = new Element().createElement("", "AuthenticationToken");  

	    Element username = new Element().createElement("", "username");  
	    username.addChild(Node.TEXT, usernameValue);  
	    header[0].addChild(Node.ELEMENT, username);  

	    Element pass = new Element().createElement("", "password");  
	    pass.addChild(Node.TEXT, passwordValue);  
	    header[0].addChild(Node.ELEMENT, pass);
	    
	    return header ;
	}

}

/*
 * When Spring initialises this handler, it maps the namespace's "bean" element to an
 * ExcelPOJOXmlParser.
 */
package net.obnolia.excelpojo.xml;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class ExcelPOJONamespaceHandler extends NamespaceHandlerSupport {
        @Override
        public void init() {
                registerBeanDefinitionParser("bean", new ExcelPOJOXmlParser());
        }
}

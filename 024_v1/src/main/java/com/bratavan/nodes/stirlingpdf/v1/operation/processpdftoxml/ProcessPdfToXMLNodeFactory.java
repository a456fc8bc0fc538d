/*
 * Declares a KNIME node that sends a PDF file to a PDF-to-XML conversion endpoint and returns the
 * response as a table. The factory holds one static node definition with three ports: a
 * configuration input, a result table, and a configuration output of the same port type as the
 * input, so that nodes can be chained. The dialog settings come from
 * ProcessPdfToXMLNodeParameters. The configure and execute steps are delegated to static methods
 * of HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoxml;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the "Process PDF to XML" node.
 */
public final class ProcessPdfToXMLNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The order of the ports
     * added here fixes their indices on the node. The keywords include the HTTP method and path,
     * so a search for the endpoint finds this node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Process PDF to XML")
            .icon("../../node.png")
            .shortDescription("Convert PDF to XML")
            .fullDescription("This endpoint converts a PDF file to an XML file. Input:PDF Output:XML Type:SISO\n")
            .sinceVersion(5, 7, 0)
            .ports(ports ->
                    ports
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort(
                                    "Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE
                            )
            )
            .model(model ->
                    model
                            .parametersClass(ProcessPdfToXMLNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute)
            ).nodeType(NodeType.Other)
            .keywords("processPdfToXML", "POST /api/v1/convert/pdf/xml");

    /**
     * Default constructor will be used by KNIME to create the node factory.
     */
    public ProcessPdfToXMLNodeFactory() {
        // Hands the shared definition to DefaultNodeFactory. The constructor must stay public and
        // parameterless so that KNIME can create the factory.
        super(NODE);
    }
}

/*
 * Declares a node that uploads a PDF to the Word conversion endpoint and returns the reply as a
 * table. A single static node description sets the name, ports and search keywords. It also routes
 * configure and execute to the shared HTTP request model, with settings taken from
 * ProcessPdfToWordNodeParameters.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoword;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ProcessPdfToWordNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance. The configuration output
     * port is described as a passthrough of the input port. The keywords repeat the operation name
     * and the POST path used by the parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Process PDF to Word") //
        .icon("../../node.png") //
        .shortDescription("Convert PDF to Word document") //
        .fullDescription("This endpoint converts a given PDF file to a Word document format. Input:PDF Output:WORD Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        ) //
        .model(model -> model
            .parametersClass(ProcessPdfToWordNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("processPdfToWord", "POST /api/v1/convert/pdf/word");

    /**
     * Only passes the shared description to DefaultNodeFactory; nothing is set up per instance.
     */
    public ProcessPdfToWordNodeFactory() {
        super(NODE);
    }
}

/*
 * Defines the KNIME node that uploads any file to POST /api/v1/convert/file/pdf for conversion to
 * PDF. The node definition is assembled once as a static value. ProcessFileToPDFNodeParameters
 * supplies the settings, and configure and execute go to the shared HttpRequestNodeModel. A
 * configuration port enters and is declared again as a passthrough output so nodes can be chained.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processfiletopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ProcessFileToPDFNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared. The keywords carry the operation name and the HTTP
     * route for searching.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Process File to PDF")
        .icon("../../node.png")
        .shortDescription("Convert a file to a PDF using LibreOffice")
        .fullDescription("This endpoint converts a given file to a PDF using LibreOffice API  Input:ANY Output:PDF Type:SISO\n")
        .sinceVersion(5, 7, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(mb -> mb.parametersClass(ProcessFileToPDFNodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other)
        .keywords("processFileToPDF", "POST /api/v1/convert/file/pdf");

    /**
     * Passes the shared definition to the framework; there is nothing per instance.
     */
    public ProcessFileToPDFNodeFactory(){
        super(NODE);
    }

}

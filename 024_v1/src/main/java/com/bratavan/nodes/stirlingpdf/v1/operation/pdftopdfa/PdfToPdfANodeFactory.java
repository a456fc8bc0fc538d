/*
 * Defines the KNIME node that sends a PDF to the POST /api/v1/convert/pdf/pdfa route for PDF/A
 * conversion. The node definition is built once into a static value. PdfToPdfANodeParameters
 * supplies the dialog settings, and both configure and execute are handed to the shared
 * HttpRequestNodeModel. The configuration object comes in on the first port and is declared again
 * as a passthrough output so nodes can be chained.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftopdfa;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class PdfToPdfANodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation name and the HTTP route so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("PDF to PDF/A")
        .icon("../../node.png")
        .shortDescription("Convert a PDF to a PDF/A")
        .fullDescription("This endpoint converts a PDF file to a PDF/A file using LibreOffice. PDF/A is a format designed for long-term archiving of digital documents. Input:PDF Output:PDF Type:SISO\n")
        .sinceVersion(5, 7, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(mb -> mb.parametersClass(PdfToPdfANodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other)
        .keywords("pdfToPdfA", "POST /api/v1/convert/pdf/pdfa");

    /**
     * Hands the prebuilt definition to the framework factory; there is no per-instance state.
     */
    public PdfToPdfANodeFactory(){
        super(NODE);
    }

}

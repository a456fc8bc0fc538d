/*
 * Defines the KNIME node that posts a PDF to /api/v1/general/pdf-to-single-page to merge its pages
 * into one tall page. A static definition is built once and passed to the framework.
 * PdfToSinglePageNodeParameters supplies the settings, and configure and execute are delegated to
 * HttpRequestNodeModel. A configuration port enters the node and is declared again on the output
 * side as a passthrough for chaining.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftosinglepage;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class PdfToSinglePageNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance. The second keyword is the
     * HTTP route, so searching for the endpoint also finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("PDF to Single Page")
        .icon("../../node.png")
        .shortDescription("Convert a multi-page PDF into a single long page PDF")
        .fullDescription("This endpoint converts a multi-page PDF document into a single paged PDF document. The width of the single page will be same as the input's width, but the height will be the sum of all the pages' heights. Input:PDF Output:PDF Type:SISO\n")
        .sinceVersion(5, 7, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(mb -> mb.parametersClass(PdfToSinglePageNodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other)
        .keywords("pdfToSinglePage", "POST /api/v1/general/pdf-to-single-page");

    /**
     * Only forwards the shared definition; the factory keeps no state of its own.
     */
    public PdfToSinglePageNodeFactory(){
        super(NODE);
    }

}

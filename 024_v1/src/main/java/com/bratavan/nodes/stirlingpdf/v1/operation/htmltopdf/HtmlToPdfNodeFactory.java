/*
 * Describes the node that posts an HTML or ZIP file to the HTML-to-PDF endpoint: its name, texts,
 * ports and behaviour. All of this is built once as a static DefaultNode and handed to
 * DefaultNodeFactory. Dialog fields and request building come from HtmlToPdfNodeParameters.
 * Configure and execute are delegated to the shared HttpRequestNodeModel methods, so this class
 * keeps no per-node state.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.htmltopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class HtmlToPdfNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * the endpoint path that HtmlToPdfNodeParameters sends the request to.
     */
    private static final DefaultNode NODE = DefaultNode.create()// @formatter:off
            .name("HTML to PDF")
            .icon("../../node.png")
            .shortDescription("Convert an HTML or ZIP (containing HTML and CSS) to PDF")
            .fullDescription("This endpoint takes an HTML or ZIP file input and converts it to a PDF format. Input:HTML Output:PDF Type:SISO\n")
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(HtmlToPdfNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("HtmlToPdf", "POST /api/v1/convert/html/pdf");// @formatter:on

    public HtmlToPdfNodeFactory() {
        super(NODE);
    }
}

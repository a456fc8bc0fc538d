/*
 * Declares a node that calls the URL-to-PDF endpoint. Request details come from
 * UrlToPdfNodeParameters, and configure and execute are delegated to HttpRequestNodeModel. The
 * constructor passes the single static NODE description to the superclass, so every factory
 * instance shares it.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.urltopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;
import org.knime.node.RequirePorts;

/**
 * This is the node factory for <b>URL to PDF</b>.<br>
 * URL to PDF
 */
public final class UrlToPdfNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load. The keywords carry the HTTP method and route, so the node is found
     * by searching for the endpoint.
     */
    @SuppressWarnings("restriction")
    private static final DefaultNode NODE = DefaultNode.create()
            .name("URL to PDF").icon("../../node.png")
            .shortDescription("Convert a URL to a PDF")
            .fullDescription(
                    "This endpoint fetches content from a URL and converts it to a PDF format. " //
                            + "Input:N/A Output:PDF Type:SISO\n")
            .sinceVersion(5, 7, 0)
            .ports(UrlToPdfNodeFactory::addPorts)
            .model(model -> model
                .parametersClass(UrlToPdfNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("urlToPdf", "POST /api/v1/convert/url/pdf");

    /**
     * Declared in order: the configuration port is input 0, the result table is output 0 and the
     * configuration passthrough is output 1.
     */
    @SuppressWarnings("restriction")
    private static void addPorts(final RequirePorts ports) {

        ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough "
                        + "for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE);

    }

    /** Instantiates a new {@link UrlToPdfNodeFactory}. */

    public UrlToPdfNodeFactory() {
        // Hands the shared description to the superclass; the factory keeps no state itself.
        super(NODE);
    }
}

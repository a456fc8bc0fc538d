/*
 * Registers a node that removes selected content from a PDF through a remote HTTP endpoint. A
 * static node description declares a configuration input, a result table and a passthrough
 * configuration output. Its configure and execute steps run in HttpRequestNodeModel using
 * SanitizePDFNodeParameters.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.sanitizepdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SanitizePDFNodeFactory extends DefaultNodeFactory {

    /**
     * The keywords carry the security path that SanitizePDFNodeParameters posts to, so the node
     * can be found in search by its endpoint name.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Sanitize PDF")
        .icon("../../node.png")
        .shortDescription("Sanitize a PDF file")
        .fullDescription(
            "This endpoint processes a PDF file and removes specific elements based on the provided options. Input:PDF Output:PDF Type:SISO\n")
        .sinceVersion(5, 7, 0).ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
            ConfigPortObject.TYPE).addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model.parametersClass(SanitizePDFNodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("sanitizePDF", "POST /api/v1/security/sanitize-pdf");

    public SanitizePDFNodeFactory() {
        super(NODE);
    }
}

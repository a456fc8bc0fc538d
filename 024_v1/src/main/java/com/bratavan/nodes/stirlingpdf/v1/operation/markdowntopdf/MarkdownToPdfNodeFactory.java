/*
 * Describes the node that posts a Markdown file to the Markdown-to-PDF endpoint, built once as a
 * static DefaultNode and handed to DefaultNodeFactory. It takes a configuration port in, and puts
 * out a result table plus a configuration port. MarkdownToPdfNodeParameters supplies dialog fields
 * and the request. The shared HttpRequestNodeModel methods handle configure and execute, so the
 * factory keeps no state of its own.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.markdowntopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class MarkdownToPdfNodeFactory extends DefaultNodeFactory {

    /**
     * One instance serves every factory. The keywords repeat the endpoint that
     * MarkdownToPdfNodeParameters targets.
     */
    private static final DefaultNode NODE = DefaultNode.create()// @formatter:off
            .name("Markdown to PDF")
            .icon("../../node.png")
            .shortDescription("Convert a Markdown file to PDF")
            .fullDescription("This endpoint takes a Markdown file input, converts it to HTML, and then to PDF format. Input:MARKDOWN Output:PDF Type:SISO\n")
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(MarkdownToPdfNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("markdownToPdf", "POST /api/v1/convert/markdown/pdf");// @formatter:on

    public MarkdownToPdfNodeFactory() {
        super(NODE);
    }
}

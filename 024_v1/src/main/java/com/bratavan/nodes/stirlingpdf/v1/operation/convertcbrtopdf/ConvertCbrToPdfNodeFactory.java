/*
 * Defines a KNIME node that converts a CBR comic book archive to PDF. It does so by delegating
 * both configure and execute to HttpRequestNodeModel, which works from the settings in
 * ConvertCbrToPdfNodeParameters. The node has one configuration input, a result table, and a
 * configuration output that its description calls a passthrough for chaining.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertcbrtopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory for the "Convert CBR to PDF" node, which sends the configured request to the
 * POST /api/v1/convert/cbr/pdf endpoint.
 */
public final class ConvertCbrToPdfNodeFactory extends DefaultNodeFactory {

    /**
     * Ports are declared in the order the node exposes them: configuration input first, then the
     * Result table, then the configuration output.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Convert CBR to PDF")
        .icon("../../node.png")
        .shortDescription("Convert CBR comic book archive to PDF")
        .fullDescription("This endpoint converts a CBR (RAR) comic book archive to a PDF file. Input:CBR Output:PDF Type:SISO\n")
        .sinceVersion(5, 7, 0)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(m -> m
            .parametersClass(ConvertCbrToPdfNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("convertCbrToPdf", "POST /api/v1/convert/cbr/pdf");

    /**
     * Every instance hands the same static node description to the base factory.
     */
    public ConvertCbrToPdfNodeFactory() {
        super(NODE);
    }
}

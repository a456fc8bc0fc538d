/*
 * Defines the KNIME node "Extract Header 1", which posts a file to /api/v1/misc/auto-rename and
 * outputs the reply as a table. A static definition sets ExtractHeader1NodeParameters as the
 * settings class. It also routes configure and execute through the shared HttpRequestNodeModel,
 * and the constructor passes that definition to the base factory.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader1;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory class for the 'Extract Header 1' node.
 */
public final class ExtractHeader1NodeFactory extends DefaultNodeFactory {

    /**
     * Evaluated once and shared across instances. The ports follow the common order: configuration
     * input, result table, configuration output. The keywords hold the operation id
     * extractHeader_1 and the method and path actually called.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Extract Header 1")
            .icon("../../node.png")
            .shortDescription("Extract header from PDF file")
            .fullDescription("This endpoint accepts a PDF file and attempts to extract its title or header based on heuristics. Input:PDF Output:PDF Type:SISO\n")
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(ExtractHeader1NodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("extractHeader_1", "POST /api/v1/misc/auto-rename")
        ;

    /**
     * Constructs a new ExtractHeader1NodeFactory.
     */
    public ExtractHeader1NodeFactory() {
        // Passes the prebuilt definition to DefaultNodeFactory; the constructor holds no other
        // logic.
        super(NODE);
    }

}

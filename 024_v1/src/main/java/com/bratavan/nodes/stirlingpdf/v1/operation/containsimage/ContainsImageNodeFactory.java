/*
 * Declares the "Contains Image" node by building one static DefaultNode description. That
 * description names the ports, links the dialog to ContainsImageNodeParameters, and routes
 * configure and execute to the shared static methods of HttpRequestNodeModel. The constructor only
 * hands that description to DefaultNodeFactory.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containsimage;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of "Contains Image" node.
 */
@SuppressWarnings("restriction")
public final class ContainsImageNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The three ports are a
     * configuration input, the result table, and a configuration output that is described as a
     * passthrough of the input.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Contains Image")
        .icon("../../node.png")
        .shortDescription("Checks if a PDF contains an image")
        .fullDescription("Input:PDF Output:Boolean Type:SISO\n")
        .sinceVersion(5, 7, 0)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for "
                    + "sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(m -> m
            .parametersClass(ContainsImageNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"containsImage", "POST /api/v1/filter/filter-contains-image"});

    public ContainsImageNodeFactory() {
        super(NODE);
    }
}

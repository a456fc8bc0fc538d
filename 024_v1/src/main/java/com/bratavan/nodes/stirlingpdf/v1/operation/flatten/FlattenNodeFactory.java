/*
 * Describes the Flatten node to the framework through one static DefaultNode, which sets its name,
 * icon, descriptions, ports and keywords. It takes one configuration port in. It gives back a
 * result table plus the same configuration port, so nodes can be chained. Settings come from
 * FlattenNodeParameters, and both configure and execute are delegated to HttpRequestNodeModel, so
 * this factory holds no per-node logic of its own.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.flatten;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class FlattenNodeFactory extends DefaultNodeFactory {
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Flatten")
        .icon("../../node.png")
        .shortDescription("Flatten PDF form fields or full page")
        .fullDescription("Flattening just PDF form fields or converting each page to images to make text unselectable. Input:PDF, Output:PDF. Type:SISO\n")
        .sinceVersion(5, 7, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(FlattenNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("flatten", "POST /api/v1/misc/flatten");

    /**
     * Hands the shared static description to the superclass, so every instance of this factory
     * reports the same node.
     */
    public FlattenNodeFactory() {
        super(NODE);
    }
}

/*
 * Registers the node that fetches one abstract by its electronic identifier with a GET request,
 * described declaratively to the KNIME node framework. The static node description wires a
 * configuration input to a result table and a configuration passthrough output. It takes its
 * settings from AbstractByEidNodeParameters and hands configure and execute to the shared
 * HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbyeid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AbstractByEidNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
            .name("Abstract by Eid")
            .icon("../../node.png")
            .shortDescription("Retrieve abstract by EID (Electronic Identifier)\n")
            .fullDescription("Retrieve abstract by EID (Electronic Identifier)\n")
            .sinceVersion(5,12,0)
            .ports(builder -> builder
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(AbstractByEidNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("abstractByEid", "GET /abstract/eid/{eid}");

    /**
     * The framework creates factory instances itself, and every instance hands over the same
     * prebuilt static NODE, so a change to that description applies to all of them.
     */
    public AbstractByEidNodeFactory() {

        super(NODE);
    }

}

/*
 * Defines the node that fetches one author profile by EID. A statically built node description
 * declares one configuration input port, a result table, and a configuration output that passes
 * the input through so nodes can be chained. It hands the settings class AuthorByEidNodeParameters
 * and the shared HttpRequestNodeModel configure and execute steps to KNIME's DefaultNodeFactory.
 * Everything specific to this operation lives in the settings class.
 */
package com.bratavan.nodes.library.scopus.operation.authorbyeid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AuthorByEidNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords include
     * the operation id and the path template, so node search also matches them.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Author by Eid") //
            .icon("../../node.png") //
            .shortDescription("""
                    Retrieve author profile by EID
                    """) //
            .fullDescription("""
                    Retrieve author profile by EID
                    """) //
            .sinceVersion(5, 12, 0) //
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            """
                                    Configuration data (this is the same as the input port; it is provided as passthrough for \
                                    sequentially chaining nodes to declutter your workflow connections).""",
                            ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(AuthorByEidNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("authorByEid", "GET /author/eid/{eid}");

    /**
     * KNIME creates the factory through this no-argument constructor, which only passes the shared
     * NODE description to the superclass.
     */
    public AuthorByEidNodeFactory() {
        super(NODE);
    }
}

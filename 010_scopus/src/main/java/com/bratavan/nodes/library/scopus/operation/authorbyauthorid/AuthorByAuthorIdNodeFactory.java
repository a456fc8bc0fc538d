/*
 * Describes the node that fetches one author profile with a GET request, using the platform's
 * DefaultNode builder. The node takes a configuration port and outputs a result table plus the
 * same configuration port, so that nodes can be chained. Both configure and execute go to the
 * static methods of HttpRequestNodeModel, which work from the settings held in
 * AuthorByAuthorIdNodeParameters.
 */
package com.bratavan.nodes.library.scopus.operation.authorbyauthorid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Author by Author Id" node.
 *
 * Retrieve author profile by Author ID.
 *
 */
public final class AuthorByAuthorIdNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The node's ports
     * follow the order they are added here: one configuration input, then the result table, then
     * the configuration output. The keywords let a search match both the operation id and the
     * request path.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
                .name("Author by Author Id") //
                .icon("../../node.png") //
                .shortDescription("Retrieve author profile by Author ID\n") //
                .fullDescription("Retrieve author profile by Author ID\n") //
                .sinceVersion(5, 12, 0) //
                .ports(p -> p //
                        .addInputPort("Configuration Input", //
                            "Configuration data.", //
                            ConfigPortObject.TYPE) //
                        .addOutputTable("Result", //
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                        .addOutputPort("Configuration Output", //
                            "Configuration data (this is the same as the input port; it is provided as passthrough for "
                                    //
                                    + "sequentially chaining nodes to declutter your workflow connections)." //
                            , //
                            ConfigPortObject.TYPE))
                .model(m -> m //
                        .parametersClass(AuthorByAuthorIdNodeParameters.class) //
                        .configure(HttpRequestNodeModel::configure)
                        .execute(HttpRequestNodeModel::execute)) //
                .nodeType(NodeFactory.NodeType.Other).keywords("authorByAuthorId", //
                    "GET /author/author_id/{author_id}");

    /**
     * Constructor.
     */
    public AuthorByAuthorIdNodeFactory() {
        // Each instance passes the same static description, so all of them define an identical
        // node.
        super(NODE);
    }

}

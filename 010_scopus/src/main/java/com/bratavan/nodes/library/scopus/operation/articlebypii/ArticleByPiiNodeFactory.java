/*
 * Declares the node that sends a GET request to /article/pii/{pii}. It has one configuration input
 * port, a result table, and a configuration output port that its description calls a passthrough
 * for chaining. Dialog settings come from ArticleByPiiNodeParameters. Configure and execute are
 * both delegated to HttpRequestNodeModel, so this class holds no request logic of its own.
 */
package com.bratavan.nodes.library.scopus.operation.articlebypii;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory implementation for the "Article by Pii" node.
 *
 */
public final class ArticleByPiiNodeFactory extends DefaultNodeFactory {

    /**
     * The definition is built once when the class loads and is shared by every factory instance;
     * the keywords repeat the operation id and the HTTP route it calls.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Article by Pii")
            .icon("../../node.png")
            .shortDescription("Retrieve full-text article by PII\n") // NOCS
            .fullDescription("Retrieve full-text article by PII\n") // NOCS
            .sinceVersion(5, 12, 0)
            .ports(ports -> ports.addInputPort("Configuration Input",
                                           "Configuration data.",
                                           ConfigPortObject.TYPE)
                             .addOutputTable("Result",
                                             "Result of the request depending on the selected "
                                                     + "<b>Result Format</b>.")
                             .addOutputPort("Configuration Output",
                                            "Configuration data (this is the "
                                                    + "same as the input port; it is provided as "
                                                    + "passthrough for sequentially chaining nodes "
                                                    + "to declutter your workflow connections).",
                                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(ArticleByPiiNodeParameters.class)
                             .configure(HttpRequestNodeModel::configure)
                             .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("articleByPii", "GET /article/pii/{pii}");

    /**
     * Creates a new node from its definition in {@link #NODE}.
     */
    public ArticleByPiiNodeFactory() {
        // Hands the shared static definition to DefaultNodeFactory, which derives ports, dialog
        // and model from it.
        super(NODE);
    }
}

/*
 * Declares a node that takes a configuration port object, produces a result table, and offers a
 * second configuration port. The node definition is built once as a static constant and passed to
 * the framework base class. Settings come from ArticleByEidNodeParameters, and the configure and
 * execute steps go to the shared static methods of HttpRequestNodeModel.
 */
package com.bratavan.nodes.library.scopus.operation.articlebyeid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ArticleByEidNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Ports are listed in
     * order: the configuration input, then the result table, then the configuration output, so
     * reordering these calls changes which index each port has.
     */
    private static final DefaultNode NODE = //
    	DefaultNode.create() //
            .name("Article by Eid") //
            .icon("../../node.png") //
            .shortDescription("Retrieve full-text article by EID\n") //
            .fullDescription("Retrieve full-text article by EID\n") //
            .sinceVersion(5, 12, 0) //
            .ports(//
                    ports -> ports //
                    .addInputPort("Configuration Input",
                        "Configuration data.", //
                        ConfigPortObject.TYPE) //
            		.addOutputTable("Result",
                        "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                        ConfigPortObject.TYPE) //
        	) //
        	.model(//
                model -> model //
            	.parametersClass(ArticleByEidNodeParameters.class) //
            	.configure(
                    HttpRequestNodeModel::configure) //
            	.execute(
                    HttpRequestNodeModel::execute) //
        	) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("articleByEid", "GET /article/eid/{eid}");

    /**
     * Initializes the node factory for {@link ArticleByEidNodeFactory}.
     */
    public ArticleByEidNodeFactory() {
        // Hands the shared static definition to the base class, so each new factory does no setup
        // of its own.
        super(NODE);
    }
}

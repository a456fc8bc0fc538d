/*
 * Registers the "Article Entitlement by Eid" node with KNIME by describing it once in a static
 * DefaultNode. The node has one configuration input port, a result table and a configuration
 * output described as a passthrough, and it uses ArticleEntitlementByEidNodeParameters as its
 * settings class. Configure and execute are not implemented here; both are delegated to the shared
 * HttpRequestNodeModel methods. The node's behaviour therefore comes from those methods plus the
 * request that the parameters class builds.
 */
package com.bratavan.nodes.library.scopus.operation.articleentitlementbyeid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Article Entitlement by Eid" node.
 */
@SuppressWarnings("unused")
public final class ArticleEntitlementByEidNodeFactory extends DefaultNodeFactory {

    // spotless:off
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Article Entitlement by Eid")
        .icon("../../node.png")
        .shortDescription("Check article entitlement by EID\n")
        .fullDescription("Accepts comma-delimited EIDs.\n")
        .sinceVersion(5, 12, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(ArticleEntitlementByEidNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("articleEntitlementByEid", "GET /article/entitlement/eid/{eid}")
        ;
    // spotless:on

    /** Constructs a new ArticleEntitlementByEidNodeFactory */
    public ArticleEntitlementByEidNodeFactory() {
        // Every instance hands the same static NODE description to DefaultNodeFactory, so changes
        // to ports, keywords or model wiring belong in that builder chain, not in this
        // constructor.
        super(NODE);
    }
}

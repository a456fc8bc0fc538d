/*
 * Registers the KNIME node for the DOI article-entitlement request. A single static DefaultNode
 * description declares the ports, names ArticleEntitlementByDoiNodeParameters as the settings type
 * and hands configure and execute to HttpRequestNodeModel. The public no-argument constructor then
 * passes that description to DefaultNodeFactory.
 */
package com.bratavan.nodes.library.scopus.operation.articleentitlementbydoi;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>This is the factory for the "Article Entitlement by Doi" node.</p>
 */
public final class ArticleEntitlementByDoiNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are declared
     * in order as configuration input, result table and configuration output. The keywords carry
     * the operation id and the request path template, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Article Entitlement by Doi")
            .icon("../../node.png")
            .shortDescription("Check article entitlement by DOI\n")
            .fullDescription("Accepts comma-delimited DOIs.\n")
            .sinceVersion(5, 12, 0)
            .ports(ports -> ports
                    .addInputPort(
                            "Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable(
                            "Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(ArticleEntitlementByDoiNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("articleEntitlementByDoi", "GET /article/entitlement/doi/{doi}");

    /**
     * Takes no arguments and only forwards the shared NODE description, so every instance
     * describes the same node.
     */
    public ArticleEntitlementByDoiNodeFactory() {
        super(NODE);
    }

}

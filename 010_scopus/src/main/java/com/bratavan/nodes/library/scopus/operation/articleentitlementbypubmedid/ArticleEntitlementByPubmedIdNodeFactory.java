/*
 * Defines a KNIME node that sends a GET request to the article entitlement route keyed by PubMed
 * ID. The node takes a configuration port, outputs a result table, and passes the same
 * configuration through a second output port. Configuring and executing are left to the shared
 * HttpRequestNodeModel methods, and the request they send comes from the parameters class.
 */
package com.bratavan.nodes.library.scopus.operation.articleentitlementbypubmedid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ArticleEntitlementByPubmedIdNodeFactory extends DefaultNodeFactory {

    /**
     * Built once as a static value and shared by every factory instance; the keywords carry the
     * operation id and HTTP route so the node can be found by either.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
            .name("Article Entitlement by Pubmed Id") //
            .icon("../../node.png") //
            .shortDescription("Check article entitlement by PubMed ID\n") //
            .fullDescription("Check article entitlement by PubMed ID\n") //
            .sinceVersion(5, 12, 0) //
            .ports(p -> p //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                    ConfigPortObject.TYPE)) //
            .model(m -> m //
                .parametersClass(ArticleEntitlementByPubmedIdNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] { "articleEntitlementByPubmedId", "GET /article/entitlement/pubmed_id/{pubmed_id}" });

    /**
     * Takes no arguments and only hands the shared definition to DefaultNodeFactory.
     */
    public ArticleEntitlementByPubmedIdNodeFactory() {
        super(NODE);
    }

}

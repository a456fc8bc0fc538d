/*
 * Defines a KNIME node that calls the article-by-PubMed-ID endpoint with a GET request. It takes
 * configuration on its input port and emits a result table plus a configuration output.
 * ArticleByPubmedIdNodeParameters supplies the dialog settings and request values, and
 * HttpRequestNodeModel's configure and execute methods do the work. This factory only assembles
 * those pieces into one static node definition.
 */
package com.bratavan.nodes.library.scopus.operation.articlebypubmedid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ArticleByPubmedIdNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialized and handed to every factory instance by the
     * constructor, so all nodes of this type share one definition.
     */
    private static final DefaultNode NODE = DefaultNode.create()
          .name("Article by Pubmed Id")
          .icon("../../node.png")
          .shortDescription("Retrieve full-text article by PubMed ID\n")
          .fullDescription("Retrieve full-text article by PubMed ID\n")
          .sinceVersion(5, 12, 0)
          .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
          )
          .model(model -> model.parametersClass(ArticleByPubmedIdNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
          )
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("articleByPubmedId", "GET /article/pubmed_id/{pubmed_id}");

    public ArticleByPubmedIdNodeFactory() {
        super(NODE);
    }

}

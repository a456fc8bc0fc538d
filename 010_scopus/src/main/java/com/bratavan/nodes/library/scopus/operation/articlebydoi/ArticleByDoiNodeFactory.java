/*
 * Describes a node that sends a GET request to /article/doi/{doi} and has one configuration input
 * port, a result table output and a configuration output port. The NODE definition ties the dialog
 * to ArticleByDoiNodeParameters and hands configure and execute to HttpRequestNodeModel, so the
 * request logic lives elsewhere. This class supplies only metadata and passes NODE to the
 * framework factory.
 */
package com.bratavan.nodes.library.scopus.operation.articlebydoi;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ArticleByDoiNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation id and route, and the same id is used to look up extension response mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create()//
            .name("Article by Doi") //
            .icon("../../node.png") //
            .shortDescription("Retrieve full-text article by DOI\n") //
            .fullDescription("Retrieve full-text article by DOI\n") //
            .sinceVersion(5, 12, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(ArticleByDoiNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("articleByDoi", "GET /article/doi/{doi}");

    public ArticleByDoiNodeFactory() {
        // The superclass receives the prebuilt definition, so a new factory instance builds
        // nothing itself.
        super(NODE);
    }

}

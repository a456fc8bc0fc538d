/*
 * Defines the KNIME node for the GET /article/scopus_id/{scopus_id} operation as one static
 * DefaultNode description and hands it to DefaultNodeFactory. The node has one configuration input
 * port, one result table and one configuration output port of the same type. It reads its settings
 * from ArticleByScopusIdNodeParameters and uses the shared HttpRequestNodeModel configure and
 * execute methods as callbacks, so this class holds no request logic of its own.
 */
package com.bratavan.nodes.library.scopus.operation.articlebyscopusid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class ArticleByScopusIdNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The icon is given as a
	 * relative path two directories up, and the keywords carry both the operation id and the HTTP
	 * route, so either one can be searched for.
	 */
	private static final DefaultNode NODE =
            DefaultNode.create()
                .name("Article by Scopus Id")
                .icon("../../node.png")
                .shortDescription("Retrieve full-text article by Scopus ID\n")
                .fullDescription("Retrieve full-text article by Scopus ID\n")
                .sinceVersion(5, 12, 0)
                .ports(
                    p -> p
                        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                        .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for "
                                + "sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE
                        )
                )
                .model(
                    m -> m
                        .parametersClass(ArticleByScopusIdNodeParameters.class)
                        .configure(HttpRequestNodeModel::configure)
                        .execute(HttpRequestNodeModel::execute)
                )
                .nodeType(NodeFactory.NodeType.Other)
                .keywords("articleByScopusId", "GET /article/scopus_id/{scopus_id}");

    /**
     * Only passes the prebuilt NODE description to the superclass.
     */
    public ArticleByScopusIdNodeFactory() {
        super(NODE);
    }

}

/*
 * Defines the node that fetches an abstract by PubMed ID: one static definition holds its name,
 * descriptions, ports and keywords, and the factory hands it to the default factory base. It takes
 * a configuration port object in and emits a result table plus a configuration output, so nodes
 * can be chained. Configure and execute go to shared HttpRequestNodeModel methods, and settings
 * come from AbstractByPubmedIdNodeParameters.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbypubmedid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the "Abstract by Pubmed Id" node.
 */
public final class AbstractByPubmedIdNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the keywords let a
     * search for the operation id or the REST path find the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Abstract by Pubmed Id") //
            .icon("../../node.png") //
            .shortDescription("""
                    Retrieve abstract by PubMed / MEDLINE ID
                    """) //
            .fullDescription("""
                    Retrieve abstract by PubMed / MEDLINE ID
                    """) //
            .sinceVersion(5, 12, 0) //
            .ports(p -> p //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is \
                            provided as passthrough for sequentially chaining nodes to declutter your workflow \
                            connections).""", ConfigPortObject.TYPE) //
            ) //
            .model(m -> m //
                    .parametersClass(AbstractByPubmedIdNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("abstractByPubmedId", "GET /abstract/pubmed_id/{pubmed_id}");

    /**
     * Only passes the shared definition on, so instances carry no state of their own.
     */
    public AbstractByPubmedIdNodeFactory() {
        super(NODE);
    }

}

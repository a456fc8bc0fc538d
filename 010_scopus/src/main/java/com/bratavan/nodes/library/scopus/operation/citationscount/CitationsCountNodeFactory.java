/*
 * Registers a node that sends a GET request to the citations endpoint. The factory builds one
 * shared node definition with a configuration input port, a result table, and a configuration
 * pass-through output. It hands the framework the parameters class and the shared HTTP model's
 * configure and execute steps.
 */
package com.bratavan.nodes.library.scopus.operation.citationscount;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This class holds no state of its own, and every instance wraps the same static NODE definition.
 */
public final class CitationsCountNodeFactory extends DefaultNodeFactory {
    /**
     * NODE is built once, when the class loads, so any change here affects every instance of the
     * node. The parameters class supplies the dialog settings and the request, while configure and
     * execute are delegated to HttpRequestNodeModel.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Citations Count") //
                    .icon("../../node.png") //
                    .shortDescription("Citations count metadata\n") //
                    .fullDescription("""
                            			Returns citation count metadata for one or more Scopus abstracts.
                            Identifiers (scopus_id, eid, doi, etc.) are passed as query parameters.
                            """) //
                    .sinceVersion(5, 12, 0) //
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                            .addOutputTable(
                                    "Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort(
                                    "Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE)) //
                    .model(model -> model //
                            .parametersClass(CitationsCountNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("citationsCount", "GET /abstract/citations") //
            ;

    /** Instance required by the node registration mechanism. */
    public CitationsCountNodeFactory() {
        super(NODE);
    }
}

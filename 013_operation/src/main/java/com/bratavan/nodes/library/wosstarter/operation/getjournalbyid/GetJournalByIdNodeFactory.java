/*
 * Declares the KNIME node that requests one Web of Science journal by its ID and returns the
 * response as a table. The static NODE description sets up one configuration input port, a result
 * table and a configuration output port, and binds GetJournalByIdNodeParameters as the settings
 * class. Configure and execute go to HttpRequestNodeModel's static methods. The constructor passes
 * this single description to DefaultNodeFactory.
 */
package com.bratavan.nodes.library.wosstarter.operation.getjournalbyid;

import com.bratavan.nodes.library.wosstarter.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosstarter.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory for node "Get Journal by ID"
 */
@SuppressWarnings("restriction")
public final class GetJournalByIdNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every instance. The first keyword equals the
     * operation id used to collect extension mappers for this node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Journal by ID") //
            .icon("../../node.png") //
            .shortDescription("Get Journal by ID\n") //
            .fullDescription("Get Journal by ID\n") //
            .sinceVersion(5, 12, 0) //
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetJournalByIdNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("getJournalById", "GET /journals/{id}");

    /**
     * Constructor
     */
    public GetJournalByIdNodeFactory() {
        super(NODE);
    }

}

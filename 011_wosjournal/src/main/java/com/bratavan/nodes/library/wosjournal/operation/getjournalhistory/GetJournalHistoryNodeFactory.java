/*
 * Defines the node that fetches the change history of one journal by ID. One static description
 * supplies the name, help, ports and keywords. It delegates configure and execute to the shared
 * HTTP request model, with GetJournalHistoryNodeParameters as settings. The configuration object
 * passes from the input to the second output unchanged for chaining.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournalhistory;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory for the "Get Journal History" node.
 */
public final class GetJournalHistoryNodeFactory extends DefaultNodeFactory {
    /**
     * Created once at class load and reused by each factory instance. The keywords carry the
     * operation id and the path, so either one finds the node in search.
     */
    private static final DefaultNode NODE = DefaultNode
        .create() //
        .name("Get Journal History") //
        .icon("../../node.png") //
        .shortDescription("Get journal changes by id\n") //
        .fullDescription("""
                Historical changes a journal by ID
                """) //
        .sinceVersion(5, 12, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(m -> m //
            .parametersClass(GetJournalHistoryNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("getJournalHistory", "GET /journals/{id}/history");

    /**
     * Creates a new factory instance for the "Get Journal History" node.
     */
    public GetJournalHistoryNodeFactory() {
        // Passes the shared description to the base factory.
        super(NODE);
    }
}

/*
 * Registers a node that sends a GET to /api/me/ and returns the authenticated user's details as a
 * table. The static NODE definition names the ports, ties in MeListNodeParameters for the
 * settings, and hands configure and execute to the shared HttpRequestNodeModel methods. The
 * configuration object passes from the input port to the output port unchanged, so request nodes
 * can be chained.
 */
package com.bratavan.nodes.openlegaldata.de.operation.melist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class MeListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load. The keyword api_me_list is the same operation id that the
     * parameters class passes to ExtensionResponseMapper.matchingOperationId.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Me List")
        .icon("../../node.png")
        .shortDescription("API endpoint that returns details about the authenticated user.")
        .fullDescription(
            """
            \t\t\tReturns user info, authentication type, and token permissions.
            Only accessible to authenticated users.
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(MeListNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_me_list", "GET /api/me/");

    public MeListNodeFactory() {
        super(NODE);
    }
}

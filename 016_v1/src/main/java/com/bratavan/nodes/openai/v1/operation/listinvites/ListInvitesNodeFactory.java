/*
 * Defines the KNIME node that issues a GET request to /organization/invites. A single static
 * DefaultNode description ties together the settings class ListInvitesNodeParameters,
 * HttpRequestNodeModel's configure step, an execute step built from the method and path, and three
 * ports. The ports are a configuration input, a result table and a configuration output. The
 * constructor hands that description to DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.listinvites;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The restriction warning is suppressed on the whole factory because it builds on the DefaultNode
 * and DefaultNodeFactory API.
 */
@SuppressWarnings("restriction")
public class ListInvitesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are added in
     * the order configuration in, result table, configuration out.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Invites")
        .icon("../../node.png")
        .shortDescription("List invites")
        .fullDescription("Returns a list of invites in the organization.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) // NOSONAR
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes "
                    + "to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(ListInvitesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/invites"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("list-invites", "GET /organization/invites");

    public ListInvitesNodeFactory() {
        super(NODE);
    }

}

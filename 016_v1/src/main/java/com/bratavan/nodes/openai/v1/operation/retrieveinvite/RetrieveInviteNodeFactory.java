/*
 * Declares the KNIME node that retrieves one organization invite. A configuration port comes in,
 * and a result table plus the same configuration go out. Settings come from
 * RetrieveInviteNodeParameters, and both configure and execute are handed to HttpRequestNodeModel,
 * with execute built for a GET on the invite path.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveinvite;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveInviteNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {invite_id}
     * placeholder in the execute path has the same name as the path parameter that the parameters
     * class supplies, and the keywords hold both the operation name and the method with its path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Retrieve Invite")
            .icon("../../node.png")
            .shortDescription("Retrieve invite")
            .fullDescription("Retrieves an invite.\n")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(RetrieveInviteNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/invites/{invite_id}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"retrieve-invite", "GET /organization/invites/{invite_id}"});

    public RetrieveInviteNodeFactory() {
        super(NODE);
    }
}

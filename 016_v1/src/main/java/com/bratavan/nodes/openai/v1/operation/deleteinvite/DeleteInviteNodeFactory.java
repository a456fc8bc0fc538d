/*
 * Registers the Delete Invite node by building one shared DefaultNode description, with its name,
 * texts, ports and model wiring, and handing it to DefaultNodeFactory from the constructor. The
 * dialog settings come from DeleteInviteNodeParameters, and all request work is delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.deleteinvite;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteInviteNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The execute step is
     * built from the DELETE method and a path template whose {invite_id} placeholder has the same
     * name as the path parameter the parameters class supplies. The configuration port type is on
     * both the input and output sides so later nodes can chain from this one.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete Invite")
        .icon("../../node.png")
        .shortDescription("Delete invite")
        .fullDescription("Delete an invite. If the invite has already been accepted, it cannot be deleted.\n")
        .ports(ports -> ports
            .addInputPort(
                "Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable(
                "Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort(
                "Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(DeleteInviteNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/organization/invites/{invite_id}"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("delete-invite", "DELETE /organization/invites/{invite_id}");

    /**
     * Passes the prebuilt NODE unchanged, so each instance describes the same node.
     */
    public DeleteInviteNodeFactory() {
        super(NODE);
    }

}

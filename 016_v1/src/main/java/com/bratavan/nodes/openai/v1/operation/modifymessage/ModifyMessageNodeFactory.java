/*
 * Defines a KNIME node that calls POST /threads/{thread_id}/messages/{message_id}. The node
 * description is built once as a static DefaultNode and handed to the DefaultNodeFactory
 * superclass. Configuration delegates to HttpRequestNodeModel, and execution to a handler that
 * buildExecute creates from the HTTP method and path template. User settings come from
 * ModifyMessageNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.modifymessage;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ModifyMessageNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The placeholders in
     * the path template are filled from the parameters class's path params, so the placeholder
     * names must match the names it uses.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Modify Message")
            .icon("../../node.png")
            .shortDescription("Modify message")
            .fullDescription("Modifies a message.\n")
            .ports(p -> p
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
                            ConfigPortObject.TYPE))
            .model(m -> m
                    .parametersClass(ModifyMessageNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/threads/{thread_id}/messages/{message_id}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("modifyMessage", "POST /threads/{thread_id}/messages/{message_id}");

    public ModifyMessageNodeFactory() {
        // The factory has no state of its own and passes the shared node description straight to
        // the framework.
        super(NODE);
    }

}

/*
 * Declares the "Create Conversation" node through one static DefaultNode description passed to the
 * DefaultNodeFactory constructor. It wires a configuration input, a result table and a
 * configuration passthrough output. Configure and execution are delegated to HttpRequestNodeModel,
 * which sends a POST to the conversations path; that path has no placeholder.
 * CreateConversationNodeParameters supplies the JSON body and the result format.
 */
package com.bratavan.nodes.openai.v1.operation.createconversation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>This is the node factory of node "Create Conversation".</p>
 * Create a conversation
 */
public class CreateConversationNodeFactory extends DefaultNodeFactory {

    /**
     * The node reference.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            //
            // meta information
            //
            .name("Create Conversation")
            .icon("../../node.png")
            .shortDescription("Create a conversation")
            .fullDescription("Create a conversation.\n")
            //
            // port type(s)
            //
            .ports(
                    ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))

            //
            // dialog options
            //
            .model(modelBuilder -> modelBuilder //
                    .parametersClass(CreateConversationNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/conversations")) //
            )
            //
            // node type
            //
            .nodeType(NodeFactory.NodeType.Other)

            .keywords("createConversation", "POST /conversations");


    /**
     * Each instance reuses the NODE description that is built once when the class loads, so name,
     * ports and request wiring are fixed for the class.
     */
    public CreateConversationNodeFactory() {
        super(NODE);
    }

}

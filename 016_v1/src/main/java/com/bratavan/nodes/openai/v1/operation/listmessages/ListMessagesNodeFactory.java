/*
 * Defines the KNIME node that sends GET /threads/{thread_id}/messages. The static DefaultNode
 * description combines ListMessagesNodeParameters as settings, HttpRequestNodeModel's configure
 * step and an execute step built from the method and path template, and three ports. The ports are
 * a configuration input, a result table and a configuration output. The {thread_id} placeholder
 * carries the same name as the single path Param the parameters class returns.
 */
package com.bratavan.nodes.openai.v1.operation.listmessages;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The restriction warning is suppressed for the use of the DefaultNode factory API.
 */
@SuppressWarnings("restriction")
public class ListMessagesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and passed to the superclass by every constructor call, so all
     * factory instances describe the same node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Messages")
        .icon("../../node.png")
        .shortDescription("List messages")
        .fullDescription("Returns a list of messages for a given thread.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) // NOSONAR
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes "
                    + "to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(ListMessagesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/threads/{thread_id}/messages"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("listMessages", "GET /threads/{thread_id}/messages");

    public ListMessagesNodeFactory() {
        super(NODE);
    }

}

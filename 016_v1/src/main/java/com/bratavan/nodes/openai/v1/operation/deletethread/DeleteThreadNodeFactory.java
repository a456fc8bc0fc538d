/*
 * Describes a KNIME node that sends an HTTP DELETE to /threads/{thread_id} and emits the result as
 * a table. NODE is assembled once and handed to the superclass. Settings come from
 * DeleteThreadNodeParameters, and HttpRequestNodeModel performs configure and execute. The
 * configuration input is also passed through to an output port for chaining further request nodes.
 */
package com.bratavan.nodes.openai.v1.operation.deletethread;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteThreadNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load; every factory instance shares this definition through the
     * constructor below.
     */
    private static final DefaultNode NODE = DefaultNode.create()

            .name("Delete Thread")
            .icon("../../node.png")
            .shortDescription("Delete thread")
            .fullDescription("""
                    Delete a thread.
                    """)

            .ports(ports -> ports
                    .addInputPort("Configuration Input",
                            "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>."
                    )
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)
            )

            .model(model -> model
                    .parametersClass(DeleteThreadNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("DELETE", "/threads/{thread_id}"))
            )

            .nodeType(NodeFactory.NodeType.Other)
            .keywords("deleteThread", "DELETE /threads/{thread_id}");

    /**
     * Only forwards NODE, so all of the node's behaviour comes from the builder chain above.
     */
    public DeleteThreadNodeFactory() {
        super(NODE);
    }

}

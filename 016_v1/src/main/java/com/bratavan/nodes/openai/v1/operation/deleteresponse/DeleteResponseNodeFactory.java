/*
 * Describes a KNIME node that sends an HTTP DELETE to /responses/{response_id} and emits the
 * result as a table. The node definition is built once into NODE and handed to the superclass
 * constructor. DeleteResponseNodeParameters supplies the id and result format, and
 * HttpRequestNodeModel does the configure and execute work. The configuration input is also passed
 * through to an output port so several request nodes can be chained on one connection.
 */
package com.bratavan.nodes.openai.v1.operation.deleteresponse;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteResponseNodeFactory extends DefaultNodeFactory {

    /**
     * Static and final, so it is built once at class load, and every factory instance passes this
     * same definition to the superclass.
     */
    private static final DefaultNode NODE = DefaultNode.create()

            .name("Delete Response")
            .icon("../../node.png")
            .shortDescription("Delete a model response")
            .fullDescription("""
                    Deletes a model response with the given ID.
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
                    .parametersClass(DeleteResponseNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("DELETE", "/responses/{response_id}"))
            )

            .nodeType(NodeFactory.NodeType.Other)
            .keywords("deleteResponse", "DELETE /responses/{response_id}");

    /**
     * Takes no arguments and only forwards the prebuilt NODE, so all node behaviour comes from the
     * builder chain above.
     */
    public DeleteResponseNodeFactory() {
        super(NODE);
    }

}

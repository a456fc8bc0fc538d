/*
 * Declares a node that sends a DELETE to /assistants/{assistant_id}, taking its settings from
 * DeleteAssistantNodeParameters. A static DefaultNode bundles name, description, ports and model
 * wiring, with configure and execute delegated to HttpRequestNodeModel. The constructor only
 * passes that shared definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.deleteassistant;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteAssistantNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance. The {assistant_id}
     * placeholder in the execute path has the same name as the path parameter the settings class
     * supplies, and the keywords repeat the operation name and route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Delete Assistant")
            .icon("../../node.png")
            .shortDescription("Delete assistant")
            .fullDescription("""
                        Delete an assistant.
                        """)
            .ports(
                    ports -> ports
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort(
                                    "Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))
            .model(
                    model -> model
                            .parametersClass(DeleteAssistantNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/assistants/{assistant_id}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("deleteAssistant", "DELETE /assistants/{assistant_id}");

    public DeleteAssistantNodeFactory() {
        super(NODE);
    }

}

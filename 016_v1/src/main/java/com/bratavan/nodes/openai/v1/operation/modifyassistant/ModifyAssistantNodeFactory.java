/*
 * Registers the Modify Assistant node from one static description passed to the default factory.
 * It declares a configuration input, a result table and a configuration output, and binds
 * ModifyAssistantNodeParameters. Configure and execute go to the shared HTTP request model with a
 * POST to a path that holds an {assistant_id} segment.
 */
package com.bratavan.nodes.openai.v1.operation.modifyassistant;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory of the "Modify Assistant" node.
 */
@SuppressWarnings("restriction")
public class ModifyAssistantNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load, with the path template passed as written. The keywords repeat
     * the method and template so a search by endpoint finds the node.
     */
    private static final DefaultNode NODE =
            DefaultNode.create().name("Modify Assistant") //
                    .icon("../../node.png") //
                    .shortDescription("Modify assistant") //
                    .fullDescription("""
                            Modifies an assistant.
                            """) //
                    .ports(ports -> //
                            ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
                    ) //
                    .model(model -> model //
                            .parametersClass(ModifyAssistantNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel.buildExecute("POST", "/assistants/{assistant_id}"))
                    ) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("modifyAssistant", "POST /assistants/{assistant_id}");

    /**
     * Constructor for the node factory.
     */
    public ModifyAssistantNodeFactory() {
        // The constructor only forwards the prebuilt NODE, which every instance shares.
        super(NODE);
    }

}

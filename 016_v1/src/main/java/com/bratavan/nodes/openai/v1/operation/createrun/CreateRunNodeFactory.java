/*
 * Describes a node that sends a POST request to the thread-runs path and hands that description to
 * DefaultNodeFactory. Settings come from CreateRunNodeParameters. Both configure and execute
 * delegate to HttpRequestNodeModel, with execute bound to the method and path template. The
 * template's {thread_id} placeholder has the same name as the single path parameter that
 * CreateRunNodeParameters supplies.
 */
package com.bratavan.nodes.openai.v1.operation.createrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Create Run" node, which sends a POST request to
 * <tt>/threads/{thread_id}/runs</tt>.
 *
 * The node dialog is defined in {@link CreateRunNodeParameters}.
 */
public class CreateRunNodeFactory extends DefaultNodeFactory  {

    /**
     * Built once when the class loads and shared by every factory instance. Port order is fixed:
     * the configuration input, then the result table, then the configuration passthrough output.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Run")
            .icon("../../node.png")
            .shortDescription("Create run")
            .fullDescription("Create a run.\n")
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(CreateRunNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/threads/{thread_id}/runs"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {
                "createRun",
                "POST /threads/{thread_id}/runs"
            });

    /**
     * Every instance wraps the same shared NODE description.
     */
    public CreateRunNodeFactory() {
        super(NODE);
    }
}

/*
 * Declares a KNIME node that sends a POST request to /threads/{thread_id}, using the settings held
 * in ModifyThreadNodeParameters. The configure and execute steps are handed to
 * HttpRequestNodeModel, and execute is built for this one method and path template. The node takes
 * a configuration port object in and gives out a result table plus the same configuration port
 * type, so several request nodes can be chained one after another.
 */
package com.bratavan.nodes.openai.v1.operation.modifythread;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ModifyThreadNodeFactory extends DefaultNodeFactory {

    /**
     * Built once as a static description and shared by every factory instance. The {thread_id}
     * placeholder has the same name as the single path parameter that
     * ModifyThreadNodeParameters.getPathParams returns.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Modify Thread")
        .icon("../../node.png")
        .shortDescription("Modify thread")
        .fullDescription("""
            Modifies a thread.
            """)
        .ports(p -> p.addInputPort("Configuration Input",
            "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; "
                    + "it is provided as passthrough for sequentially chaining "
                    + "nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(m -> m.parametersClass(ModifyThreadNodeParameters.class).configure(
            HttpRequestNodeModel::configure).execute(
            HttpRequestNodeModel.buildExecute("POST", "/threads/{thread_id}")))
        .nodeType(NodeFactory.NodeType.Other).keywords(
            new String[]{"modifyThread", "POST /threads/{thread_id}"});

    /**
     * Hands the shared NODE to DefaultNodeFactory, so instances carry no state of their own.
     */
    public ModifyThreadNodeFactory() {
        super(NODE);
    }
}

/*
 * Declares a KNIME node that sends a POST request to /organization/users/{user_id}, using the
 * settings held in ModifyUserNodeParameters. HttpRequestNodeModel does the configure and execute
 * work, with execute built for this method and path. A configuration port goes in and comes back
 * out unchanged next to the result table, so request nodes can be chained.
 */
package com.bratavan.nodes.openai.v1.operation.modifyuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ModifyUserNodeFactory extends DefaultNodeFactory {

    /**
     * Created once and shared by every factory instance. The {user_id} placeholder has the same
     * name as the single path parameter that ModifyUserNodeParameters.getPathParams returns.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Modify User")
        .icon("../../node.png")
        .shortDescription("Modify user")
        .fullDescription("""
            Modifies a user's role in the organization.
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
        .model(m -> m.parametersClass(ModifyUserNodeParameters.class).configure(
            HttpRequestNodeModel::configure).execute(
            HttpRequestNodeModel.buildExecute("POST", "/organization/users/{user_id}")))
        .nodeType(NodeFactory.NodeType.Other).keywords(
            new String[]{"modify-user", "POST /organization/users/{user_id}"});

    /**
     * Hands the shared NODE to DefaultNodeFactory, so instances carry no state of their own.
     */
    public ModifyUserNodeFactory() {
        super(NODE);
    }
}

/*
 * Declares the "List Users" node from one node description. The description wires a configuration
 * input port to a result table and a configuration output port. Settings come from
 * ListUsersNodeParameters. Configuring is delegated to HttpRequestNodeModel::configure, and
 * executing to a function built for a GET to /organization/users. The parameters class supplies
 * the query parameters and the response mapper through the HttpRequestNodeParameters methods it
 * implements.
 */
package com.bratavan.nodes.openai.v1.operation.listusers;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("unused")
public class ListUsersNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation name and the literal method and path, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
                .name("List Users")
                .icon("../../node.png")
                .shortDescription("List users")
                .fullDescription("""
                    Lists all of the users in the organization.
                    """)
                .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", """
                        Result of the request depending on the selected <b>Result Format</b>.\
                        """)
                    .addOutputPort("Configuration Output", """
                        Configuration data (this is the same as the input port; it is \
                        provided as passthrough for sequentially chaining nodes to \
                        declutter your workflow connections).\
                        """, ConfigPortObject.TYPE)
                )
                .model(model -> model
                    .parametersClass(ListUsersNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/users")))
                .nodeType(NodeFactory.NodeType.Other)
                .keywords("list-users", "GET /organization/users")
                ;

    /**
     * Hands the shared NODE to DefaultNodeFactory, so no per-instance setup happens here.
     */
    public ListUsersNodeFactory() {
        super(NODE);
    }

}

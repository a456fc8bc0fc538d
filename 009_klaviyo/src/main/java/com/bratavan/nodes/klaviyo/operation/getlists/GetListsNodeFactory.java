/*
 * Defines the "Get Lists" node for the KNIME node framework. One static DefaultNode definition
 * holds its name, HTML description, ports and keywords. It binds the node's settings to
 * GetListsNodeParameters and hands configure and execute to HttpRequestNodeModel. The constructor
 * passes that single shared definition to DefaultNodeFactory, so every factory instance describes
 * the same node.
 */
package com.bratavan.nodes.klaviyo.operation.getlists;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Lists" node.
 */
@SuppressWarnings("restriction")
public final class GetListsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Ports are added in
     * index order: input 0 is the configuration, output 0 is the result table and output 1 is the
     * configuration passthrough, so reordering these calls renumbers the ports.
     */
    private static final DefaultNode NODE = //
            DefaultNode //
                    .create() //
                    .name("Get Lists") //
                    .icon("../../node.png") //
                    .shortDescription("Get Lists") //
                    .fullDescription( //
                            """
                            \t\t\t<p>Get all lists in an account.</p>
                            <p>Filter to request a subset of all lists. Lists can be filtered by <tt>id</tt>, <tt>name</tt>, <tt>created</tt>, and <tt>updated</tt> fields.</p>
                            <p>Returns a maximum of 10 results per page.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>lists:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_lists.json">OpenAPI Spec</a></p>
                            """ //
                    ) //
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input", "Configuration data.",
                                    ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE) //
                    ) //
                    .model(model -> model //
                            .parametersClass(GetListsNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute) //
                    ) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("get_lists", "GET /api/lists") //
            ;

    /**
     * Constructor.
     */
    public GetListsNodeFactory() {
        // Hands the shared definition to the base factory; no per-instance state is set up here.
        super(NODE);
    }

}

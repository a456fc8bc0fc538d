/*
 * Declares a KNIME node that renames a list through a PATCH request to the list endpoint keyed by
 * id. It builds one static node description with a configuration input, a result table and a
 * passthrough configuration output. It also binds UpdateListNodeParameters to the shared
 * HttpRequestNodeModel configure and execute handlers.
 */
package com.bratavan.nodes.klaviyo.operation.updatelist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateListNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load. The passthrough configuration output lets several request nodes
     * be chained from one configuration without extra connections.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Update List") //
        .icon("../../node.png") //
        .shortDescription("Update List") //
        .fullDescription("""
            \t\t\t<p>Update the name of a list with the given list ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
            <p><b>Scopes:</b>
            <tt>lists:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_list.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(UpdateListNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("update_list", "PATCH /api/lists/{id}") //
        ;

    /**
     * No-argument constructor that passes the shared description to DefaultNodeFactory.
     */
    public UpdateListNodeFactory() {
        super(NODE);
    }
}
